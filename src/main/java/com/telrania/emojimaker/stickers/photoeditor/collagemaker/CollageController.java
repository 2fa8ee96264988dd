/*
 * Connects the collage screen to its background loaders and tasks, and every result goes back to
 * the screen through CollageCallback, each call guarded against a null listener. Creating a
 * controller at once starts two category fetches and a scan of saved emoji files. Content loads
 * and collage saves show a progress message first. When the save task finishes, the controller
 * asks the screen to open its saved-smileys view and then closes the progress. Only the file scan
 * and the save task are kept in fields, so they are the only work cancelTasks can stop.
 */
package com.telrania.emojimaker.stickers.photoeditor.collagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.telrania.emojimaker.stickers.photoeditor.network.loaders.CategoriesLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.loaders.ContentLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.models.CategoriesResponse;
import com.telrania.emojimaker.stickers.photoeditor.tasks.FetchImagesTask;
import com.telrania.emojimaker.stickers.photoeditor.tasks.SaveBitmapTask;

class CollageController {
    private CollageCallback listener;
    private Context context;
    private FetchImagesTask fileLoader;
    private SaveBitmapTask saveTask;

    CollageController(Context context, CollageCallback listener) {
        this.context = context;
        this.listener = listener;
        // All three loads start inside the constructor, so the listener must be ready for results
        // as soon as it is passed in.
        loadStickerCategories();
        loadOverlayCategories();
        loadMyEmojiFiles();
    }


    private void notifyOverlayCategory(CategoriesResponse category) {
        Log.e("Size", "" + category.getCategories().size());
        if (listener != null) listener.setOverlayCategory(category);
    }

    // A failed load (null) only closes the progress dialog.
    private void notifyItemsLoaded(Object items) {
        if (listener != null && items != null) listener.showItems(items);
        if (listener != null) listener.hideProgress();
    }

    private void notifyMyEmojis(String[] assets) {
        if (listener != null) listener.showMyEmojis(assets);
    }

    private void loadStickerCategories() {
        // The sticker and overlay loads differ only in this numeric argument and in which notify
        // method receives the response.
        new CategoriesLoader(category -> notifyStickerCategory(category), 201);
    }

    private void notifyStickerCategory(CategoriesResponse category) {
        Log.e("Size", "" + category.getCategories().size());
        if (listener != null) listener.setStickerCategory(category);
    }

    private void loadOverlayCategories() {
        new CategoriesLoader(category -> notifyOverlayCategory(category), 270);
    }

    private void loadMyEmojiFiles() {
        // Guards against a repeat call: a scan that is still running is cancelled so that two
        // scans cannot both deliver files to the listener.
        if (fileLoader != null && !fileLoader.isCancelled())
            fileLoader.cancel(true);
        // Scans the "My Emojis" folder under the app's private files directory.
        fileLoader = new FetchImagesTask(context.getFilesDir(), "My Emojis", false, assets -> notifyMyEmojis(assets));
        fileLoader.execute();
    }


    private void requestMySmileys() {
        if (listener != null) {
            listener.openMySmileys();
            // Hiding the progress here closes the "Saving collage" dialog that saveCollage opened.
            listener.hideProgress();
        }
    }

    /**
     * Category and content loaders are created without being stored, so they are not cancelled
     * here.
     */
    void cancelTasks() {
        if (fileLoader != null && !fileLoader.isCancelled())
            fileLoader.cancel(true);
        if (saveTask != null && !saveTask.isCancelled())
            saveTask.cancel(true);
    }

    void loadCategory(int categoryId, String type) {
        if (listener != null)
            listener.showProgress(type.equalsIgnoreCase("stickers")?"loading stickers...":"loading overlays...");
        new ContentLoader(response -> notifyItemsLoaded(response), categoryId, type);
    }

    void saveCollage(Bitmap bmp) {
        if (listener != null) listener.showProgress("Saving collage");
        // The field is overwritten, so if a second save starts before the first finishes, only the
        // newest task can be cancelled by cancelTasks.
        saveTask = new SaveBitmapTask(context.getFilesDir(), "My Collages", () -> requestMySmileys());
        saveTask.execute(bmp);
    }

    /**
     * The type parameter only affects showItems, and the controller holds a raw CollageCallback,
     * so items arrive as plain Objects.
     */
    public interface CollageCallback<T> {
        void setStickerCategory(CategoriesResponse category);

        void showItems(T items);

        void showProgress(String message);

        void showMyEmojis(String[] assets);

        void setOverlayCategory(CategoriesResponse category);

        void openMySmileys();

        void hideProgress();
    }
}
