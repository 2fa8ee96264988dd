/*
 * Exercises the collage maker screen on a fixed phone configuration 1080 px wide. It covers the
 * preset grid, the bottom tabs, adding stickers and backgrounds, deleting and dragging stickers,
 * saving, and loading sticker categories from the server. The helpers work together: open waits
 * for the preset grid's adapter, select switches tabs, tapItem scrolls a grid so the holder exists
 * before clicking it, and stickers returns the frame that added stickers go into. Touches are sent
 * straight to views as single-pointer MotionEvents whose down time and event time are the same.
 */
package com.telrania.emojimaker.stickers.photoeditor.collagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.ScreenTestBase;
import com.telrania.emojimaker.stickers.photoeditor.collagemaker.stickersview.view.StickerView;
import com.telrania.emojimaker.stickers.photoeditor.network.models.Sticker;
import com.telrania.emojimaker.stickers.photoeditor.previewing.MySmileysActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

// A 1080 px wide phone: the collage area is 1080 px square and stickers 500 px.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CollageMakerTest extends ScreenTestBase {

    private static CollageMakerActivity open() {
        // setup runs create, start, resume and visible, so the grids get laid out.
        CollageMakerActivity activity = Robolectric.buildActivity(CollageMakerActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_collage);
        // Taps need the adapter, so the test waits for it first; idleFor then lets the first
        // layout bind its holders.
        idleUntil(() -> grid.getAdapter() != null);
        idleFor(100);
        return activity;
    }

    private static void tapItem(CollageMakerActivity activity, int gridId, int position) {
        RecyclerView grid = activity.findViewById(gridId);
        // Scrolling first makes the holder at this position bound;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        grid.scrollToPosition(position);
        idleFor(100);
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        // Preset items are clicked through their inner image and sticker items through their
        // sub-category image; if the item has no such child, the item itself is clicked.
        View image = item.findViewById(gridId == R.id.rv_collage ? R.id.image_rv_collage : R.id.image_rv_stickers_sub_category);
        (image != null ? image : item).performClick();
    }

    private static void select(CollageMakerActivity activity, int tabId) {
        ((BottomNavigationView) activity.findViewById(R.id.bnv_categories)).setSelectedItemId(tabId);
        // Lets the tab switch update the grid before the next tap.
        idleFor(100);
    }

    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The return value tells whether the view consumed the event.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static FrameLayout stickers(CollageMakerActivity activity) {
        return activity.findViewById(R.id.fl_stickers);
    }

    @Test
    public void myEmojisGridAddsPresetsAndSavedEmojisAsStickers() {
        // Two saved emojis are written into the files folder before the screen opens, so the grid
        // can list them.
        File saved = new File(context().getFilesDir(), "My Emojis");
        writePng(new File(saved, "1.png"), Color.RED);
        writePng(new File(saved, "2.png"), Color.BLUE);
        CollageMakerActivity activity = open();

        assertEquals(9, ((RecyclerView) activity.findViewById(R.id.rv_collage)).getAdapter().getItemCount());
        // Position 8 is the last of the nine items. This tap and the one on position 0 each add
        // one sticker, giving two children.
        tapItem(activity, R.id.rv_collage, 8);
        tapItem(activity, R.id.rv_collage, 0);
        assertEquals(2, stickers(activity).getChildCount());
        // Child 1 is the sticker added by the later tap, on position 0.
        assertTrue(stickers(activity).getChildAt(1) instanceof StickerView);
    }

    /** Whether the view or one of its descendants shows the text on screen. */
    private static boolean showsWord(View view, CharSequence word) {
        // A TextView matches only when it and all its ancestors are visible (isShown), not merely
        // when it is present in the tree.
        if (view instanceof TextView) return view.isShown() && word.equals(((TextView) view).getText());
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsWord(((ViewGroup) view).getChildAt(i), word)) return true;
        }
        return false;
    }

    @Test
    public void everyBottomTabShowsItsWord() {
        CollageMakerActivity activity = open();
        BottomNavigationView tabs = activity.findViewById(R.id.bnv_categories);
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            MenuItem tab = tabs.getMenu().getItem(i);
            // The tab title is the failure message, so a failure names the tab whose label is
            // hidden.
            assertTrue(tab.getTitle().toString(), showsWord(tabs.findViewById(tab.getItemId()), tab.getTitle()));
        }
    }

    @Test
    public void backgroundPresetsFillTheBackgroundAndTextPresetsAddStickers() {
        CollageMakerActivity activity = open();
        select(activity, R.id.nav_background);
        tapItem(activity, R.id.rv_collage, 0);
        // A background preset sets a bitmap background on the sticker frame and adds no child.
        assertTrue(stickers(activity).getBackground() instanceof BitmapDrawable);
        assertEquals(0, stickers(activity).getChildCount());

        select(activity, R.id.nav_text);
        tapItem(activity, R.id.rv_collage, 0);
        // A text preset, unlike a background preset, adds a sticker view.
        assertEquals(1, stickers(activity).getChildCount());
    }

    @Test
    public void deletingAStickerHandsEditingToTheTopMostOneLeft() {
        CollageMakerActivity activity = open();
        tapItem(activity, R.id.rv_collage, 0);
        tapItem(activity, R.id.rv_collage, 1);
        idleFor(100);
        // Both 500 px stickers are centred in the 1080 px area: their delete control is at (290, 290).
        touch(stickers(activity), MotionEvent.ACTION_DOWN, 290, 290);
        // Each down on the shared delete control removes the sticker being edited, and editing
        // then passes to the one left, so the same point deletes both in turn.
        assertEquals(1, stickers(activity).getChildCount());
        touch(stickers(activity), MotionEvent.ACTION_DOWN, 290, 290);
        assertEquals(0, stickers(activity).getChildCount());
    }

    @Test
    public void draggingMovesASticker() {
        CollageMakerActivity activity = open();
        tapItem(activity, R.id.rv_collage, 0);
        idleFor(100);
        View sticker = stickers(activity).getChildAt(0);

        // The sticker is centred at (540, 540), so a down there lands on it and is consumed.
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 540, 540));
        // A 200 px move to the right, which shifts the centre to (740, 540).
        touch(sticker, MotionEvent.ACTION_MOVE, 740, 540);
        touch(sticker, MotionEvent.ACTION_UP, 740, 540);
        // The sticker is 500 px wide, so it spanned 290 to 790 and after the move spans 490 to
        // 990. x = 400 now falls outside it, so the event is not consumed.
        assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, 400, 540));
        // 980 lies inside the moved span, which shows the hit area moved with the sticker.
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 980, 540));
    }

    @Test
    public void doneSavesASquareCollageAndOpensMyEmojis() {
        CollageMakerActivity activity = open();
        tapItem(activity, R.id.rv_collage, 0);
        idleFor(100);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_stitch_emojis);
        // The menu item is passed straight to onOptionsItemSelected instead of clicking the
        // toolbar.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_done));

        // Waits for the next screen's intent; the saved file is then expected to be on disk.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MySmileysActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        File[] collages = new File(context().getFilesDir(), "My Collages").listFiles();
        assertEquals(1, collages.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(collages[0].getPath(), bounds);
        // The saved collage matches the 1080 px square collage area of this configuration.
        assertEquals(1080, bounds.outWidth);
        assertEquals(1080, bounds.outHeight);
    }

    @Test
    public void offlineTheStickersTabAsksForInternet() {
        goOffline();
        CollageMakerActivity activity = open();
        select(activity, R.id.nav_stickers);
        // The snackbar text is compared as a literal, not through a string resource.
        assertEquals("please enable internet for stickers...", snackbarText(activity));
    }

    @Test
    public void stickersTabListsTheServersCategoriesAndTheirStickers() {
        CollageMakerActivity activity = open();
        // The server's categories land in a private field; waiting on it keeps the tab from
        // opening before the data exists.
        idleUntil(() -> field(activity, "stickerCategory") != null);
        select(activity, R.id.nav_stickers);
        RecyclerView categories = activity.findViewById(R.id.rv_stickers_categories);
        RecyclerView items = activity.findViewById(R.id.rv_stickers_sub_categories);
        assertEquals(2, categories.getAdapter().getItemCount());
        idleUntil(() -> items.getAdapter() != null);
        RecyclerView.Adapter first = items.getAdapter();

        tapItem(activity, R.id.rv_stickers_categories, 1);
        // Tapping the second category replaces the sub-category adapter, so the wait is for a new
        // adapter instance rather than for a changed count.
        idleUntil(() -> items.getAdapter() != first);
        // Reads the adapter's private list to check, by image name, the first sticker of the
        // second category.
        List<Sticker> stickers = (List<Sticker>) field(items.getAdapter(), "stickers");
        assertEquals("sticker_3.png", stickers.get(0).getImage());

        tapItem(activity, R.id.rv_stickers_sub_categories, 0);
        // The added sticker's image loads through Picasso, and awaitImages steps through Picasso's
        // batched delivery.
        awaitImages(() -> stickers(activity).getChildCount() == 1);
    }
}
