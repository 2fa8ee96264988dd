/*
 * Runs an emoji editor screen in which a square frame stacks one ImageView per category tab. Child
 * 0 is the base face or shape, and later children draw on top of it. Page changes go to
 * selectSticker, which moves the drag listener and slides an action panel in or out; panel buttons
 * flip, delete or restack the selected image. slotOrder maps each category to its child view, and
 * the tag strings "Y" and "N" mark which children hold an image, so every load, swap and clear
 * keeps both in step. Public static fields shared with the tab adapter carry the current choices,
 * and onDestroy restores their defaults. Saving captures the frame's drawing cache through the
 * loader, sometimes after an interstitial ad, and a local save broadcast makes onResume reload the
 * saved paths.
 */
package com.telrania.emojimaker.stickers.photoeditor.emojicreator;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.emoji.EmojiResources;
import com.telrania.emojimaker.stickers.photoeditor.emojicreator.adapter.EmojiTabsAdapter;
import com.telrania.emojimaker.stickers.photoeditor.emojicreator.utils.DragTouchListener;
import com.telrania.emojimaker.stickers.photoeditor.previewing.MySmileysActivity;
import com.telrania.emojimaker.stickers.photoeditor.smileycreator.CreateSmileysActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.squareup.picasso.Picasso;

