/*
 * Shows one image, passed in by path through the launching intent, as a square preview and offers
 * to share or save it. Share wraps the file in a content URI and opens a chooser. Save first shows
 * an interstitial ad when one is loaded and saves only once that ad is closed; otherwise it saves
 * at once. Saving goes through an ImageSaver, which needs storage permission and calls back into
 * showStatus, hideProgress and onImagesReady, and the last of these hands the first saved path to
 * FinalActivity and closes this screen. The enter transition is held back until the preview image
 * has loaded or failed.
 */
package com.telrania.emojimaker.stickers.photoeditor.previewing;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.share.FinalActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class EmojiPreviewActivity extends AppCompatActivity implements ImageSaver.SaveListener {
    /**
     * Created in onCreate with this activity as both context and listener, and its pending save is
     * cancelled in onDestroy.
     */
    private ImageSaver imageSaver;
    private ProgressDialog progressDialog;
    /**
     * Absolute file path from the launching intent; it may be null, in which case share shows a
     * failure message instead of a chooser.
     */
    private String imagePath;
    /**
     * Loaded once in onCreate; its close listener is what runs a save that was deferred while the
     * ad was shown.
     */
    private InterstitialAd interstitialAd;

    /**
     * When an ad is ready the save is not run here but deferred to the ad's onAdClosed, so a click
     * leads to one saveImage call either way.
     */
    private void onSaveClicked(View view) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            saveImage();
        }
    }

    private void onShareClicked(View view) {
        shareImage();
    }

    /**
     * Returns true only if every listed permission is granted, stopping at the first one that is
     * not; an empty array yields true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Request code 1 is the value onRequestPermissionsResult checks before retrying the save.
     */
    private void requestStoragePermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, 1);

    }

    private void shareImage() {
        if (imagePath != null) {
            File image = new File(imagePath);
            // Construct a ShareIntent with link to image
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            // The authority is the package name plus ".provider" and has to match a FileProvider
            // declared for the app, or getUriForFile fails; the content URI lets the receiving app
            // read the file.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", image);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App -" + getResources().getString(R.string.app_name) + "... ");
            // Launch sharing dialog for image
            startActivity(Intent.createChooser(shareIntent, "Share image using..."));
        } else {
            Snackbar.make(findViewById(R.id.fl_root), "Image sharing failed...", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Saves only when write storage permission is held; otherwise it asks for it, and once granted
     * the save restarts from onRequestPermissionsResult.
     */
    private void saveImage() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (hasPermissions(permissions)) {
            imageSaver.saveImage(imagePath);
        } else {
            requestStoragePermission(permissions);
        }
    }

    @Override
    public void showStatus(String message) {
        // Dismissing first lets a new status replace the old one; the dialog is not cancelable, so
        // it stays until hideProgress closes it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void onImagesReady(String[] paths) {
        // Called by ImageSaver after hideProgress with the saved paths; only paths[0] is used
        // because this screen saves one image. Finishing removes the preview from the back stack,
        // so back from FinalActivity skips it.
        Intent imageIntent = new Intent(EmojiPreviewActivity.this, FinalActivity.class);
        imageIntent.putExtra("android.intent.extra.IMAGE_PATH", paths[0]);
        startActivity(imageIntent);
        finish();
    }

    @Override
    public void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content-transition feature has to be requested before setContentView, which is why
        // this runs first; the feature exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status-bar icons; the flag exists only from Marshmallow.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_emoji_preview);
        // Delay the enter transition until the preview image has loaded or failed to.
        supportPostponeEnterTransition();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Used for both preview dimensions, so the image is scaled to a square as wide as the
        // screen, e.g. 1080 x 1080 on a 1080-pixel-wide display.
        int screenWidth = displayMetrics.widthPixels;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        ImageView previewImage = findViewById(R.id.image_preview);
        imagePath = getIntent().getStringExtra("android.intent.extra.IMAGE_PATH");

        if (imagePath != null) {
            Picasso.get()
                    .load("file://" + imagePath)
                    .resize(screenWidth, screenWidth)
                    .into(previewImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            supportStartPostponedEnterTransition();
                        }

                        @Override
                        public void onError(Exception e) {
                            supportStartPostponedEnterTransition();
                        }
                    });
        } else {
            // With no path there is no image to wait for, so the transition starts at once.
            supportStartPostponedEnterTransition();
        }
        imageSaver = new ImageSaver(this, this);
        findViewById(R.id.ll_share).setOnClickListener(this::onShareClicked);
        findViewById(R.id.ll_save).setOnClickListener(this::onSaveClicked);

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_mob_done_full));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Closing the ad is the point where a deferred save runs; the ad is not reloaded here, so
        // a later save click finds it unloaded and saves directly.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                saveImage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (imageSaver != null) {
            imageSaver.cancelSave();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The IronSource SDK is told of this activity's pause and resume.
        IronSource.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 and the first result are checked, since saveImage asks for a single
        // permission; a denial leaves the image unsaved with no message.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imageSaver.saveImage(imagePath);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }
}
