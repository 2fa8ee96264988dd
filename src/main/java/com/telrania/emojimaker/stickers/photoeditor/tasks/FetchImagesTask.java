package com.telrania.emojimaker.stickers.photoeditor.tasks;

import android.os.AsyncTask;

import java.io.File;

public class FetchImagesTask extends AsyncTask<Void, Void, String[]>
{
  private final File directory;
  private final String folderName;
  private final OnFetchingCompletedListener listener;
  private boolean includeCollages;

  public FetchImagesTask(File directory, String folderName, boolean includeCollages, OnFetchingCompletedListener listener)
  {
    this.directory = directory;
    this.folderName = folderName;
    this.includeCollages = includeCollages;
    this.listener = listener;
  }

  private File[] concatFiles(File[] a, File[] b)
  {
    int aLen;
    int length;
	if (a != null)
    {
      aLen = a.length;
      length = aLen;
    }
    else {
      length = 0;
    }
    
    int bLen = 0;
    if (b != null)
    {
      aLen = b.length;
      bLen = aLen;
    }
    else
    {
      bLen = 0;
    }
    File[] files = new File[length + bLen];
    
    if (a != null)
      System.arraycopy(a, 0, files, 0, a.length);
    
    if (b != null)
      System.arraycopy(b, 0, files, length, b.length);
    return files;
  }

  private String[] listImages(String folderName)
  {
    File[] folderFiles = new File(directory + File.separator + folderName).listFiles();
    File[] collageFiles = concatFiles(folderFiles,
        includeCollages ? new File(directory + File.separator + "My Collages").listFiles() : null);
    if (collageFiles == null)
      return null;
    String[] arrayOfString = new String[collageFiles.length];
    for (int i = 0; i < collageFiles.length; i++)
      arrayOfString[i] = collageFiles[i].getAbsolutePath();
    return arrayOfString;
  }

  protected void handleResult(String[] result)
  {
    super.onPostExecute(result);
    if (listener != null)
      listener.onFetchingCompleted(result);
  }

  protected String[] fetchImages(Void[] args)
  {
    return listImages(folderName);
  }

  @Override
  protected String[] doInBackground(Void... params)
  {
    return fetchImages(params);
  }

  @Override
  protected void onPostExecute(String[] result)
  {
    handleResult(result);
  }

  public static abstract interface OnFetchingCompletedListener
  {
    public abstract void onFetchingCompleted(String[] paths);
  }
}
