/*
 * Drives the emoji creator, a stack of image layers in fl_emoji_stickers with one layer per
 * category tab. Placed layers carry the tag "Y" and empty layers "N". slotOrder maps a category to
 * the layer child that currently draws it, so reordering moves bitmaps and rotations between
 * children while each category keeps its part. stickerIds and currentStickerRes are static fields
 * on the activity, and the tests read them after each action. open runs before every test and
 * waits for the base face on layer 0; close tears the activity down. The helpers wait on Picasso
 * batches and delayed steps with awaitImages and idleFor.
 */
package com.telrania.emojimaker.stickers.photoeditor.emojicreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.ScreenTestBase;
import com.telrania.emojimaker.stickers.photoeditor.emoji.EmojiResources;
import com.telrania.emojimaker.stickers.photoeditor.previewing.MySmileysActivity;
import com.telrania.emojimaker.stickers.photoeditor.smileycreator.CreateSmileysActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@Config(qualifiers = "w360dp-h800dp")
public class EmojiCreatorTest extends ScreenTestBase {
    /**
     * One layer per category tab; the tag strings and the id arrays are sized by this count.
     */
    private static final int LAYERS = EmojiResources.tabIcons.length;

    private ActivityController<EmojiCreatorActivity> controller;
    private EmojiCreatorActivity activity;

    @Before
    public void open() {
        // Built before each test, so each test gets its own controller, which close tears down.
        controller = Robolectric.buildActivity(EmojiCreatorActivity.class).setup();
        activity = controller.get();
        // The base face loads through Picasso; tests begin only once layer 0 shows its bitmap.
        awaitImages(() -> bitmap(0) != null);
        idleFor(500);
    }

    @After
    public void close() {
        // Takes the activity through pause, stop and destroy before the next test builds a new
        // one.
        controller.pause().stop().destroy();
    }

    private ImageView layer(int child) {
        // Children are indexed by their position in the stack, not by category; slotOrder converts
        // one to the other.
        return (ImageView) ((FrameLayout) activity.findViewById(R.id.fl_emoji_stickers)).getChildAt(child);
    }

