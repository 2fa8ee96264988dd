/*
 * Runs the collage editor screen. It has a square save area holding a container of sticker views,
 * and a bottom navigation that switches between an image grid and a two-level category/item
 * picker. A CollageController feeds the screen through the CollageCallback methods. Tapping a grid
 * image either sets the container's background or adds a sticker, and tapping a picker item adds a
 * sticker. Choosing a category and pressing done may first show an interstitial ad; the real work
 * then runs from that ad's close listener, or runs at once if no ad is loaded. The static category
 * string and selectedCategoryId remember what to load across that wait.
 */
package com.telrania.emojimaker.stickers.photoeditor.collagemaker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.collagemaker.adapter.BackgroundAdapter;
import com.telrania.emojimaker.stickers.photoeditor.collagemaker.adapter.StickerCategoryAdapter;
import com.telrania.emojimaker.stickers.photoeditor.collagemaker.adapter.StickerItemAdapter;
import com.telrania.emojimaker.stickers.photoeditor.collagemaker.stickersview.view.StickerView;
import com.telrania.emojimaker.stickers.photoeditor.emoji.EmojiResources;
import com.telrania.emojimaker.stickers.photoeditor.emoji.InternetChecker;
import com.telrania.emojimaker.stickers.photoeditor.network.models.CategoriesResponse;
import com.telrania.emojimaker.stickers.photoeditor.previewing.MySmileysActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;

public class CollageMakerActivity extends AppCompatActivity implements CollageController.CollageCallback{

