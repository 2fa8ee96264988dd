/*
 * Runs the background jobs behind the image grid: fetching images of one type from the app's files
 * directory, deleting a set of paths, and saving watermarked copies. Each job first asks the
 * listener to show progress, cancels a still-live earlier task of its own kind, then starts a new
 * task. Each task's completion callback tells the listener to dismiss progress and report the
 * result. One field per kind holds the latest task, and cancelAll reaches these when the screen
 * goes away.
 */
package com.telrania.emojimaker.stickers.photoeditor.previewing;

import android.content.Context;

import com.telrania.emojimaker.stickers.photoeditor.tasks.DeleteImagesTask;
import com.telrania.emojimaker.stickers.photoeditor.tasks.FetchImagesTask;
import com.telrania.emojimaker.stickers.photoeditor.tasks.SaveWatermarkedTask;

import java.util.List;

class ImageController {
    /**
     * May be null; every callback is guarded, so the jobs still run without one.
     */
    private final ImageListener listener;
    private final Context context;
    private DeleteImagesTask deleteTask;
    private FetchImagesTask loadTask;
    private SaveWatermarkedTask saveTask;

    ImageController(Context context, ImageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void onSaveDone(String[] images) {
        if (listener != null) {
            listener.dismissLoading();
            listener.onImagesSaved(images);
        }
    }

    private void onDeleteDone() {
        if (listener != null) {
            listener.dismissLoading();
            listener.onImagesDeleted();
        }
    }

    /**
     * Unlike save and delete, the results are handed over before the progress dialog is dismissed.
     */
    private void onLoadDone(String[] imagePaths) {
        if (listener != null) {
            listener.onImagesReady(imagePaths);
            listener.dismissLoading();
        }
    }

    /**
     * Cancels the latest task of each kind; fields that are null or already cancelled are skipped.
     */
    void cancelAll() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        if (deleteTask != null && !deleteTask.isCancelled()) {
            deleteTask.cancel(true);
        }
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
    }

    void loadImages(String imageType) {
        if (listener != null) {
            listener.showProgress("loading images..!");
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        // Images are read under getFilesDir(). The flag is true only for the type "My Emojis",
        // compared ignoring case, so "my emojis" sets it too.
        loadTask = new FetchImagesTask(context.getFilesDir(),
                imageType,
                imageType.equalsIgnoreCase("My Emojis"),
                this::onLoadDone);
        loadTask.execute();
    }

    void deleteImages(List<String> imagePaths) {
        if (listener != null) {
            listener.showProgress("deleting images..!");
        }
        // The list must be non-null. An empty list starts no task: progress is dismissed right
        // away and the listener gets a message instead.
        if (imagePaths.size() > 0) {
            if (deleteTask != null && !deleteTask.isCancelled()) {
                deleteTask.cancel(true);
            }
            deleteTask = new DeleteImagesTask(imagePaths, this::onDeleteDone);
            deleteTask.execute();
        } else {
            if (listener != null) {
                listener.dismissLoading();
                listener.showMessage("No Images selected...");
            }
        }
    }

    void saveImages(List<String> imagePaths) {
        if (listener != null) {
            listener.showProgress("saving images..!");
        }
        if (imagePaths.size() > 0) {
            // Like a delete, an earlier save still running is cancelled first, so the field holds
            // the only task that cancelAll has to reach.
            if (saveTask != null && !saveTask.isCancelled()) {
                saveTask.cancel(true);
            }
            saveTask = new SaveWatermarkedTask(context, this::onSaveDone);
            // toArray fills this array sized to the list, and the task receives it as its input.
            String[] paths = new String[imagePaths.size()];
            saveTask.execute(imagePaths.toArray(paths));
        } else {
            if (listener != null) {
                listener.dismissLoading();
                listener.showMessage("No Images selected...");
            }
        }
    }

    public interface ImageListener {
        void showMessage(String message);

        void onImagesReady(String[] imagePaths);

        void onImagesSaved(String[] imagePaths);

        void showProgress(String message);

        void onImagesDeleted();

        void dismissLoading();
    }
}