    private Bitmap bitmap(int child) {
        ImageView layer = layer(child);
        // Null when the layer is missing or holds no bitmap yet, which the await conditions poll
        // for.
        return layer != null && layer.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) layer.getDrawable()).getBitmap() : null;
    }

    private int[] slotOrder() {
        return (int[]) field(activity, "slotOrder");
    }

    /** Shows the tab of the category, which selects its layer, and returns its grid. */
    private RecyclerView page(int category) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(category);
        // The page switch and the fragment's view creation need time before the page can be found.
        idleFor(500);
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their category argument because the fragment manager also holds
            // neighbouring pages; a page with no view is not created yet.
            if (page.getArguments().getInt("category") == category && page.getView() != null) {
                return (RecyclerView) page.getView();
            }
        }
        throw new AssertionError("no page " + category);
    }

    private void pick(int category, int position) {
        page(category).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Waits on the child that this category currently maps to, which is not necessarily child
        // number category.
        awaitImages(() -> bitmap(slotOrder()[category]) != null);
        idleFor(500);
    }

    private void act(int id) {
        activity.findViewById(id).performClick();
        // Every action is followed by 500 ms so that animations and delayed steps settle.
        idleFor(500);
    }

    private void menu(int id) {
        idleFor(100);
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar_emoji_editor)).getMenu().findItem(id));
    }

    private static void confirm(boolean dontAskAgain) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the first list row, the don't-ask-again choice, before confirming.
        if (dontAskAgain) dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    /** Which layers hold a sticker, waiting for every placed one to get its bitmap. */
    private String placed() {
        awaitImages(() -> {
            // Waits until every layer tagged Y has its bitmap, so the returned tags describe
            // finished loads.
            for (int c = 0; c < LAYERS; c++) if ("Y".equals(layer(c).getTag()) && bitmap(c) == null) return false;
            return true;
        });
        StringBuilder tags = new StringBuilder();
        for (int c = 0; c < LAYERS; c++) tags.append(layer(c).getTag());
        return tags.toString();
    }

    private static String tagsOf(int... categories) {
        char[] tags = new char[LAYERS];
        Arrays.fill(tags, 'N');
        // Each listed category becomes Y at its own index; tagsOf(0, 3) gives Y, N, N, Y and then
        // N for the rest.
        for (int c : categories) tags[c] = 'Y';
        return new String(tags);
    }

    private float actionBarX() {
        // The bar is translated off position when nothing is selected and sits at 0 when a part is
        // selected.
        return activity.findViewById(R.id.ll_sticker_action).getTranslationX();
    }

    @Test
    public void pickingAPartPlacesItOnItsLayerAndMarksItSelected() {
        assertFalse(actionBarX() == 0);
        pick(3, 2);

        // Position 2 in category 3's grid is recorded as that category's sticker id.
        assertEquals(2, EmojiCreatorActivity.stickerIds[3]);
        assertEquals(tagsOf(0, 3), placed());
        // Zero translation means the action bar has slid in for the new selection.
        assertEquals(0, actionBarX(), 0);
        RecyclerView grid = page(3);
        for (int p = 0; p < 5; p++) {
            // Only the chosen item has a background, which is the selection mark; the other four
            // have none.
            assertEquals("item " + p, p == 2, grid.findViewHolderForAdapterPosition(p).itemView.getBackground() != null);
        }
    }

    @Test
    public void layerActionsFollowTheSelectedCategoryThroughTheStack() {
        pick(1, 0);
        pick(2, 0);
        // Bitmaps are captured by category before the order changes, so they can be followed by
        // identity.
        Bitmap eyes = bitmap(1), brows = bitmap(2), base = bitmap(0);
        // Showing page 1 makes the eyes the selected category for the layer actions.
        page(1);

        act(R.id.image_sticker_action_to_front);
        // To front swaps the eyes with the layer above, so category 1 now draws on child 2 and
        // category 2 on child 1.
        assertEquals("[0, 2, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]", Arrays.toString(slotOrder()));
        assertSame(eyes, bitmap(2));
        assertSame(brows, bitmap(1));
        act(R.id.image_sticker_action_flip);
        // Flip rotates the eyes' layer, now child 2, by 180 degrees about the Y axis.
        assertEquals(180, layer(2).getRotationY(), 0);
        assertEquals(0, layer(1).getRotationY(), 0);

        act(R.id.image_sticker_action_to_back);
        act(R.id.image_sticker_action_to_back); // already just above the base: no change
        // The first to-back restores the original order; the second changes nothing because child
        // 1 is the lowest position above the base.
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]", Arrays.toString(slotOrder()));
        assertSame(base, bitmap(0));
        // The rotation moved with the eyes back to child 1.
        assertEquals(180, layer(1).getRotationY(), 0); // the flip goes with the eyes
        assertEquals(0, layer(2).getRotationY(), 0);

        // Pressing once per layer is more than enough to reach the top; the extra presses leave
        // the eyes there.
        for (int i = 0; i < LAYERS; i++) act(R.id.image_sticker_action_to_front); // the last presses hit the top
        // The eyes sit on child 12, and every category that was above them has moved down one.
        assertEquals("[0, 12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11]", Arrays.toString(slotOrder()));
        assertSame(eyes, bitmap(12));
        assertSame(brows, bitmap(1));

        act(R.id.image_sticker_action_delete); // the eyes, now at the top
        // Delete clears category 1 to -1, while the brows keep their id 0.
        assertEquals(-1, EmojiCreatorActivity.stickerIds[1]);
        assertEquals(0, EmojiCreatorActivity.stickerIds[2]);
        // Only children 0 and 1 are tagged: the base, and the brows on child 1.
        assertEquals(tagsOf(0, 1), placed());
        // With the selected part deleted, the action bar moves off position again.
        assertFalse(actionBarX() == 0);
    }

    /** A touch event with one pointer per pair of coordinates. */
    private static void touch(ImageView view, int action, float... xy) {
        // Each x, y pair is one pointer; integer division ignores an odd trailing value.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // A pointer's id is its index, so the same finger keeps the same id across events.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // pointerCount comes from the pairs, x and y precision are 1, and meta state, buttons,
        // device, edge flags, source and flags are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aPlacedLayerMovesWithOneFingerAndScalesWithTwo() {
        pick(1, 0);
        ImageView eyes = layer(1);
        touch(eyes, MotionEvent.ACTION_DOWN, 100, 100);
        touch(eyes, MotionEvent.ACTION_MOVE, 150, 130);
        // The one-finger move of (50, 30) becomes the layer's translation.
        assertEquals(50, eyes.getTranslationX(), 0.01);
        assertEquals(30, eyes.getTranslationY(), 0.01);

        // The fingers go from 100 px apart to 200 px apart: twice the size.
        touch(eyes, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // The second finger moves from 200 to 300, doubling the span from 100 px to 200 px, while
        // the translation stays at the earlier 50.
        touch(eyes, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        assertEquals(2, eyes.getScaleX(), 0.01);
        assertEquals(50, eyes.getTranslationX(), 0.01);

        touch(layer(0), MotionEvent.ACTION_DOWN, 100, 100);
        touch(layer(0), MotionEvent.ACTION_MOVE, 150, 130);
        // Child 0 holds the base, which ignores drags.
        assertEquals(0, layer(0).getTranslationX(), 0.01); // the base stays put
    }

    @Test
    public void randomPlaysOneCompositionPerRequestAndResetRestoresTheBase() {
        pick(1, 0);
        menu(R.id.action_random_emojis);
        // Confirming with don't-ask-again set keeps the dialog from showing on later requests.
        confirm(true);
        // 1.5 s lets the whole timed sequence of steps finish.
        idleFor(1500);
        // The first request plays composition 0: its second entry lists the placed categories, and
        // the first value of its first entry is the base image.
        assertEquals(tagsOf(EmojiResources.compositions[0][1]), placed());
        assertEquals(EmojiResources.compositions[0][0][0], EmojiCreatorActivity.currentStickerRes);
        int[] none = new int[LAYERS];
        Arrays.fill(none, -1);
        // After a composition, every category's sticker id is -1, including the base and the
        // earlier pick.
        assertEquals(Arrays.toString(none), Arrays.toString(EmojiCreatorActivity.stickerIds));

        // No dialog any more. A request during a sequence restarts it, and the old steps stop.
        menu(R.id.action_random_emojis);
        idleFor(200);
        // The second request comes 200 ms into the first sequence; only composition 1 shows at the
        // end.
        menu(R.id.action_random_emojis);
        idleFor(1500);
        assertEquals(tagsOf(EmojiResources.compositions[1][1]), placed());
        assertEquals(EmojiResources.compositions[1][0][0], EmojiCreatorActivity.currentStickerRes);

        menu(R.id.action_reset);
        confirm(true);
        // Reset leaves only the base placed, showing the default face.
        assertEquals(tagsOf(0), placed());
        assertEquals(R.drawable.image_emoji_smileys_and_people_019, EmojiCreatorActivity.currentStickerRes);
        none[0] = 0;
        // Only category 0 gets back id 0; all other categories stay at -1.
        assertEquals(Arrays.toString(none), Arrays.toString(EmojiCreatorActivity.stickerIds));

        // Reset without its dialog: the part thumbnails go back to the default face too.
        menu(R.id.action_random_emojis);
        idleFor(1500);
        menu(R.id.action_reset);
        // No confirm call: reset runs straight away now that don't-ask-again was chosen.
        assertEquals(tagsOf(0), placed());
        assertEquals(R.drawable.image_emoji_smileys_and_people_019, EmojiCreatorActivity.currentStickerRes);
    }

    @Test
    public void doneSavesTheFrameToMyEmojisAndOpensThem() {
        pick(3, 0);
        // The frame's width is read before saving because the saved PNG is expected to be a square
        // of that width.
        int width = activity.findViewById(R.id.fl_emoji_stickers).getWidth();
        menu(R.id.action_done);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        File[] saved = new File(context().getFilesDir(), "My Emojis").listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        assertEquals(width + "x" + width, size.outWidth + "x" + size.outHeight);
        Intent next = nextStarted(activity);
        assertEquals(MySmileysActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("My Emojis", next.getStringExtra("android.intent.extra.IMAGE_TYPE"));
        // The progress dialog shown while saving is closed by the time the next screen starts.
        assertFalse(((ProgressDialog) field(activity, "progressDialog")).isShowing());
    }

    @Test
    public void aSmileyMadeFromAPhotoBecomesTheBase() {
        act(R.id.image_emoji_smileys);
        page(0).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent create = nextStarted(activity);
        assertEquals(CreateSmileysActivity.class.getName(), create.getComponent().getClassName());

        // The maker is built from the intent the creator sent, and it at once asks for a photo for
        // a result.
        CreateSmileysActivity maker = Robolectric.buildActivity(CreateSmileysActivity.class, create).setup().get();
        Intent pickPhoto = shadowOf(maker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickPhoto.getAction());
        File photo = writePng(new File(context().getCacheDir(), "photo.png"), Color.BLUE);
        // A local PNG is returned as the picked photo; the maker then saves a smiley and finishes.
        shadowOf(maker).receiveResult(pickPhoto, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idleUntil(maker::isFinishing);
        assertEquals(1, new File(context().getFilesDir(), "My Smileys").list().length);

        Bitmap face = bitmap(0);
        idleFor(100);
        // A pause and resume make the creator pick up the new smiley, so the base bitmap is
        // expected to change.
        controller.pause().resume();
        awaitImages(() -> bitmap(0) != face);
        idleFor(500);
        // The new smiley becomes base id 1, the second item in page 0.
        assertEquals(1, EmojiCreatorActivity.stickerIds[0]);
        RecyclerView grid = page(0);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Item 0 is unmarked and item 1, the new smiley, carries the selection background.
        assertNull(grid.findViewHolderForAdapterPosition(0).itemView.getBackground());
        assertNotNull(grid.findViewHolderForAdapterPosition(1).itemView.getBackground());

        // Back on Shapes, and on the next open of the screen, all base faces are listed again.
        act(R.id.image_emoji_shape);
        // The Shapes list shows all 46 base faces again.
        assertEquals(46, page(0).getAdapter().getItemCount());
        pick(0, 5);
        // Picking from page 0 sets the current base resource to that part's image.
        assertEquals(EmojiResources.partImages[0][5], EmojiCreatorActivity.currentStickerRes);
        // close and open are called by hand to restart the screen within the test; the @After
        // close then tears down the second instance.
        close();
        open();
        // A fresh screen lists the 46 base faces too.
        assertEquals(46, page(0).getAdapter().getItemCount());
    }
}
