package com.telrania.emojimaker.stickers.photoeditor.ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Puts the ad view of one ad unit into a container and requests its ad. The listener, which may be
 * null, hears once that the request has ended, loaded or not.
 */
public class NativeAdHelper {
    private final AdView adView;
    private AdFinishedListener listener;

    public NativeAdHelper(Context context, LinearLayout container, String adUnitId, AdFinishedListener listener) {
        this.listener = listener;
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                dispatchFinished();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                dispatchFinished();
            }
        });
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void dispatchFinished() {
        if (listener != null) {
            listener.onAdFinished();
            listener = null;
        }
    }

    public void destroy() {
        adView.destroy();
    }

    public interface AdFinishedListener {
        void onAdFinished();
    }
}
