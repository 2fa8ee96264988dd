/*
 * Runs the final screen for a finished image. It reads the image file path from the launching
 * intent and offers to share that file to Facebook, to Instagram, or to any app through a chooser,
 * plus links to Play Store pages. On create it shows a rating dialog until either of the dialog's
 * buttons stores "count" as 1. It also loads a native ad only when online and fills the banner
 * list through BannersLoader. Share handlers check connectivity, the target app and a non-null
 * path before sending, and onDestroy releases the ad helper and detaches the banner adapter.
 */
package com.telrania.emojimaker.stickers.photoeditor.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.ads.NativeAdHelper;
import com.telrania.emojimaker.stickers.photoeditor.banners.BannerAdapter;
import com.telrania.emojimaker.stickers.photoeditor.network.loaders.BannersLoader;
import com.telrania.emojimaker.stickers.photoeditor.network.models.BannersResponse;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.util.List;

public class FinalActivity extends Activity {

    /**
     * Built in onCreate before rateApp or sendSuggestion can run, and both of them dismiss it.
     */
    private Dialog ratingDialog;

    /**
     * Activity-private preferences from getPreferences, where the "count" key records whether the
     * rating dialog was answered.
     */
    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    /**
     * Taken from the launching intent. If it is null, every share action either does nothing or
     * shows a message.
     */
    private String imagePath;

    private RecyclerView recyclerView;

    private NativeAdHelper nativeAdLoader;

    private void loadBanners() {
        // showBanners is handed to the loader as its result callback.
        new BannersLoader(1347, getPackageName(), this::showBanners);
    }

    private static void dismissDialog(DialogInterface dialog,
                                      int which) {
        // Serves as the Cancel button of the exit dialog and only closes that dialog.
        dialog.cancel();
    }

