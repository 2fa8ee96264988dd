package com.telrania.emojimaker.stickers.photoeditor.main;

import android.content.Context;

import com.telrania.emojimaker.stickers.photoeditor.network.loaders.AdAppsLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.loaders.BannersLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.loaders.MoreAppsLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.models.AdAppsResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.BannersResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.MoreAppsResponse;

/**
 * Starts the three remote loads and forwards each result to the listener. The banner load also
 * sends this app's package name.
 */
class ContentLoader {

    private Context context;
    private ContentListener listener;

    ContentLoader(Context context, ContentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Results are forwarded unchanged, including null. Nothing is dispatched when no listener was
     * given.
     */
    private void dispatchStickers(AdAppsResponse pack) {
        if (listener != null)
            listener.onStickersLoaded(pack);
    }

    private void dispatchBanners(BannersResponse pack) {
        if (listener != null)
            listener.onBannersLoaded(pack);
    }
    private void dispatchMoreApps(MoreAppsResponse pack) {
        if (listener != null)
            listener.onMoreAppsLoaded(pack);
    }

    void loadStickerPack() {
        new AdAppsLoader(1345, this::dispatchStickers);
    }

    void loadBanners() {
        new BannersLoader(1346, context.getPackageName(), this::dispatchBanners);
    }

    void loadMoreApps() {
        new MoreAppsLoader(this::dispatchMoreApps, 535);
    }

    public interface ContentListener {
        public void onStickersLoaded(AdAppsResponse pack);

        public void onBannersLoaded(BannersResponse banners);

        public void onMoreAppsLoaded(MoreAppsResponse moreApps);

    }

}
