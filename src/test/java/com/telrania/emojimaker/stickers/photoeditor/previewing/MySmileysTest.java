/*
 * Tests the grid of saved images, MySmileysActivity, over the files-dir folders "My Emojis" and
 * "My Collages". Before each test, two emojis and one collage are written there. open launches the
 * screen with an IMAGE_TYPE extra, tick clicks one cell, and menu reads the toolbar menu after
 * idling, since each mode switch changes which items are visible. The first choice of share,
 * delete or save enters that mode, and the second choice acts on the ticked cells. A back press
 * leaves the mode before it closes the screen.
 */
package com.telrania.emojimaker.stickers.photoeditor.previewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.telrania.emojimaker.stickers.photoeditor.GalleryProvider;
import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.ScreenTestBase;
import com.telrania.emojimaker.stickers.photoeditor.tasks.SaveWatermarkedTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MySmileysTest extends ScreenTestBase {
    /**
     * Kept so tests can count the files left on disk after deleting.
     */
    private File emojis;
    private File collages;

    @Before
    public void writeImages() {
        emojis = new File(context().getFilesDir(), "My Emojis");
        collages = new File(context().getFilesDir(), "My Collages");
        writePng(new File(emojis, "1.png"), Color.YELLOW);
        writePng(new File(emojis, "2.png"), Color.RED);
        writePng(new File(collages, "3.png"), Color.BLUE);
    }

    private MySmileysActivity open(String imageType) {
        Intent intent = new Intent(context(), MySmileysActivity.class)
                .putExtra("android.intent.extra.IMAGE_TYPE", imageType);
        MySmileysActivity activity = Robolectric.buildActivity(MySmileysActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_my_smileys);
        // Either outcome ends the wait, because a type with no images shows the empty text instead
        // of an adapter.
        idleUntil(() -> grid.getAdapter() != null || activity.findViewById(R.id.text_no_smileys).getVisibility() == View.VISIBLE);
        idleFor(100);
        return activity;
    }

    private static void tick(MySmileysActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.rv_my_smileys);
        // The position is an adapter position, so the cell must already be laid out or the view
        // holder is null.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleFor(100);
    }

    private static Menu menu(MySmileysActivity activity) {
        // Idling first lets a pending menu refresh run, so the visibility checks see the current
        // mode.
        idleFor(100);
        return ((Toolbar) activity.findViewById(R.id.toolbar_my_smileys)).getMenu();
    }

    @Test
    public void gridListsEmojisWithCollagesOrShowsTheEmptyText() {
        MySmileysActivity activity = open("My Emojis");
        // "My Emojis" lists three cells: the two emojis plus the one collage.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_my_smileys)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.text_no_smileys).getVisibility());
        // Outside any mode, a tap opens the preview screen for that image.
        tick(activity, 0);
        Intent preview = nextStarted(activity);
        assertEquals(EmojiPreviewActivity.class.getName(), preview.getComponent().getClassName());

        // Nothing is written for this type, so the empty text shows, and delete has nothing to act
        // on.
        MySmileysActivity smileys = open("My Smileys");
        assertEquals(View.VISIBLE, smileys.findViewById(R.id.text_no_smileys).getVisibility());
        smileys.onOptionsItemSelected(menu(smileys).findItem(R.id.action_delete));
        assertEquals("No Images to Delete...", snackbarText(smileys));
    }

    @Test
    public void deleteModeDeletesTheTickedImages() {
        MySmileysActivity activity = open("My Emojis");
        // The first delete enters delete mode, which hides share.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_delete));
        assertFalse(menu(activity).findItem(R.id.action_share).isVisible());
        tick(activity, 0);
        // The title counts the ticked cells.
        assertEquals("1", activity.getSupportActionBar().getTitle());
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_delete));

        RecyclerView grid = activity.findViewById(R.id.rv_my_smileys);
        // The grid shrinks from 3 to 2, one file is gone across both folders, and share shows
        // again once the mode ends.
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(2, emojis.list().length + collages.list().length);
        assertTrue(menu(activity).findItem(R.id.action_share).isVisible());
    }

    @Test
    public void shareModeSendsOneContentUriPerTickedImage() {
        MySmileysActivity activity = open("My Emojis");
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_share));
        tick(activity, 0);
        // Two cells are ticked, so two content URIs are expected under the app's ".provider"
        // authority.
        tick(activity, 2);
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_share));

        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        for (Uri uri : streams) {
            assertEquals("content", uri.getScheme());
            assertEquals(context().getPackageName() + ".provider", uri.getAuthority());
        }
    }

    @Test
    public void saveModeWritesWatermarkedCopiesToTheGallery() {
        // Registering GalleryProvider at the media store authority lets the test read the paths
        // that saving records there.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MySmileysActivity activity = open("My Emojis");
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_save));
        // Select all ticks all three cells before the second save runs, so three copies are
        // expected.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_select_all));
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_save));

        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context().getString(R.string.app_name));
        idleUntil(() -> "Image saved to Gallery".equals(snackbarText(activity)));
        assertEquals(3, gallery.list().length);
        assertEquals(3, GalleryProvider.paths.size());
        assertTrue(GalleryProvider.paths.get(0).startsWith(gallery.getPath()));
    }

    @Test
    public void aSaveGoesOnAfterItsScreenIsGone() throws Exception {
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        // The wrapper is referenced only by this local and the task. Clearing the local and
        // collecting until the weak reference is empty shows that the task does not keep its
        // context alive.
        Context screen = new ContextWrapper(context());
        WeakReference<Context> gone = new WeakReference<>(screen);
        SaveWatermarkedTask task = new SaveWatermarkedTask(screen, null);
        screen = null;
        while (gone.get() != null) System.gc();
        // The task runs on one path, the wait is capped at 20 s, and the first result is the saved
        // file's path.
        String[] saved = task.execute(new String[]{new File(emojis, "1.png").getPath()}).get(20, TimeUnit.SECONDS);
        assertTrue(new File(saved[0]).isFile());
    }

    @Test
    public void nothingTickedSaysSoAndBackLeavesTheMode() {
        MySmileysActivity activity = open("My Emojis");
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_share));
        // Share pressed twice with no cell ticked shows the snackbar instead of starting a
        // chooser.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_share));
        assertEquals("No Images selected...", snackbarText(activity));

        // The first back press only leaves share mode, bringing delete back. The second one
        // finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(menu(activity).findItem(R.id.action_delete).isVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
