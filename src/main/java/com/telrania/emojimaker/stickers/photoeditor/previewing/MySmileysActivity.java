/*
 * Lists the saved images of one type in a four-column grid and lets the user delete, share or save
 * a selection of them. The type comes from the launching intent, defaults to "My Smileys", and
 * doubles as the toolbar title. ImageController loads the paths and reports back through
 * onImagesReady, which builds a MySmileysAdapter. In browse mode, tapping an action enters
 * selection mode for that action alone and shows the selected count in the title; tapping it again
 * runs the action, after an interstitial ad when one is loaded. Back or a finished action returns
 * to browse mode, and tapping a thumbnail opens EmojiPreviewActivity with a shared-element
 * transition.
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
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.previewing.adapter.MySmileysAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MySmileysActivity extends AppCompatActivity
        implements MySmileysAdapter.MySmileysCallback, ImageController.ImageListener {
    private MySmileysAdapter adapter;
    private ProgressDialog progressDialog;
    private ImageController imageController;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Screen width in pixels, handed to the adapter each time it is built.
     */
    private int screenWidth;
    /**
     * sharedElementName is the transition name given to a tapped thumbnail. imageType selects
     * which images load and is the title outside selection mode.
     */
    private String sharedElementName, imageType;
    /**
     * Latest result of a load; it is null before the first one finishes, which hasImages treats as
     * having no images.
     */
    private String[] loadedPaths;
    /**
     * All three visibility flags true means browse mode with every action shown. In selection mode
     * exactly one stays true, and it names the pending action. canSelectMore true makes the menu
     * offer "Select all".
     */
    private boolean selectionMode, deleteVisible = true, shareVisible = true, saveVisible = true, canSelectMore = true;
    /**
     * Its close listener performs whichever action was pending when the ad was shown, then loads
     * the next ad.
     */
    private InterstitialAd interstitialAd;

    /**
     * Starts any activity that views images, matched by type alone since no data URI is set;
     * NEW_TASK starts it in its own task.
     */
    private void openGallery(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Each path becomes a content URI from the app's FileProvider, whose authority is the package
     * name plus ".provider", and the list goes out as one ACTION_SEND_MULTIPLE intent. Any
     * progress dialog is dismissed before the chooser opens.
     */
    private void shareImages(List<String> imagePaths) {

        // Construct a ShareIntent with link to image
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App -" + getResources().getString(R.string.app_name) + "... ");
        ArrayList<Uri> files = new ArrayList<>();
        for (String path : imagePaths) {
            File image = new File(path);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", image);
            files.add(uri);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        progressDialog.dismiss();
        // Launch sharing dialog for image
        startActivity(Intent.createChooser(shareIntent, "Share image using..."));

    }

    /**
     * The thumbnail takes the shared name so the preview's matching view can animate from it;
     * before Lollipop the intent starts without the animation bundle.
     */
    private void openPreview(ImageView imageView, String imagePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setTransitionName(sharedElementName);
        }
        Intent imageIntent = new Intent(this, EmojiPreviewActivity.class);
        imageIntent.putExtra("android.intent.extra.IMAGE_PATH", imagePath);
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                        imageView, getResources().getString(R.string.shared_element_name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(imageIntent, options.toBundle());
        } else {
            startActivity(imageIntent);
        }
    }

    /**
     * True only when every permission is granted; an empty array gives true.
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
     * Code 1 is the one onRequestPermissionsResult answers by retrying the save.
     */
    private void requestStoragePermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, 1);

    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(imageType);
        }
    }

    /**
     * Returns to browse mode: all three actions visible, "Select all" offered, and the title back
     * to the image type. The title is reset only when one is set. invalidateOptionsMenu makes
     * onPrepareOptionsMenu apply the flags.
     */
    private void resetMenuState() {
        saveVisible = shareVisible = deleteVisible = canSelectMore = true;
        selectionMode = false;
        if (getSupportActionBar() != null && getSupportActionBar().getTitle() != null) {
            getSupportActionBar().setTitle(imageType);
        }
        invalidateOptionsMenu();
    }

    /**
     * An empty selection only shows a message; no share intent is built.
     */
    private void shareSelected() {
        List<String> selectedImages = adapter.getSelectedPaths();
        if (selectedImages.size() > 0) {

            shareImages(selectedImages);
        } else {
            showMessage("No Images selected...");
        }
    }

    private boolean hasImages() {
        return loadedPaths != null && loadedPaths.length > 0;
    }

    // MySmileysCallback Impl
    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        // Adapter callback for a tapped thumbnail; it opens the preview rather than loading
        // anything into the view.
        openPreview(imageView, imagePath);
    }

    /**
     * The adapter reports the selection count here as text, and it becomes the toolbar title;
     * getCount reads it back.
     */
    @Override
    public void setCount(String count) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(count);
        }
    }

    /**
     * Set by the adapter; on the next menu refresh, onPrepareOptionsMenu turns it into the "Select
     * all" or "Unselect all" label.
     */
    @Override
    public void setCanSelectMore(boolean canSelectMore) {
        this.canSelectMore = canSelectMore;
    }

    /**
     * Each load builds a new adapter over the returned paths. With no paths, the empty-state text
     * shows and the grid is hidden.
     */
    @Override
    public void onImagesReady(String[] imagePaths) {
        loadedPaths = imagePaths;
        if (hasImages()) {
            findViewById(R.id.text_no_smileys).setVisibility(View.GONE);
            adapter = new MySmileysAdapter(getLayoutInflater(), screenWidth, loadedPaths, this);
            recyclerView.setAdapter(adapter);
        } else {
            findViewById(R.id.text_no_smileys).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        Snackbar.make(findViewById(R.id.ll_root),
                message,
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * A finished save ends selection mode and clears the selection. The snackbar stays until
     * dismissed and offers to open an image viewer.
     */
    @Override
    public void onImagesSaved(String[] imagePaths) {
        resetMenuState();
        if(adapter !=null){
            adapter.clearSelection();
        }
        Snackbar.make(findViewById(R.id.ll_root),
                "Image saved to Gallery",
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Open Gallery", (view) -> openGallery(view)).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Dismissing first lets a new message replace the old one; the user cannot cancel the dialog,
     * so it stays until code dismisses it.
     */
    @Override
    public void showProgress(String message) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Returns the title as the current count text, or null when there is no action bar or no
     * title; outside selection mode the title is the image type.
     */
    @Override
    public String getCount() {
        if (getSupportActionBar() != null && getSupportActionBar().getTitle() != null) {
            return String.valueOf(getSupportActionBar().getTitle());
        }
        return null;
    }

    @Override
    public boolean canSelectMore() {
        return canSelectMore;
    }

    @Override
    public boolean isDeleteVisible() {
        return deleteVisible;
    }

    @Override
    public boolean isShareVisible() {
        return shareVisible;
    }

    @Override
    public boolean isSaveVisible() {
        return saveVisible;
    }

    @Override
    public void notifySelectionChanged() {
        invalidateOptionsMenu();
    }

    /**
     * A delete ends with a fresh load so the grid drops the removed files, then the screen returns
     * to browse mode.
     */
    @Override
    public void onImagesDeleted() {
        imageController.loadImages(imageType);
        resetMenuState();
    }

    @Override
    public void dismissLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * All three actions visible means browse mode, so back leaves the screen normally. Otherwise
     * back only leaves selection mode and clears the adapter's selection.
     */
    @Override
    public void onBackPressed() {
        if (deleteVisible && shareVisible && saveVisible) {
            super.onBackPressed();
        } else if (deleteVisible || shareVisible || saveVisible) {
            resetMenuState();
            if (adapter != null) {
                adapter.clearSelection();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content-transition feature has to be requested before setContentView.
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_my_smileys);
        sharedElementName = getResources().getString(R.string.shared_element_name);
        // A missing type falls back to "My Smileys", which then titles the toolbar and does not
        // set ImageController's "My Emojis" flag.
        imageType = getIntent().getStringExtra("android.intent.extra.IMAGE_TYPE");
        if (imageType == null) {
            imageType = "My Smileys";
        }
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_mob_done_full));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reload the ad and carry out the action that was pending while it was shown
                interstitialAd.loadAd(new AdRequest.Builder().build());
                // In browse mode all three flags are true. Ads are shown only from selection mode,
                // though, where one flag alone is true, so these checks in order pick the pending
                // action.
                if (deleteVisible) {
                    imageController.deleteImages(adapter.getSelectedPaths());
                } else if (shareVisible) {
                    shareSelected();
                } else if (saveVisible) {
                    // Save still needs storage permission here; without it the request goes out,
                    // and the save resumes in onRequestPermissionsResult.
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (hasPermissions(permissions)) {
                        imageController.saveImages(adapter.getSelectedPaths());
                    } else {
                        requestStoragePermission(permissions);
                    }
                }
            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        toolbar = findViewById(R.id.toolbar_my_smileys);
        setupToolbar();
        recyclerView = findViewById(R.id.rv_my_smileys);
        // Four columns; the spacing comes from the adapter's decoration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new MySmileysAdapter.ItemSpacingDecoration());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        imageController = new ImageController(this, this);
        // loadImages calls showProgress at once, so the progress dialog and the controller have to
        // exist before this call.
        imageController.loadImages(imageType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_my_emojis, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (imageController != null) {
            imageController.cancelAll();
        }
        // A cancelled task never reports back, so its progress dialog is closed here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                adapter.selectAll();
                return true;
            // Delete, share and save follow one pattern. The first tap in browse mode enters
            // selection mode with only that action visible and "0" as title; a second tap runs it,
            // through the ad when one is loaded. Example: tap Delete, select three images, then
            // tap Delete again with an ad ready; the ad shows, and when it closes, deleteImages
            // gets those three paths.
            case R.id.action_delete:
                if (hasImages()) {
                    if (selectionMode) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            imageController.deleteImages(adapter.getSelectedPaths());
                        }
                    } else {
                        selectionMode = true;
                        deleteVisible = true;
                        saveVisible = shareVisible = false;
                        invalidateOptionsMenu();
                        setCount("0");
                    }
                } else {
                    // With nothing loaded the mode does not change; only a message shows.
                    showMessage("No Images to Delete...");
                }
                return true;
            case R.id.action_share:
                if (hasImages()) {
                    if (selectionMode) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            shareSelected();
                        }
                    } else {
                        selectionMode = true;
                        shareVisible = true;
                        saveVisible = deleteVisible = false;
                        invalidateOptionsMenu();
                        setCount("0");
                    }
                } else {
                    showMessage("No Images to share...");
                }
                return true;
            case R.id.action_save:
                if (hasImages()) {
                    if (selectionMode) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            // Without an ad, saving checks permission the same way onAdClosed
                            // does.
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (hasPermissions(permissions)) {
                                imageController.saveImages(adapter.getSelectedPaths());
                            } else {
                                requestStoragePermission(permissions);
                            }
                        }
                    } else {
                        selectionMode = true;
                        saveVisible = true;
                        shareVisible = deleteVisible = false;
                        invalidateOptionsMenu();
                        setCount("0");
                    }
                } else {
                    showMessage("No Images to save...");
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every refresh applies the three flags. The selection-mode branch also shows Select all,
        // which otherwise keeps the visibility the inflated menu gives it.
        menu.findItem(R.id.action_delete).setVisible(deleteVisible);
        menu.findItem(R.id.action_share).setVisible(shareVisible);
        menu.findItem(R.id.action_save).setVisible(saveVisible);
        if (selectionMode) {
            menu.findItem(R.id.action_delete).setVisible(deleteVisible);
            menu.findItem(R.id.action_share).setVisible(shareVisible);
            menu.findItem(R.id.action_save).setVisible(saveVisible);
            menu.findItem(R.id.action_select_all).setVisible(selectionMode);
        }
        // The label follows canSelectMore, which the adapter updates through setCanSelectMore.
        menu.findItem(R.id.action_select_all).setTitle((canSelectMore) ? "Select all" : "Unselect all");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches requestStoragePermission, and only the first result is checked since one
        // permission is requested. A grant resumes saving the current selection; a denial leaves
        // selection mode on with nothing saved.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imageController.saveImages(adapter.getSelectedPaths());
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
