/*
 * Lists one folder under a base directory, plus the "My Collages" folder when requested, off the
 * main thread, and hands the absolute paths to the listener on the main thread. doInBackground
 * calls fetchImages, which calls listImages; concatFiles merges the two listings.
 */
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

  /**
   * A null array, as listFiles returns for a missing or unreadable folder, counts as empty. For
   * example, 3 files and null give a 3-element array, with a's entries first.
   */
  private File[] concatFiles(File[] a, File[] b)
  {
    int length;
	if (a != null)
    {
      length = a.length;
    }
    else {
      length = 0;
    }
    
    int bLen;
    if (b != null)
    {
      bLen = b.length;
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
    // Collage files come after the folder's own files; listFiles gives no defined order within
    // either folder.
    File[] files = concatFiles(folderFiles,
        includeCollages ? new File(directory + File.separator + "My Collages").listFiles() : null);
    if (files == null)
      return null;
    // Absolute paths let callers open or delete the files without knowing the base directory.
    String[] paths = new String[files.length];
    for (int i = 0; i < files.length; i++)
      paths[i] = files[i].getAbsolutePath();
    return paths;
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

  public interface OnFetchingCompletedListener
  {
    void onFetchingCompleted(String[] paths);
  }
}
