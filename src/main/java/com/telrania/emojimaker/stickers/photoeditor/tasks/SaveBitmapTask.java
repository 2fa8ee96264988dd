/*
 * Writes one bitmap as a PNG into a named folder under a base directory on a background thread,
 * then tells the listener it is done. doInBackground passes the first bitmap to saveBitmap, which
 * defers to saveBitmapTo. The resulting path, or null, reaches handleResult, but the listener's
 * callback takes no arguments.
 */
package com.telrania.emojimaker.stickers.photoeditor.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

public class SaveBitmapTask extends AsyncTask<Bitmap, Void, String>
{
  private final File directory;
  private final String folderName;
  private final OnBitmapSavedListener listener;

  public SaveBitmapTask(File directory, String folderName, OnBitmapSavedListener listener)
  {
    this.directory = directory;
    this.folderName = folderName;
    this.listener = listener;
  }

  private String saveBitmap(Bitmap bitmap)
  {
    return saveBitmapTo(folderName, bitmap);
  }

  private String saveBitmapTo(String folderName, Bitmap bitmap)
  {
    File folder = new File(directory + File.separator + folderName);
    boolean areFoldersCreated = true;
    // mkdir creates only the last path segment, so the save returns null if the base directory
    // itself is missing.
    if (!folder.exists())
    {
      if (!folder.mkdir())
        areFoldersCreated = false;
    }
    if (areFoldersCreated)
    {
      // The file name is the current time in Timestamp's text form, which includes spaces and
      // colons.
      String timestamp = new Timestamp(new Date().getTime()).toString();
      File image = new File(folder.getAbsolutePath() + File.separator + timestamp + "." + "png");
      try
      {
        // createNewFile returns false when that name already exists, for example for two saves in
        // the same millisecond. The method then returns null without writing.
        if (image.createNewFile())
        {
          // The PNG is compressed fully in memory before the file is opened; the quality value of
          // 100 has no effect on lossless PNG.
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
          try (FileOutputStream fos = new FileOutputStream(image))
          {
            fos.write(bytes.toByteArray());
          }
          return image.getAbsolutePath();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      
      return null;
    }

    return null;
  }

  protected String saveBitmaps(Bitmap[] images)
  {
    // Only the first bitmap passed to execute is saved; any others are ignored.
    return saveBitmap(images[0]);
  }

  protected void handleResult(String path)
  {
    super.onPostExecute(path);
    if (listener != null)
      listener.onSavingFinished();
  }

  @Override
  protected String doInBackground(Bitmap... images)
  {
    return saveBitmaps(images);
  }

  @Override
  protected void onPostExecute(String path)
  {
    handleResult(path);
  }

  public interface OnBitmapSavedListener
  {
    void onSavingFinished();
  }
}
