/*
 * onCreate opens the picker, onActivityResult decodes the chosen image and passes the cutCircle
 * result to a SaveBitmapTask, and onSmileySaved broadcasts and closes the screen. onDestroy
 * cancels that save if it is still running, so the save lasts no longer than this screen.
 */
package com.telrania.emojimaker.stickers.photoeditor.smileycreator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.telrania.emojimaker.stickers.photoeditor.tasks.SaveBitmapTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes a smiley from a photo: the system picker gives an image, whose centred circle is saved on
 * a transparent square to "My Smileys". SMILEY_SAVED is then broadcast and the screen closes. A
 * cancelled or unreadable pick just closes it.
 */
public class CreateSmileysActivity extends AppCompatActivity {
    /**
     * Request code checked in onActivityResult to recognise the picker's reply.
     */
    private static final int PICK_IMAGE = 1;

    private SaveBitmapTask saveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated, for example after rotation, so the picker does
        // not open a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = null;
        // Any other request, a cancel or a reply without a URI leaves photo null.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // decodeStream returns null for data it cannot decode, which also ends in
                // finish().
                photo = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // An IOException from opening or closing the stream is printed and leaves photo
                // null.
                e.printStackTrace();
            }
        }
        if (photo == null) {
            finish();
            return;
        }
        saveTask = new SaveBitmapTask(getFilesDir(), "My Smileys", this::onSmileySaved);
        saveTask.execute(cutCircle(photo));
    }

    private void onSmileySaved() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("android.intent.action.SMILEY_SAVED"));
        finish();
    }

    // The largest centred circle of the photo, on a transparent square as wide as its diameter.
    private static Bitmap cutCircle(Bitmap photo) {
        // The side of the square is the shorter edge; for example, a 400x300 photo gives 300.
        int size = Math.min(photo.getWidth(), photo.getHeight());
        Bitmap smiley = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the photo so that its centre lands on the square's centre. For 400x300 the shift
        // is (-50, 0), so columns 50 to 349 are used.
        matrix.setTranslate(-(photo.getWidth() - size) / 2f, -(photo.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // Only pixels inside the circle are painted, anti-aliased at its edge.
        new Canvas(smiley).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return smiley;
    }

    @Override
    protected void onDestroy() {
        // The isCancelled check skips a task that was already cancelled.
        if (saveTask != null && !saveTask.isCancelled()) saveTask.cancel(true);
        super.onDestroy();
    }
}