public class EmojiCreatorActivity extends AppCompatActivity implements
        EmojiLoader.Callback, EmojiCreatorView {

    /**
     * Drawable id of the current base image; the first autoplay step and both reset paths set it,
     * and onDestroy puts it back to this default.
     */
    public static int currentStickerRes = R.drawable.image_emoji_smileys_and_people_019;
    /**
     * True while the first tab shows smileys instead of shapes; onStickerAction toggles it and
     * onDestroy clears it.
     */
    public static boolean smileysTabSelected = false;

    private EmojiLoader presenter;
    private Toolbar toolbar;

    private int primaryTextColor;
    private int secondaryTextColor;
    private int screenWidth;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EmojiTabsAdapter categoryAdapter;

    /**
     * Action panel. A translationX of 0 means it is shown, and a translationX equal to its width
     * means it is slid off to the right; every show and hide check relies on these two values.
     */
    private LinearLayout actionLayout;

    /**
     * Holds one ImageView child per category. FrameLayout draws later children above earlier ones,
     * so the child index is the stacking order, and child 0 is the base that is never given a drag
     * listener.
     */
    private FrameLayout stickerFrame;
    /**
     * Side of the square frame in pixels, measured in the first pre-draw pass; the children and
     * the Picasso resizes use it, so it is 0 until that pass.
     */
    private int stickerSize;
    /**
     * Chosen item id per category, with 13 entries; -1 means nothing is chosen, and entry 0 (the
     * base) defaults to 0.
     */
    public static final int stickerIds[] =
            new int[]{0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Saved smiley paths as last delivered to setSavedPaths; null until a non-empty array arrives.
     */
    private String[] savedPaths;
    /**
     * Maps a category index to the child of stickerFrame that shows it. It starts as the identity
     * and swapSticker permutes it; for example, moving category 3 to the front from the identity
     * makes slotOrder[3] 4 and slotOrder[4] 3.
     */
    private final int[] slotOrder = new int[EmojiResources.tabIcons.length];

    /**
     * Holds a category index, not a child index; callers turn it into a child with
     * slotOrder[selectedSlot].
     */
    private int selectedSlot;
    /**
     * These park stickerIds[0] for the mode not currently shown, so switching between shapes and
     * smileys brings back each mode's own choice.
     */
    private int savedShapeId = 0;
    private int savedSmileyId = 0;

    /**
     * Set from the "Don't ask again" checkboxes; when true, the matching menu action runs without
     * its dialog.
     */
    private boolean skipResetConfirm;
    private boolean skipRandomConfirm;

    /**
     * Row of EmojiResources.compositions to play next in a random fill, and the position inside
     * that row.
     */
    private int categoryIndex;
    private int emojiIndex;
    private Handler handler;
    /**
     * One autoplay step, kept in a field so the same instance can be removed from the handler.
     */
    private Runnable stepRunnable = this::playNextSticker;

    /**
     * Set when a save broadcast arrives. onResume then reloads the paths, and setSavedPaths puts
     * the newest saved image on the base and clears the flag.
     */
    private boolean stickerSaved;

    private ProgressDialog progressDialog;

    private final BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stickerSaved = true;
        }
    };

    /**
     * doneAd comes before saving and stickerAd comes before opening CreateSmileysActivity; each
     * reloads itself when it is closed.
     */
    private InterstitialAd doneAd, stickerAd;

    /**
     * Animates the panel over 300 ms; pass 0 to show it or its width to hide it.
     */
    private void slideActionLayout(float translationX) {
        actionLayout.animate().translationX(translationX).setDuration(300).start();
    }

    /**
     * Posts the selection 100 ms later on a new Handler, so it runs after the current call has
     * finished, including the adapter refresh that callers trigger just before.
     */
    private void selectTabDelayed(int position) {
        new Handler().postDelayed(() -> selectTab(position), 100);
    }

    /**
     * Shows an image in the child mapped to category index. A file path in uri takes precedence;
     * otherwise a non-zero resId is loaded, and Picasso resizes both to the frame size. The child
     * is tagged "Y" in either case. Interactive loads above the base (slot > 0) attach a drag
     * listener and slide a hidden panel in; autoplay loads skip both steps.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void loadSticker(int resId, int index, String uri, boolean autoplay) {
        int slot = slotOrder[index];
        ImageView sticker = (ImageView) stickerFrame.getChildAt(slot);

        if(uri != null) {
            Picasso.get().load("file://" + uri).
                    resize(stickerSize, stickerSize).into(sticker);
        } else if(resId != 0) {
            Picasso.get().load(resId).
                    resize(stickerSize, stickerSize).into(sticker);
        }

        sticker.setTag("Y");
        if(slot > 0 && !autoplay) {
            sticker.setOnTouchListener(new DragTouchListener(null));
        }
        if(slot > 0 && actionLayout.getTranslationX() > 0 && !autoplay) {
            slideActionLayout(0);
        }
    }

    /**
     * The two views keep their places in the frame. Their position, scale, flip and bitmap are
     * exchanged instead, and slotOrder is updated so the category follows its image. Callers
     * keep secondSlot inside 1..length-1.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void swapSticker(int index, boolean front) {
        int firstSlot = slotOrder[index];
        int secondSlot;
        if(front) {
            secondSlot = firstSlot + 1;
        } else {
            secondSlot = firstSlot - 1;
        }
        ImageView firstSticker = (ImageView) stickerFrame.getChildAt(firstSlot);
        ImageView secondSticker = (ImageView) stickerFrame.getChildAt(secondSlot);

        swapViewProperties(firstSticker, secondSticker);
        swapBitmaps(firstSticker, secondSticker);

        // Finds which category currently owns child secondSlot, so the two mapping entries can
        // trade values.
        int secondIndex = 0;
        for(int i = 0; i < slotOrder.length; i++) {
            if(slotOrder[i] == secondSlot) {
                secondIndex = i;
                break;
            }
        }
        // slotOrder is only ever set to the identity or changed by this trade, so it stays a
        // permutation of child indexes; the loop above therefore always finds an owner for
        // secondSlot.
        slotOrder[index] = secondSlot;
        slotOrder[secondIndex] = firstSlot;

        // The selected category now lives in secondSlot, so the drag listener moves with it;
        // secondSlot is at least 1 because callers keep the base out of swaps.
        firstSticker.setOnTouchListener(null);
        secondSticker.setOnTouchListener(new DragTouchListener(null));
    }

    /**
     * Creates the handler lazily on first use, which is why randomizeStickers and onDestroy check
     * it for null before removing callbacks.
     */
    private void scheduleAutoPlay(long delayTime) {
        if(handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(stepRunnable, delayTime);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void setSkipResetConfirm(DialogInterface dialogInterface, int i, boolean selected) {
        skipResetConfirm = selected;
    }

    /**
     * Reads a bitmap only from children tagged "Y", by casting their drawable to BitmapDrawable,
     * then crosses the two over. An empty side leaves the other child empty and tagged "N", so
     * tags keep matching images after the swap.
     */
    private void swapBitmaps(ImageView firstSticker, ImageView secondSticker) {
        Bitmap firstBitmap = null;
        if(firstSticker.getTag() == "Y") {
            firstBitmap = ((BitmapDrawable)firstSticker.getDrawable()).getBitmap();
        }
        Bitmap secondBitmap = null;
        if(secondSticker.getTag() == "Y") {
            secondBitmap = ((BitmapDrawable)secondSticker.getDrawable()).getBitmap();
        }
        String tag;
        if(secondBitmap != null) {
            firstSticker.setImageBitmap(secondBitmap);
            tag = "Y";
        } else {
            firstSticker.setImageBitmap(null);
            tag = "N";
        }
        firstSticker.setTag(tag);
        if(firstBitmap != null) {
            secondSticker.setImageBitmap(firstBitmap);
            tag = "Y";
        } else {
            secondSticker.setImageBitmap(null);
            tag = "N";
        }
        secondSticker.setTag(tag);
    }

    private static void closeDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * A child counts as placed when its tag is "Y", as set by loadSticker or swapBitmaps.
     */
    private boolean isStickerPlaced(int slot) {
        ImageView sticker = (ImageView) stickerFrame.getChildAt(slot);
        return sticker.getTag() == "Y";
    }

    /**
     * Rebuilds the tab pages from the static arrays, applies tabIcons again because tabIcons[0]
     * changes with the mode, and then reselects the given tab after the delay.
     */
    private void refreshStickers(int tab) {
        categoryAdapter.notifyDataSetChanged();
        updateTabIcons();
        selectTabDelayed(tab);
    }

    private void applyRandom(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        randomizeStickers();
    }

    private void selectTab(int position) {
        if(tabLayout.getTabAt(position) != null) {
            tabLayout.getTabAt(position).select();
        }
    }

    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    private void exitActivity(DialogInterface dialogInterface, int i) {
        finish();
    }

    /**
     * Runs on every page change. The child-count check skips calls that arrive before the first
     * pre-draw pass has filled the frame. It moves the drag listener from the previous selection
     * to this one (only for a placed image above the base) and records the index. It then hides
     * the panel for the base or an empty slot and shows it for a placed image. The early returns
     * leave the panel alone when it is already in the wanted state, so the animation is not
     * restarted.
     */
    private void selectSticker(int index) {
        if(index >= 0 && stickerFrame.getChildCount() == EmojiResources.tabIcons.length) {
            int slot = slotOrder[index];

            ImageView oldSelected = (ImageView) stickerFrame.getChildAt(slotOrder[selectedSlot]);
            oldSelected.setOnTouchListener(null);

            ImageView currentSelected = (ImageView) stickerFrame.getChildAt(slot);
            if(slot > 0 && currentSelected.getTag() == "Y") {
                currentSelected.setOnTouchListener(new DragTouchListener(null));
            }

            selectedSlot = index;

            // x stays 0 (show) only for a placed image above the base while the panel is hidden.
            float x = 0;
            if(slot == 0) {
                if(actionLayout.getTranslationX() == 0) {
                    x = actionLayout.getWidth();
                } else {
                    return;
                }
            } else {
                if(isStickerPlaced(slot)) {
                    if(!(actionLayout.getTranslationX() > 0)) {
                        return;
                    }
                } else {
                    if(actionLayout.getTranslationX() == 0) {
                        x = actionLayout.getWidth();
                    } else {
                        return;
                    }
                }
            }
            slideActionLayout(x);
        }
    }

    /**
     * Dialog path of the reset; the menu runs the same steps directly when the dialog is skipped.
     * clearStickers sets stickerIds[0] to -1, so it is set back to 0 before the refresh, and then
     * the default base image is loaded again.
     */
    private void resetStickers(DialogInterface dialogInterface, int i) {

        dialogInterface.dismiss();

        clearStickers();

        currentStickerRes = R.drawable.image_emoji_smileys_and_people_019;
        stickerIds[0] = 0;
        refreshStickers(0);

        loadSticker(R.drawable.image_emoji_smileys_and_people_019, 0, null,false);
    }

    private void setSkipRandomConfirm(DialogInterface dialogInterface, int i, boolean selected) {
        skipRandomConfirm = selected;
    }

    private void setupToolbar() {

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Emoji Creator");
        }
    }

    /**
     * Stops any fill in progress, empties the frame and plays a row of compositions from its first
     * element. categoryIndex stays where the last completed fill left it, so each call moves to
     * the next row and wraps to 0 after the last; with 3 rows, calls play rows 0, 1, 2 and then 0
     * again. An interrupted fill replays the same row because only emojiIndex is reset.
     */
    private void randomizeStickers() {

        if(handler != null) {
            handler.removeCallbacks(stepRunnable);
        }

        clearStickers();

        if(categoryIndex == EmojiResources.compositions.length) {
            categoryIndex = 0;
            emojiIndex = 0;
        }
        if(emojiIndex != 0) {
            emojiIndex = 0;
        }
        selectTabDelayed(0);

        // A zero delay posts the first step to run after the current message instead of running it
        // inline.
        scheduleAutoPlay(0);
    }

    /**
     * Empties every child, resets its tag, restores the identity mapping and sets every stickerIds
     * entry the loop reaches to -1, including entry 0, which callers set again. Translation, scale
     * and flip are reset because drags and swaps leave them on the views. The selection returns to
     * category 0 and the panel hides.
     */
    private void clearStickers() {
        for (int i = 0; i < slotOrder.length; i++) {
            ImageView sticker = (ImageView) stickerFrame.getChildAt(i);
            sticker.setImageBitmap(null);
            sticker.setTag("N");

            slotOrder[i] = i;
            stickerIds[i] = -1;

            sticker.setScaleX(1.0f);
            sticker.setScaleY(1.0f);
            sticker.setTranslationX(0.0f);
            sticker.setTranslationY(0.0f);
            sticker.setRotationY(0.0f);

        }
        selectedSlot = slotOrder[0];
        if (actionLayout.getTranslationX() == 0) {
            slideActionLayout(actionLayout.getWidth());
        }
    }

    /**
     * One autoplay step. Row categoryIndex of compositions holds resource ids in [0] and category
     * indexes in [1], read side by side at emojiIndex. On the first element, that resource becomes
     * currentStickerRes and the tabs refresh. The step reschedules itself every 150 ms until the
     * row ends; a row of 4 elements loads at 0, 150, 300 and 450 ms.
     */
    private void playNextSticker() {
        if(emojiIndex == 0) {
            currentStickerRes = EmojiResources.compositions[categoryIndex][0][emojiIndex];
            categoryAdapter.notifyDataSetChanged();
            updateTabIcons();
        }
        loadSticker(EmojiResources.compositions[categoryIndex][0][emojiIndex],
                EmojiResources.compositions[categoryIndex][1][emojiIndex], null, true);

        emojiIndex++;

        // At the end of the row, categoryIndex moves to the next row and no further step is
        // posted.
        if(emojiIndex == EmojiResources.compositions[categoryIndex][0].length) {
            categoryIndex++;
            emojiIndex = 0;
        } else {
            scheduleAutoPlay(150);
        }
    }

    private void setupViewPager() {
        // The adapter takes screenWidth, so this runs after onCreate has measured it.
        categoryAdapter = new EmojiTabsAdapter(getSupportFragmentManager(), screenWidth);
        viewPager.setAdapter(categoryAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                           int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page position is used directly as the category index.
                selectSticker(position);
            }

        });
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.tab_bg_category);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(
                ContextCompat.getColor(this, R.color.colorPrimary));

        tabLayout.setTabIndicatorFullWidth(true);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(secondaryTextColor, primaryTextColor);
        // A NullPointerException while applying icons is logged, not thrown out of onCreate.
        try {
            updateTabIcons();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void updateTabIcons() {
        for (int i = 0; i < EmojiResources.tabIcons.length; i++) {
            if (tabLayout.getTabAt(i) != null) {
                try {
                    tabLayout.getTabAt(i).setIcon(EmojiResources.tabIcons[i]);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Waits for the frame's first pre-draw pass so its measured width is known. It then makes the
     * frame square at that width, creates the children at the same size and loads the default base
     * image into category 0.
     */
    private void setupStickerLayout() {
        stickerFrame.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    public boolean onPreDraw() {
                        // Removed first, so this runs only once.
                        stickerFrame.getViewTreeObserver().removeOnPreDrawListener(this);
                        stickerSize = stickerFrame.getMeasuredWidth();

                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(
                                        stickerFrame.getMeasuredWidth(),
                                        stickerFrame.getMeasuredWidth());
                        params.gravity = Gravity.CENTER;
                        stickerFrame.setLayoutParams(params);

                        fillStickerViews();
                        loadSticker(R.drawable.image_emoji_smileys_and_people_019,
                                0, null,false);
                        // Returning true lets the current draw go on.
                        return true;
                    }
                });
    }

    private void fillStickerViews() {
        // Adds children until there is one per category, so a repeated call adds nothing; each
        // child starts empty, tagged "N", centered and square at stickerSize.
        while(stickerFrame.getChildCount() < EmojiResources.tabIcons.length) {
            ImageView imageView = new ImageView(this);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(stickerSize, stickerSize);
            params.gravity = Gravity.CENTER;
            stickerFrame.addView(imageView, params);
            imageView.setTag("N");
        }
    }

    private void launchMySmileys() {
        Intent intent = new Intent(EmojiCreatorActivity.this,
                MySmileysActivity.class);
        intent.putExtra("android.intent.extra.IMAGE_TYPE", "My Emojis");
        startActivity(intent);
    }

    private void showRandomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_random_emojis_title));
        // Ticking the box sets skipRandomConfirm at once, even if the dialog is then cancelled.
        builder.setMultiChoiceItems(new String[] {"Don't ask again"}, null, (di, i, selected) -> setSkipRandomConfirm(di, i, selected));
        builder.setPositiveButton("Apply", (di, i) -> applyRandom(di, i));
        builder.setNegativeButton("Cancel", (di, i) -> closeDialog(di, i));
        builder.create().show();
    }

    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_reset_title));
        builder.setMultiChoiceItems(new String[] {"Don't ask again"}, null,
                (dialogInterface, i, selected) -> setSkipResetConfirm(dialogInterface, i, selected));
        builder.setPositiveButton("Reset", (di, i) -> resetStickers(di, i));
        builder.setNegativeButton("Cancel", (di, i) -> dismissDialog(di, i));
        builder.create().show();
    }

    /**
     * Records the chosen id before loading, so the refreshed adapter sees it, then reselects the
     * same tab.
     */
    @Override
    public void showSticker(int resId, int index, String uri, int id) {
        stickerIds[index] = id;
        loadSticker(resId, index, uri,false);
        refreshStickers(index);
    }

    @Override
    public void showProgress(String msg) {
        // Dismissing first lets one dialog be reused for each new message.
        if(progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Ignores null or empty input, so savedPaths keeps its last non-empty value.
     */
    @Override
    public void setSavedPaths(String[] smileys) {
        if (smileys != null && smileys.length > 0) {
            savedPaths = smileys;
            if(stickerSaved) {
                stickerSaved = false;
                // The base id becomes the number of saved smileys, and the newest path (the last
                // in the array) is loaded into category 0.
                stickerIds[0] = savedPaths.length;
                loadSticker(0, 0, savedPaths[savedPaths.length-1], false);
            }
            // Guarded because onCreate asks for the paths before setupViewPager creates the
            // adapter.
            if(categoryAdapter != null) {
                refreshStickers(0);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public String[] getSavedPaths() {
        return savedPaths;
    }

    /**
     * Both branches end in CreateSmileysActivity: directly when no ad is loaded, or through
     * stickerAd's onAdClosed when one is loaded.
     */
    @Override
    public void showInterstitialAd() {
        if (stickerAd.isLoaded()) {
            stickerAd.show();
        } else {
            startActivity(new Intent(EmojiCreatorActivity.this,
                    CreateSmileysActivity.class));
        }
    }

    @Override
    public void openMySmileys() {
        launchMySmileys();
    }

    @Override
    public void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back and toolbar up both lead here; the dialog cannot be dismissed by tapping outside,
        // and only Exit finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure want to exit?");
        builder.setMessage("All of the changes will lost!")
                .setCancelable(false)
                .setPositiveButton("Exit", (di, i) -> exitActivity(di, i))
                .setNegativeButton("Cancel", (di, i) -> cancelDialog(di, i));
        builder.create().show();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onStickerAction(View view) {

        switch(view.getId()) {
            case R.id.image_emoji_smileys:
                // Switching modes writes to static arrays that the tab adapter reads.
                // stickerIds[0] is parked in savedShapeId or savedSmileyId, so each mode gets back
                // its own base choice. A tap on the mode already shown changes nothing.
                if (smileysTabSelected) break;
                smileysTabSelected = true;
                EmojiTabsAdapter.tabTitles[0] = "Smileys";
                EmojiResources.tabIcons[0] = R.drawable.tab_icon_smileys;
                EmojiResources.partImages[0] = EmojiResources.addPersonIcons;
                currentStickerRes = R.drawable.image_emoji_smileys_and_people_019;
                savedShapeId = stickerIds[0];
                stickerIds[0] = savedSmileyId;
                refreshStickers(0);
                ((ImageView)findViewById(R.id.image_emoji_smileys)).
                        setImageResource(R.drawable.ic_tab_state_none_smiley);
                ((ImageView)findViewById(R.id.image_emoji_shape)).
                        setImageResource(R.drawable.ic_tab_state_pressed_shapes);
                break;
            case R.id.image_emoji_shape:
                if (!smileysTabSelected) break;
                smileysTabSelected = false;
                EmojiTabsAdapter.tabTitles[0] = "Shapes";
                EmojiResources.tabIcons[0] = R.drawable.tab_icon_shapes;
                EmojiResources.partImages[0] = EmojiResources.shapeIcons;
                savedSmileyId = stickerIds[0];
                stickerIds[0] = savedShapeId;
                refreshStickers(0);
                ((ImageView)findViewById(R.id.image_emoji_smileys)).
                        setImageResource(R.drawable.ic_tab_state_pressed_smileys);
                ((ImageView)findViewById(R.id.image_emoji_shape)).
                        setImageResource(R.drawable.ic_tab_state_none_shapes);
                break;
            case R.id.image_sticker_action_flip:
                ImageView stickerAction = (ImageView) stickerFrame.getChildAt(slotOrder[selectedSlot]);
                // Each tap adds 180 degrees about Y, which mirrors the image; a second tap shows
                // it the original way again.
                stickerAction.setRotationY(stickerAction.getRotationY() + 180.0f);
                break;
            case R.id.image_sticker_action_delete:
                ImageView sticker = (ImageView) stickerFrame.getChildAt(slotOrder[selectedSlot]);
                sticker.setImageBitmap(null);
                sticker.setTag("N");
                sticker.setOnTouchListener(null);
                // stickerIds is indexed by category, so selectedSlot is used directly here, unlike
                // the child lookup above.
                stickerIds[selectedSlot] = -1;
                refreshStickers(selectedSlot);
                if (actionLayout.getTranslationX() == 0) {
                    slideActionLayout(actionLayout.getWidth());
                }
                break;
            case R.id.image_sticker_action_to_back:
                // The floor of child 1 keeps restacking from swapping with the base at child 0.
                if(slotOrder[selectedSlot] > 1) {
                    swapSticker(selectedSlot, false);
                }
                break;
            case R.id.image_sticker_action_to_front:
                // The ceiling keeps secondSlot within the last child.
                if(slotOrder[selectedSlot] < slotOrder.length - 1) {
                    swapSticker(selectedSlot, true);
                }
                break;
        }
    }

    /**
     * Swaps position, scale and Y rotation between two children; getX and setX include
     * translation, so dragged offsets travel with the image.
     */
    private void swapViewProperties(ImageView view1, ImageView view2) {
        float x = view1.getX();
        float y = view1.getY();

        float scaleX = view1.getScaleX();
        float scaleY = view1.getScaleY();

        view1.setX(view2.getX());
        view1.setY(view2.getY());

        view1.setScaleX(view2.getScaleX());
        view1.setScaleY(view2.getScaleY());

        view2.setX(x);
        view2.setY(y);

        view2.setScaleX(scaleX);
        view2.setScaleY(scaleY);

        float rotationY = view1.getRotationY();
        view1.setRotationY(view2.getRotationY());
        view2.setRotationY(rotationY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The light status bar flag exists from API level M.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_emojo_creator);

        // Registered here and unregistered in onDestroy; a save broadcast only sets stickerSaved.
        LocalBroadcastManager.getInstance(this).registerReceiver(saveReceiver,
                new IntentFilter("android.intent.action.SMILEY_SAVED"));

        presenter = new EmojiLoader(this, this);
        // Asks for the saved paths before the views are set up; setSavedPaths guards its adapter
        // refresh for this case.
        presenter.loadSavedPaths();

        progressDialog = new ProgressDialog(this);

        primaryTextColor = ContextCompat.getColor(this,
                R.color.colorPrimaryText);
        secondaryTextColor = ContextCompat.getColor(this,
                R.color.colorSecondaryText);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        toolbar = findViewById(R.id.toolbar_emoji_editor);
        setupToolbar();



        actionLayout = findViewById(R.id.ll_sticker_action);
        // Starts the panel hidden by moving it right by its measured width on the first pre-draw
        // pass.
        actionLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    public boolean onPreDraw() {
                        actionLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        actionLayout.setTranslationX(actionLayout.getMeasuredWidth());
                        return true;
                    }
                });

        // Identity mapping: each category starts on the child with its own index.
        for (int i = 0; i < slotOrder.length; i++) {
            slotOrder[i] = i;
        }

        selectedSlot = slotOrder[0];

        viewPager = findViewById(R.id.viewpager);
        setupViewPager();
        setupTabs();

        stickerFrame = findViewById(R.id.fl_emoji_stickers);
        setupStickerLayout();

        doneAd = new InterstitialAd(getApplicationContext());
        doneAd.setAdUnitId(getResources().getString(R.string.ad_mob_done_full));
        doneAd.loadAd(new AdRequest.Builder().build());

        doneAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Save the image
                doneAd.loadAd(new AdRequest.Builder().build());
                // The frame is captured from its drawing cache while caching is on, and caching is
                // turned off after the capture.
                stickerFrame.setDrawingCacheEnabled(true);
                presenter.saveSticker
                        (Bitmap.createBitmap(stickerFrame.getDrawingCache()));
                stickerFrame.setDrawingCacheEnabled(false);
            }
        });

        stickerAd = new InterstitialAd(getApplicationContext());
        stickerAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        stickerAd.loadAd(new AdRequest.Builder().build());

        stickerAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                stickerAd.loadAd(new AdRequest.Builder().build());
                startActivity(new Intent(EmojiCreatorActivity.this,
                        CreateSmileysActivity.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_emoji_creator, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The static fields outlive this activity, so they go back to their defaults: shapes mode,
        // the default base, and -1 ids except 0 for the base.
        currentStickerRes = R.drawable.image_emoji_smileys_and_people_019;
        smileysTabSelected = false;
        for (int i = 0; i < stickerIds.length; i++) {
            stickerIds[i] = -1;
        }
        stickerIds[0] = 0;
        EmojiTabsAdapter.tabTitles[0] = "Shapes";
        EmojiResources.tabIcons[0] = R.drawable.tab_icon_shapes;
        EmojiResources.partImages[0] = EmojiResources.shapeIcons;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(saveReceiver);
        // Removes any pending autoplay step so none runs after destruction.
        if(handler != null) {
            handler.removeCallbacks(stepRunnable);
        }
        if(presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_done:
                // Saves after the ad closes when one is loaded, otherwise saves at once the same
                // way.
                if(doneAd.isLoaded()) {
                    doneAd.show();
                } else {
                    stickerFrame.setDrawingCacheEnabled(true);
                    presenter.saveSticker
                            (Bitmap.createBitmap(stickerFrame.getDrawingCache()));
                    stickerFrame.setDrawingCacheEnabled(false);
                }
                return true;
            case R.id.action_reset:
                // Same steps as resetStickers, without the dialog.
                if(skipResetConfirm) {
                    clearStickers();
                    currentStickerRes = R.drawable.image_emoji_smileys_and_people_019;
                    stickerIds[0] = 0;
                    refreshStickers(0);
                    loadSticker(R.drawable.image_emoji_smileys_and_people_019,
                            0, null,false);
                } else {
                    showResetDialog();
                }
                return true;
            case R.id.action_random_emojis:
                if(skipRandomConfirm) {
                    randomizeStickers();
                } else {
                    showRandomDialog();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // Reloads only after a save broadcast, and the flag is cleared once setSavedPaths has
        // loaded the newest image.
        if(stickerSaved) {
            presenter.loadSavedPaths();
        }
    }

}
