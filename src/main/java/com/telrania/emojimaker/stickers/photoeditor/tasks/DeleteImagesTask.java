/*
 * Deletes a list of files on a background thread, then notifies the listener on the main thread.
 * doInBackground forwards to deleteImages and onPostExecute to handleResult.
 */
package com.telrania.emojimaker.stickers.photoeditor.tasks;

import android.os.AsyncTask;

import java.io.File;
import java.util.List;

public class DeleteImagesTask extends AsyncTask<Void, Void, Void>
{
  private final OnImagesDeletedListener listener;
  private final List<String> paths;

  public DeleteImagesTask(List<String> paths, OnImagesDeletedListener listener)
  {
    this.paths = paths;
    this.listener = listener;
  }

  protected Void deleteImages(Void... params)
  {
    // Each delete's result is ignored, so a missing or undeletable file neither stops the loop nor
    // changes the callback.
    for (String path : paths)
      new File(path).delete();
    return null;
  }

  protected void handleResult(Void result)
  {
    super.onPostExecute(result);
    if (listener != null)
      listener.onImagesDeleted();
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    return deleteImages(params);
  }

  @Override
  protected void onPostExecute(Void result)
  {
    handleResult(result);
  }

  public interface OnImagesDeletedListener
  {
    void onImagesDeleted();
  }
}
