/*
 * Runs the file work in FetchImagesTask and SaveBitmapTask and passes their results on through
 * Callback. loadSavedPaths ends in setSavedPaths with the sorted paths. saveSticker shows
 * progress, writes to "My Emojis", then opens My Smileys and hides the progress.
 */
package com.telrania.emojimaker.stickers.photoeditor.emojicreator;

import android.content.Context;
import android.graphics.Bitmap;

import com.telrania.emojimaker.stickers.photoeditor.tasks.FetchImagesTask;
import com.telrania.emojimaker.stickers.photoeditor.tasks.SaveBitmapTask;

import java.util.Arrays;

/**
 * Lists the saved smileys and saves composed emojis, reporting through Callback. The callback is
 * checked for null before every call, and release() drops it.
 */
class EmojiLoader {
    private Callback callback;
    private Context context;
    private FetchImagesTask fileLoader;
    private SaveBitmapTask saveTask;

    EmojiLoader(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * File names are save timestamps, so sorting puts the newest smiley last.
     */
    private void notifySavedPaths(String[] paths) {
        // A null result is passed on unsorted.
        if (paths != null) Arrays.sort(paths);
        if (callback != null) callback.setSavedPaths(paths);
    }

    private void requestMySmileys() {
        if (callback != null) {
            callback.openMySmileys();
            callback.hideProgress();
        }
    }

    void loadSavedPaths() {
        // A listing still held and not yet cancelled is cancelled before a new one starts.
        if (fileLoader != null && !fileLoader.isCancelled())
            fileLoader.cancel(true);
        fileLoader = new FetchImagesTask(context.getFilesDir(), "My Smileys", false, paths -> notifySavedPaths(paths));
        fileLoader.execute();
    }

    void saveSticker(Bitmap bmp) {
        if (callback != null) callback.showProgress("Saving emoji");
        // The field is replaced without cancelling any earlier save, so release() can only cancel
        // the task assigned last.
        saveTask = new SaveBitmapTask(context.getFilesDir(), "My Emojis", () -> requestMySmileys());
        saveTask.execute(bmp);
    }

    /**
     * Once callback is null, a result that still arrives goes nowhere, because every notification
     * checks for null.
     */
    void release() {
        if (fileLoader != null && !fileLoader.isCancelled())
            fileLoader.cancel(true);
        if (saveTask != null && !saveTask.isCancelled())
            saveTask.cancel(true);
        callback = null;
    }

    public interface Callback {
        void showProgress(String message);

        void hideProgress();

        void setSavedPaths(String[] paths);

        void openMySmileys();
    }
}
