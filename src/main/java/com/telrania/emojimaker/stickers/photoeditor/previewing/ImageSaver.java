/*
 * Saves one image in the background through a SaveWatermarkedTask and reports to its listener. It
 * sends a status message when saving starts, then hideProgress and the saved paths when the task
 * finishes.
 */
package com.telrania.emojimaker.stickers.photoeditor.previewing;

import android.content.Context;

import com.telrania.emojimaker.stickers.photoeditor.tasks.SaveWatermarkedTask;

class ImageSaver {
    private final Context context;
    private final SaveListener listener;
    private SaveWatermarkedTask saveTask;

    ImageSaver(Context context, SaveListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void notifySaved(String[] savedPaths) {
        if (listener != null) {
            listener.hideProgress();
            listener.onImagesReady(savedPaths);
        }
    }

    void cancelSave() {
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
    }

    void saveImage(String imagePath) {
        if (listener != null) {
            listener.showStatus("saving image...");
        }
        saveTask = new SaveWatermarkedTask(context, this::notifySaved);
        // The single path is wrapped in a one-element array, the same input shape ImageController
        // gives for several paths. Each call replaces saveTask, so cancelSave reaches only the
        // latest task.
        saveTask.execute(new String[][]{{imagePath}});
    }

    public interface SaveListener {
        void showStatus(String status);

        void onImagesReady(String[] savedPaths);

        void hideProgress();
    }

}