    private InterstitialAd saveAd;
    private Toolbar toolbar;
    private BottomNavigationView bottomNavigation;
    private RecyclerView collageList;
    private RecyclerView categoryList;
    private RecyclerView subCategoryList;
    private String[] myEmojiFiles;
    private FrameLayout stickerContainer;
    private ProgressDialog progressDialog;
    private LinearLayout stickersLayout;
    private CollageController controller;
    private InterstitialAd overlayAd;
    /**
     * All three widths stay zero until their views have been measured; the two list widths are
     * passed to the adapters for sizing.
     */
    private int screenWidth;
    private int categoryWidth;
    private int subCategoryWidth;
    private CategoriesResponse stickerCategory;
    private CategoriesResponse overlayCategory;
    /**
     * Holds either "overlays" or "stickers". It is static, so every instance shares it, and the
     * overlay ad listener reads whichever value is current when the ad closes.
     */
    public static String category="overlays";
    private int selectedCategoryId;
    private InternetChecker networkChecker;
    private FrameLayout saveArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag exists only from API 23 (M) onward.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_collage_maker);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        toolbar = findViewById(R.id.toolbar_stitch_emojis);
        setupToolbar();
        bottomNavigation = findViewById(R.id.bnv_categories);
        setupNavigation();
        collageList = findViewById(R.id.rv_collage);
        collageList.setLayoutManager(new GridLayoutManager(this, 4));
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user; only showProgress, which replaces it, or
        // hideProgress closes it.
        progressDialog.setCancelable(false);

        //Ad creation
        saveAd = new InterstitialAd(getApplicationContext());
        saveAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        saveAd.loadAd(new AdRequest.Builder().build());
        saveAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Another ad is requested straight away so the next save can show one, and then
                // the deferred save runs.
                saveAd.loadAd(new AdRequest.Builder().build());
                // The drawing cache is turned on only around the capture, and the bitmap handed to
                // the controller is created from it before the cache is turned off again.
                saveArea.setDrawingCacheEnabled(true);
                controller.saveCollage(Bitmap.createBitmap(saveArea.getDrawingCache()));
                saveArea.setDrawingCacheEnabled(false);
            }
        });

        overlayAd = new InterstitialAd(getApplicationContext());
        overlayAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        overlayAd.loadAd(new AdRequest.Builder().build());
        // The category load is deferred until the ad closes. It uses the selectedCategoryId stored by
        // loadOverlay and the current static category.
        overlayAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                overlayAd.loadAd(new AdRequest.Builder().build());
                controller.loadCategory(selectedCategoryId, category);
            }
        });



        categoryList = findViewById(R.id.rv_stickers_categories);
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        categoryList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Each list's listener records its width once and removes itself. Whichever
                // listener runs second finds both widths set and switches from the picker to the
                // collage grid, so the picker stays visible until both lists have been measured.
                categoryList.getViewTreeObserver().removeOnPreDrawListener(this);
                categoryWidth = categoryList.getMeasuredWidth();
                if (categoryWidth > 0 && subCategoryWidth > 0) {
                    stickersLayout.setVisibility(View.GONE);
                    collageList.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        subCategoryList = findViewById(R.id.rv_stickers_sub_categories);
        subCategoryList.setLayoutManager(new GridLayoutManager(this, 4));
        subCategoryList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                subCategoryList.getViewTreeObserver().removeOnPreDrawListener(this);
                subCategoryWidth = subCategoryList.getMeasuredWidth();
                if (categoryWidth > 0 && subCategoryWidth > 0) {
                    stickersLayout.setVisibility(View.GONE);
                    collageList.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        stickersLayout = findViewById(R.id.ll_stickers);
        stickerContainer = findViewById(R.id.fl_stickers);

        // The controller is created after the lists and the bottom navigation are bound, because
        // showMyEmojis reads bottomNavigation.
        controller = new CollageController(this,this);
        networkChecker=new InternetChecker(this);

        saveArea = findViewById(R.id.fl_save);
        saveArea.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                saveArea.getViewTreeObserver().removeOnPreDrawListener(this);
                // Make the save area square, using its measured width
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(saveArea.getMeasuredWidth(), saveArea.getMeasuredWidth());
                params.gravity= Gravity.CENTER;
                saveArea.setLayoutParams(params);
                return true;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_collage_maker, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the file scan and the save task, then detaches the adapters so the lists release
        // them before the activity goes away.
        if (controller != null) controller.cancelTasks();
        if (collageList != null) collageList.setAdapter(null);
        if (categoryList != null) categoryList.setAdapter(null);
        if (subCategoryList != null) subCategoryList.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // Every child of the container is cast to StickerView and taken out of editing, so no
            // sticker is in its editing state when the save area is captured.
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                ((StickerView) stickerContainer.getChildAt(i)).setEditing(false);
            }
                // When an ad is ready, the capture and save are deferred to saveAd's close
                // listener; otherwise the save area is captured right away.
                if(saveAd.isLoaded()){
                    saveAd.show();
                }else {
                    saveArea.setDrawingCacheEnabled(true);
                    controller.saveCollage(Bitmap.createBitmap(saveArea.getDrawingCache()));
                    saveArea.setDrawingCacheEnabled(false);
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the tapped category id so the overlay ad listener can load it after the ad closes.
     */
    private void loadOverlay(int categoryId){
        selectedCategoryId=categoryId;
        if(overlayAd.isLoaded()){
            overlayAd.show();
        }else {
            controller.loadCategory(selectedCategoryId,category);
        }

    }

    /**
     * The new sticker is added as the last child, so it is drawn above the others, and every
     * existing sticker leaves editing. Selecting a sticker turns editing on for that one only,
     * deleting it removes it, and the onTop callback does nothing.
     */
    private void addStickerView(Bitmap bmp) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bmp);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete(StickerView stickerView) {
                removeStickerView(stickerView);
            }

            @Override
            public void onSelect(StickerView stickerView) {
                selectStickerView(stickerView);
            }

            @Override
            public void onTop(StickerView stickerView) {
            }
        });
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            ((StickerView) stickerContainer.getChildAt(i)).setEditing(false);
        }
        stickerContainer.addView(stickerView);
    }

    /**
     * A null bitmap means the second value is used as a drawable resource for the container
     * background. A non-null bitmap is added as a new sticker instead.
     */
    private void applyBackground(Bitmap bitmap, int preset) {
        if (bitmap == null) {
            stickerContainer.setBackgroundResource(preset);
        } else {
            addStickerView(bitmap);
        }
    }

    @Override
    public void showItems(Object items) {
        showSubCategories(items);
    }

    @Override
    public void showProgress(String message) {
        // A dialog that is already showing is dismissed first, so a new message replaces the old
        // one instead of stacking.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void showMyEmojis(String[] files) {
        // Kept so the My Emojis tab can rebuild its grid later. It stays null until the file task
        // reports, and the grid is only replaced while that tab is the selected one.
        myEmojiFiles = files;
        if (bottomNavigation.getSelectedItemId() == R.id.nav_my_emojis)
            showBackgroundOptions(myEmojiFiles, EmojiResources.presetImages[0]);
    }

    @Override
    public void setOverlayCategory(CategoriesResponse category) {
        overlayCategory = category;
    }

    @Override
    public void openMySmileys() {
        startMySmileysActivity();
    }

    @Override
    public void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void setStickerCategory(CategoriesResponse category) {
        stickerCategory = category;
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Both Back and the toolbar's up arrow reach this dialog; Exit finishes the activity, and
        // Cancel only closes the dialog.
        builder.setTitle("Are you sure want to exit?");
        builder.setMessage("All of the changes will lost!")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, id) -> finishActivity(dialog, id))
                .setNegativeButton("Cancel", (dialog, id) -> dismissDialog(dialog, id));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void finishActivity(DialogInterface dialog, int id) {
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private void removeStickerView(StickerView stickerView) {
        stickerContainer.removeView(stickerView);
        // After a removal, the topmost remaining sticker (the last child) becomes the one being
        // edited; if the container is empty, nothing is selected.
        if (stickerContainer.getChildCount() > 0) {
            ((StickerView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1)).setEditing(true);
        }
    }

    private void selectStickerView(StickerView stickerView) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            ((StickerView) stickerContainer.getChildAt(i)).setEditing(false);
        }
        // This keeps at most one sticker in editing at a time.
        stickerView.setEditing(true);
    }

    private void showBackgroundOptions(String[] assets, int[] images) {
        // The adapter's second callback value reaches applyBackground as the preset resource.
        BackgroundAdapter adapter = new BackgroundAdapter(this, assets, screenWidth, images, (bitmap, index) -> applyBackground(bitmap, index));
        collageList.setAdapter(adapter);
    }

    /**
     * Text and Background show preset image grids with no files. My Emojis shows the saved files,
     * which are null until the scan reports. Overlays and Stickers first set the static category
     * and then open the picker, but only when the device is online and that category response has
     * already arrived; otherwise nothing is loaded. Every branch returns true, so the tapped item
     * always becomes the selected one.
     */
    private boolean handleNavigation(MenuItem item) {
        int id = item.getItemId();
        int[] images;
        switch (id) {
            case R.id.nav_text:
                stickersLayout.setVisibility(View.GONE);
                collageList.setVisibility(View.VISIBLE);
                images = EmojiResources.presetImages[2];
                break;
            case R.id.nav_background:
                stickersLayout.setVisibility(View.GONE);
                collageList.setVisibility(View.VISIBLE);
                images = EmojiResources.presetImages[1];
                break;
            case R.id.nav_my_emojis:
                stickersLayout.setVisibility(View.GONE);
                collageList.setVisibility(View.VISIBLE);
                images = EmojiResources.presetImages[0];
                showBackgroundOptions(myEmojiFiles, images);
                return true;
            case R.id.nav_overlays:
                stickersLayout.setVisibility(View.VISIBLE);
                collageList.setVisibility(View.GONE);
                category = "overlays";
                if(networkChecker.isConnected()) {
                    if(overlayCategory!=null){
                        showCategoryStickers();
                    }
                    return true;
                }else {
                    // When offline, the category list is given a white background and a snackbar
                    // asks the user to connect; the picker is still shown.
                    categoryList.setBackgroundColor(Color.WHITE);
                    showSnackbar("please enable internet for overlays...");
                    return true;
                }
            case R.id.nav_stickers:
                stickersLayout.setVisibility(View.VISIBLE);
                collageList.setVisibility(View.GONE);
                category = "stickers";
                if(networkChecker.isConnected()) {
                    if(stickerCategory!=null){
                        showCategoryStickers();
                    }
                    return true;
                }else {
                    categoryList.setBackgroundColor(Color.WHITE);
                    showSnackbar("please enable internet for stickers...");
                    return true;
                }
            default:
                return true;
        }
        // Only the Text and Background branches reach this line, so the grid gets presets only.
        showBackgroundOptions(null, images);
        return true;
    }

    private void showSubCategories(Object items) {
        // Each item tapped in the item grid is added to the collage as a new sticker.
        StickerItemAdapter adapter = new StickerItemAdapter(getLayoutInflater(),items, subCategoryWidth, bitmap -> addStickerView(bitmap));
        subCategoryList.setAdapter(adapter);
    }
    private void showSnackbar(String message) {
        Snackbar.make(findViewById(R.id.fl_root),
                message, Snackbar.LENGTH_SHORT)
                .show();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Emoji Maker");
        }
    }

    private void setupNavigation() {
        bottomNavigation.setOnNavigationItemSelectedListener(item -> handleNavigation(item));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void showCategoryStickers() {
        // Both modes use this adapter, and a tap in either goes through loadOverlay. The response
        // passed in matches the static category: stickerCategory for "stickers", otherwise
        // overlayCategory.
        StickerCategoryAdapter adapter = new StickerCategoryAdapter(this, category.equals("stickers")?stickerCategory:overlayCategory, categoryWidth, (categoryId) -> loadOverlay(categoryId));
        categoryList.setAdapter(adapter);
        // The first category loads immediately, so the response needs at least one category whose
        // id parses as an int.
        controller.loadCategory(Integer.parseInt((category.equals("stickers")?stickerCategory:overlayCategory).getCategories().get(0).getCategoryId()), category);

    }

    private void startMySmileysActivity() {
        Intent intent = new Intent(this, MySmileysActivity.class);
        intent.putExtra("android.intent.extra.IMAGE_TYPE", "My Emojis");
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause and resume lifecycle events on to the IronSource SDK.
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }
}
