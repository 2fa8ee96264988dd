/*
 * Stamps a watermark onto each given image file and saves the result as a PNG in a public Pictures
 * subfolder named after the app, then registers it with the media store, all on a background
 * thread. doInBackground hands the path array to saveWatermarkedAll, which sends each path through
 * addWatermark and then saveToGallery, in order. The output array, with null for any failed save,
 * goes to the listener on the main thread. The context is held weakly and read each time a
 * resource or content resolver is needed.
 */
package com.telrania.emojimaker.stickers.photoeditor.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.telrania.emojimaker.stickers.photoeditor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Date;

public class SaveWatermarkedTask extends AsyncTask<String[], Void, String[]>
{
  private final WeakReference<Context> contextRef;
  private final OnWatermarkedSavedListener listener;

  public SaveWatermarkedTask(Context context, OnWatermarkedSavedListener listener)
  {
    // The application context outlives the screen, so a save still running after it closes
    // can finish.
    this.contextRef = new WeakReference<>(context.getApplicationContext());
    this.listener = listener;
  }

  private Bitmap addWatermark(String path)
  {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Bitmap src = BitmapFactory.decodeFile(path);
    // A blank bitmap with the source's size and config receives the drawing, so the decoded source
    // is left unchanged.
    Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
    Bitmap watermark = BitmapFactory.decodeResource(this.contextRef.get().getResources(), R.drawable.image_water_mark);
    // the watermark takes a quarter of the image width and keeps its aspect ratio
    float watermarkRatio = (float) watermark.getWidth() / watermark.getHeight();
    // For example, a 1200x900 source and a 400x100 watermark give ratio 4.0, width 300 and height
    // 75. The mark's top-left corner is then placed at (900, 825), flush with the bottom-right
    // corner.
    int watermarkWidth = src.getWidth() / 4;
    int watermarkHeight = (int)(watermarkWidth / watermarkRatio);
    // Passing false selects nearest-neighbour scaling, which keeps hard edges but can look jagged
    // when shrinking a lot.
    watermark = Bitmap.createScaledBitmap(watermark, watermarkWidth, watermarkHeight, false);
    Canvas canvas = new Canvas(dest);
    canvas.drawBitmap(src, 0.0F, 0.0F, null);
    canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth(), src.getHeight() - watermark.getHeight(), paint);
    return dest;
  }

  private String saveToGallery(Bitmap bitmap)
  {
    // The folder is in shared Pictures storage rather than app storage, so other apps can see the
    // saved images.
    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this.contextRef.get().getResources().getString(R.string.app_name));
    boolean success = true;
    if (!directory.exists())
    {
      if (!directory.mkdir())
        success = false;
    }
    if (success)
    {
      // A name collision makes createNewFile return false, and this image then yields null in the
      // output.
      String timestamp = new Timestamp(new Date().getTime()).toString();
      File image = new File(directory.getAbsolutePath() + File.separator + timestamp + "." + "png");
      try
      {
        if (image.createNewFile())
        {
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
          try (FileOutputStream fos = new FileOutputStream(image))
          {
            fos.write(bytes.toByteArray());
          }
          // Registering the file makes it appear in gallery apps; the inserted row points at the
          // file just written.
          addToGallery(image.getAbsolutePath());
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

  private void addToGallery(String path)
  {
    ContentValues values = new ContentValues();
    // These are raw column names: datetaken holds milliseconds since the epoch, mime_type labels
    // the PNG, and _data holds the file path.
    values.put("datetaken", System.currentTimeMillis());
    values.put("mime_type", "image/png");
    values.put("_data", path);

    this.contextRef.get().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  }

  protected void handleResult(String[] paths)
  {
    super.onPostExecute(paths);
    if (listener != null)
      listener.onSavingFinished(paths);
  }

  protected String[] saveWatermarkedAll(String[][] paths)
  {
    // Output index i matches input path i, so callers can pair sources with results. Only
    // paths[0], the first array given to execute, is read.
    String[] outputPaths = new String[paths[0].length];
    for (int i = 0; i < paths[0].length; i++)
      outputPaths[i] = saveToGallery(addWatermark(paths[0][i]));
    return outputPaths;
  }

  @Override
  protected String[] doInBackground(String[]... paths)
  {
    return saveWatermarkedAll(paths);
  }

  @Override
  protected void onPostExecute(String[] paths)
  {
    handleResult(paths);
  }

  public interface OnWatermarkedSavedListener
  {
    void onSavingFinished(String[] paths);
  }
}
