/*
 * Home screen with three tool shortcuts, a rotating promoted-app slot, a banner list and an exit
 * dialog of more apps. onCreate sizes the panels, wires the clicks, starts the three ContentLoader
 * requests and loads an interstitial ad. The ContentListener callbacks fill the shared fields
 * adApps, adAppItems and moreApps, which the rotation runnable, the ad click and the back handler
 * read later. A tool click shows the interstitial when one is loaded and records adTarget so
 * onAdClosed opens the chosen screen; otherwise the screen opens at once. Every store link goes
 * through openPlayStore.
 */
package com.telrania.emojimaker.stickers.photoeditor.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.ads.NativeAdHelper;
import com.telrania.emojimaker.stickers.photoeditor.banners.BannerAdapter;
import com.telrania.emojimaker.stickers.photoeditor.collagemaker.CollageMakerActivity;
import com.telrania.emojimaker.stickers.photoeditor.emoji.InternetChecker;
import com.telrania.emojimaker.stickers.photoeditor.emojicreator.EmojiCreatorActivity;
import com.telrania.emojimaker.stickers.photoeditor.main.adapters.MoreAppsAdapter;
import com.telrania.emojimaker.stickers.photoeditor.network.models.AdAppsResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.BannersResponse;
import com.telrania.emojimaker.stickers.photoeditor.network.models.MoreAppsResponse;
import com.telrania.emojimaker.stickers.photoeditor.previewing.MySmileysActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MainActivity extends AppCompatActivity implements ContentLoader.ContentListener {
    /**
     * Reloaded in onAdClosed, so a later tool click can find a new ad ready.
     */
    private InterstitialAd interstitialAd;
    private ImageView adImage;
    private TextView adText;
    /**
     * Index of the promoted app the next rotation tick will show. It wraps to 0 at the list size.
     */
    private int currentIndex = 0;
    /**
     * Index of the app now on screen, which onAdClicked opens. It trails currentIndex by one step.
     */
    private int previousIndex = 0;
    private List<AdAppsResponse.AdApp> adAppItems;
    private AdAppsResponse adApps;
    private MoreAppsResponse moreApps;
    private Dialog exitDialog;
    private RecyclerView bannerList;
    private RecyclerView exitAppsList;
    private Handler handler;
    private InternetChecker networkChecker;
    private NativeAdHelper nativeAd;
    // Screen to open once the interstitial closes: 0 emoji creator, 1 collage maker, 2 my emojis
    private int adTarget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        final ContentLoader loader = new ContentLoader(this, this);
        networkChecker = new InternetChecker(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both panels get a height of half the screen width and share one params object. For
        // example, a 1080 px wide screen gives panels 540 px tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, metrics.widthPixels / 2);
        findViewById(R.id.ll_action).setLayoutParams(params);
        findViewById(R.id.ll_ad).setLayoutParams(params);

        findViewById(R.id.image_emoji_creator).setOnClickListener(this::onEmojiCreatorClicked);
        findViewById(R.id.image_collage_maker).setOnClickListener(this::onCollageClicked);
        findViewById(R.id.image_my_emojis).setOnClickListener(this::onMyEmojisClicked);

        adImage = findViewById(R.id.image_ad);
        adImage.setOnClickListener(this::onAdClicked);

        adText = findViewById(R.id.text_ad_2);
        Animation slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_text_to_left);
        TextView slideText = findViewById(R.id.slide_right);
        slideText.startAnimation(slideAnimation);

        bannerList = findViewById(R.id.rv_banner);
        bannerList.setNestedScrollingEnabled(false);
        bannerList.setHasFixedSize(true);

        // One dialog is created here and reused. onBackPressed resets its content each time it is
        // shown.
        exitDialog = new Dialog(this);
        // Results come back through onBannersLoaded, onMoreAppsLoaded and onAdAppsLoaded below.
        loader.loadBanners();
        loader.loadMoreApps();
        loader.loadAdApps();

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        // The first interstitial is requested up front so a tool click can find it already loaded.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so the next one is requested before
                // navigating.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                // adTarget was set by the click that showed this ad. A value outside 0 to 2 opens
                // nothing.
                switch (adTarget) {
                    case 0:
                        openEmojiCreator();
                        break;
                    case 1:
                        openCollageMaker();
                        break;
                    case 2:
                        openMySmileys();
                        break;
                }
            }
        });

        // When offline the native ad helper is never created, so nativeAd stays null and the
        // splash is hidden at once. Online, hideSplash is that helper's callback.
        if (!networkChecker.isConnected()) {
            Snackbar.make(findViewById(R.id.nsv_root), getResources().getString(R.string.enable_internet), Snackbar.LENGTH_LONG).show();
            hideSplash();
        } else {
            nativeAd = new NativeAdHelper(this, findViewById(R.id.ll_native_ad), getResources().getString(R.string.ad_mob_first_native), this::hideSplash);
        }
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        // Detaching adapters and removing the pending ad callback stops the rotation from
        // reposting after destroy. handler is null if the ad apps never loaded.
        if (bannerList != null)
            bannerList.setAdapter(null);
        if (exitAppsList != null)
            exitAppsList.setAdapter(null);
        if (handler != null)
            handler.removeCallbacks(adRunnable);
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // IronSource is told of each pause, and of each resume below, of this activity.
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.nsv_root).getParent().requestChildFocus(findViewById(R.id.nsv_root), findViewById(R.id.nsv_root));
        IronSource.onResume(this);
    }

    private void onCollageClicked(View view) {
        // A loaded ad is shown and navigation waits for onAdClosed, which reads adTarget. Without
        // a loaded ad the screen opens directly. The other two tool clicks follow the same
        // pattern.
        if (interstitialAd.isLoaded()) {
            adTarget = 1;
            interstitialAd.show();
        } else {
            openCollageMaker();
        }
    }

    private void openCollageMaker() {
        Intent i = new Intent(this, CollageMakerActivity.class);
        startActivity(i);
    }

    private void onMyEmojisClicked(View view) {
        if (interstitialAd.isLoaded()) {
            adTarget = 2;
            interstitialAd.show();
        } else {
            openMySmileys();
        }
    }

    private void openMySmileys() {
        Intent intent = new Intent(this, MySmileysActivity.class);
        // The image type extra is set under the key android.intent.extra.IMAGE_TYPE with the value
        // My Emojis.
        intent.putExtra("android.intent.extra.IMAGE_TYPE", "My Emojis");
        startActivity(intent);
    }

    private void onEmojiCreatorClicked(View view) {
        if (interstitialAd.isLoaded()) {
            adTarget = 0;
            interstitialAd.show();
        } else {
            openEmojiCreator();
        }
    }

    private void openEmojiCreator() {
        Intent i = new Intent(this, EmojiCreatorActivity.class);
        startActivity(i);
    }

    private void onAdClicked(View view) {
        // previousIndex is used because the runnable has already moved currentIndex past the app
        // on screen. For example, with three apps, after item 2 is shown currentIndex is 0 but
        // previousIndex is 2.
        if (networkChecker.isConnected() && adAppItems != null && adAppItems.size() > 0)
            openPlayStore(adAppItems.get(previousIndex).getAppId());
        else
            showSnackbar("please enable Internet");
    }

    private void startAdRotation() {
        // The Handler is bound to the calling thread's looper. The first tick is posted with no
        // delay.
        handler = new Handler();
        handler.postDelayed(adRunnable, 0);
    }

    private void hideSplash() {
        findViewById(R.id.image_splash_screen).setVisibility(View.GONE);
    }

    @Override
    public void onAdAppsLoaded(AdAppsResponse response) {
        // A null response is ignored. No rotation starts, and ad taps then show the
        // enable-Internet snackbar.
        if (response != null) {
            adApps = response;
            adAppItems = response.getPromoAds();
            startAdRotation();
        }
    }

    @Override
    public void onBannersLoaded(BannersResponse banners) {
        if (banners != null) {
            // The layout manager and adapter are set only when banners arrive. A banner tap opens
            // the store page for the id the adapter passes.
            bannerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            BannerAdapter adapter = new BannerAdapter(getLayoutInflater(), banners, this::openPlayStore);
            bannerList.setAdapter(adapter);
        }

    }

    @Override
    public void onMoreAppsLoaded(MoreAppsResponse response) {
        // Stored even when null. onBackPressed checks it before building the exit dialog.
        moreApps = response;
    }

    private void onExitConfirmed(View view) {
        // The dialog is dismissed before finish so it is not left attached to the finishing
        // activity.
        exitDialog.dismiss();
        finish();
    }

    private void dismissExitDialog(View view) {
        exitDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The exit dialog appears only when online and the more-apps response has arrived.
        // Otherwise the default back handling runs.
        if (networkChecker.isConnected() && moreApps != null) {
            // Setting the content view again on each back press inflates fresh views. The
            // listeners, the adapter and exitAppsList below therefore refer to the current layout.
            exitDialog.setContentView(R.layout.dialog_exit);
            // Not cancelable, so the back key and outside touches do not close it; only OK or
            // Cancel do.
            exitDialog.setCancelable(false);

            exitAppsList = exitDialog.findViewById(R.id.rvExit);
            TextView okButton = exitDialog.findViewById(R.id.bt_ok);
            TextView cancelButton = exitDialog.findViewById(R.id.bt_cancel);
            okButton.setOnClickListener(this::onExitConfirmed);
            cancelButton.setOnClickListener(v -> dismissExitDialog(v));

            MoreAppsAdapter adapter = new MoreAppsAdapter(getLayoutInflater(), R.layout.item_more_apps_exit, moreApps, this::openPlayStore);
            // Lays the more-apps items out in three columns.
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
            exitAppsList.setAdapter(adapter);
            exitAppsList.setLayoutManager(layoutManager);
            adapter.notifyDataSetChanged();

            exitDialog.show();
        } else {
            super.onBackPressed();
        }


    }

    private void showSnackbar(String message) {
        Snackbar.make(findViewById(R.id.nsv_root), message, Snackbar.LENGTH_LONG).show();
    }

    private void openPlayStore(String appId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The app id is appended as the id query parameter of the store details URL.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            // Limiting the intent to the store package leaves no browser fallback. Without that
            // app, startActivity throws ActivityNotFoundException, which the catch turns into a
            // snackbar.
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            showSnackbar("Unable to find play store app");

        }
    }

    // Shows the next promoted app every three seconds
    private final Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            // A null or empty list stops the loop, since nothing is reposted. The icon URL is the
            // response's base URL plus the item's icon name.
            if (adAppItems != null && adAppItems.size() > 0) {
                Picasso.get()
                        .load(adApps.getIconUrl() + adAppItems.get(currentIndex).getIcon())
                        .into(adImage);
                adText.setText(adAppItems.get(currentIndex).getName());
                previousIndex = currentIndex;
                // Advances with wrap-around, so with three apps the shown index runs 0, 1, 2, 0.
                currentIndex++;
                if (currentIndex == adAppItems.size())
                    currentIndex = 0;
                // Reposts itself on the same handler, so the loop continues until onDestroy
                // removes the callback.
                handler.postDelayed(adRunnable, 3000);
            }
        }
    };

}
