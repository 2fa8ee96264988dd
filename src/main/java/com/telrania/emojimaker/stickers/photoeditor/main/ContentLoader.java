/*
 * Connects three loader classes to one listener. Each load method creates a loader and passes it a
 * private dispatch method as its callback. That dispatch method forwards the response to the
 * ContentListener given at construction. The context is used only to read the package name for the
 * banner request.
 */
package com.telrania.emojimaker.stickers.photoeditor.main;

import android.content.Context;

import com.telrania.emojimaker.stickers.photoeditor.network.loaders.AdAppsLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.loaders.BannersLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.loaders.MoreAppsLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.models.AdAppsResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.BannersResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.MoreAppsResponse;

/**
 * Starts the three remote loads and forwards each result to the listener. The banner load is also
 * given this app's package name.
 */
class ContentLoader {

    /**
     * Read only in loadBanners.
     */
    private Context context;
    private ContentListener listener;

    ContentLoader(Context context, ContentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Each dispatch method drops the response when no listener was given, so a loader callback
     * still completes with a null listener.
     */
    private void dispatchAdApps(AdAppsResponse adApps) {
        if (listener != null)
            listener.onAdAppsLoaded(adApps);
    }

    private void dispatchBanners(BannersResponse banners) {
        if (listener != null)
            listener.onBannersLoaded(banners);
    }
    private void dispatchMoreApps(MoreAppsResponse moreApps) {
        if (listener != null)
            listener.onMoreAppsLoaded(moreApps);
    }

    /**
     * The new loader is not kept anywhere. This object learns of its result only through the
     * method reference passed in.
     */
    void loadAdApps() {
        new AdAppsLoader(1345, this::dispatchAdApps);
    }

    void loadBanners() {
        new BannersLoader(1346, context.getPackageName(), this::dispatchBanners);
    }

    void loadMoreApps() {
        new MoreAppsLoader(this::dispatchMoreApps, 535);
    }

    /**
     * MainActivity implements this. The responses it receives may be null, and the activity checks
     * for that on ad apps and banners.
     */
    public interface ContentListener {
        public void onAdAppsLoaded(AdAppsResponse adApps);

        public void onBannersLoaded(BannersResponse banners);

        public void onMoreAppsLoaded(MoreAppsResponse moreApps);

    }

}