    private void openDeveloperPage(View view) {

            // Connectivity is checked first. setPackage limits the intent to the Play Store app,
            // so if that app is absent the ActivityNotFoundException is caught and reported.
            if (isNetworkAvailable()) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Apps+Studio"))
                            .setPackage("com.android.vending"));
                }
                catch (android.content.ActivityNotFoundException anfe) {
                    showSnackbar("Unable to find play store app");
                }
            }
            else
                showSnackbar("please enable internet");

    }

    private void showBanners(BannersResponse bannersResponse) {
        // A null response leaves the RecyclerView without an adapter, so no banners show.
        if(bannersResponse != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // openAppPage is given to the adapter as a handler that takes a package name.
            recyclerView.setAdapter(new BannerAdapter(getLayoutInflater(), bannersResponse, this::openAppPage));
        }
    }

    private void openAppPage(String packageName) {
            // Unlike openDeveloperPage, this makes no connectivity check.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://play.google.com/store/apps/details?id="+packageName))
                    .setPackage("com.android.vending"));
            }
            catch (android.content.ActivityNotFoundException anfe) {
                showSnackbar("Unable to find play store app");
            }
    }


    private void shareWithFacebookSdk() {

        // Decodes the whole file into a bitmap, which goes into a single-photo share posted
        // through ShareApi with a null callback.
        Bitmap image = BitmapFactory.decodeFile(imagePath);

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .setCaption("Give me my code or I will ... you know, do that thing you don't like!")
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareApi.share(content, null);
    }

    private void exitApp(DialogInterface dialog,
                         int which) {

        // Only this activity is finished.
        finish();

    }


    private void shareImage(View view) {

        if (imagePath != null) {

            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("image/jpeg");

            intent.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App -" + getResources().getString(R.string.app_name) + "... ");

            intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(imagePath)) :
                    Uri.fromFile(new File(imagePath)));

            // The chooser lets the user pick any app that accepts image/jpeg.
            startActivity(Intent.createChooser(intent, "Share image using..."));

        }


    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        // Scans every installed application. A match needs the same package name, ignoring case,
        // and the app must be enabled, so a disabled install counts as absent.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase(packageName) && packageInfo.enabled) {
                return true;
            }
        }
        return false;
    }

    private void shareToInstagram(View view) {
            // Checks run in order: connectivity first, then whether Instagram is installed and a
            // path is present. If either check fails, its own message is shown and nothing is
            // sent.
            if (isNetworkAvailable()) {
                if(isAppInstalled("com.instagram.android") && imagePath!= null) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(imagePath)) :
                                Uri.fromFile(new File(imagePath)));
                        // Targets Instagram directly instead of offering a chooser.
                        shareIntent.setPackage("com.instagram.android");
                        startActivity(shareIntent);
                    }
                    catch (android.content.ActivityNotFoundException anfe) {
                        showSnackbar("Unable to find play store app");
                    }
                }
                else
                    showSnackbar("Instagram app not available");
            }
            else
                showSnackbar("please enable internet");

    }

    private void showSnackbar(String message) {
        // Needs the layout set in onCreate, since the snackbar is anchored to that layout's root
        // view.
        Snackbar.make(findViewById(R.id.nsv_share_root), message, Snackbar.LENGTH_LONG).show();

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // A missing ConnectivityManager and no active network both count as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void shareViaFacebook(View view) {
        if (isNetworkAvailable()) {
            if(isAppInstalled("com.facebook.katana") && imagePath !=null) {
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(imagePath)) :
                            Uri.fromFile(new File(imagePath)));
                    shareIntent.setPackage("com.facebook.katana");
                    // Confirms that Facebook has an activity for this ACTION_SEND before acting.
                    // When it does, the SDK share and the app intent both run, in that order.
                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                        shareWithFacebookSdk();
                        startActivity(shareIntent);
                    } else {
                        showSnackbar("Facebook app not available");
                    }
                }
                catch (android.content.ActivityNotFoundException anfe) {
                    showSnackbar("Unable to find play store app");
                }
            }
            else
                showSnackbar("Facebook app not available");
        }
        else
            showSnackbar("please enable internet");
    }

    private void rateApp(View view) {

        editor = prefs.edit();

        // Setting "count" to 1 stops onCreate from showing the rating dialog on later visits.
        editor.putInt("count",1);

        editor.apply();

        String appPackageName = getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

        ratingDialog.dismiss();
    }


    private void sendSuggestion(View view) {

        editor = prefs.edit();

        editor.putInt("count", 1);

        editor.apply();

        // A plain-text ACTION_SEND started directly, without a chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");

        String to[] = {"feedback@example.com"};

        intent.putExtra(Intent.EXTRA_EMAIL, to);

        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Suggestions");

        startActivity(intent);

        ratingDialog.dismiss();
    }


    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour with a confirmation. setCancelable(false) means the
        // dialog closes only through its Exit or Cancel button.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Exit!");

        alertDialogBuilder
                .setMessage("Are you sure want to exit?")
                .setCancelable(false)
                .setPositiveButton("Exit", this::exitApp)
                .setNegativeButton("Cancel", FinalActivity::dismissDialog);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag exists only from API 23, hence the version check.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_final);


        // Looked up by this exact key string, so the launching screen has to put the path under
        // the same key.
        imagePath = getIntent().getStringExtra("android.intent.extra.IMAGE_PATH");

        recyclerView = findViewById(R.id.rv_banner);

        recyclerView.setNestedScrollingEnabled(false);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);

        findViewById(R.id.image_more).startAnimation(animation);

        ratingDialog = new Dialog(this);
        ratingDialog.setContentView(R.layout.dialog_rating);
        // Not cancelable, so back or an outside tap does not close it; only the two buttons in its
        // layout do.
        ratingDialog.setCancelable(false);

        prefs = getPreferences(Context.MODE_PRIVATE);

        int valueCounter = prefs.getInt("count", 0);

        // A missing key reads as 0, so the dialog shows on every visit until a button writes 1.
        if(valueCounter == 0){

            ratingDialog.show();
        }

        // When offline, the ad container is hidden and a message is shown instead of loading an
        // ad.
        if (isNetworkAvailable())
            this.nativeAdLoader = new NativeAdHelper(this,
                    findViewById(R.id.ll_native_ad), getResources().getString(R.string.ad_mob_share_native), null);
        else {
            findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
            showSnackbar(getResources().getString(R.string.enable_internet));
        }

        // Banners are requested whether or not the device is online.
        loadBanners();

        ratingDialog.findViewById(R.id.btSuggestions).setOnClickListener(view -> sendSuggestion(view));

        ratingDialog.findViewById(R.id.btRating).setOnClickListener(view -> rateApp(view));

        findViewById(R.id.ll_facebook).setOnClickListener(view -> shareViaFacebook(view));

        findViewById(R.id.ll_instagram).setOnClickListener(view -> shareToInstagram(view));

        findViewById(R.id.ll_share).setOnClickListener(view -> shareImage(view));

        findViewById(R.id.ll_more).setOnClickListener(view -> openDeveloperPage(view));

    }

    @Override
    protected void onDestroy() {
        // The ad helper exists only if onCreate found a network, hence the null check. The banner
        // adapter is also detached before the activity is destroyed.
        if (this.nativeAdLoader != null)
            this.nativeAdLoader.destroy();
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        super.onDestroy();
    }
}
