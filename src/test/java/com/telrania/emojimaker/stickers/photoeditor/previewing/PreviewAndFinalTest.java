/*
 * Covers the preview screen and the final screen. From preview, sharing and saving lead to the
 * final screen with the saved path. enterPostponed reads framework activity state by reflection,
 * to check that the enter transition is not left postponed when no image loads. On the final
 * screen the tests check the rating dialog, which shows only until Rate is used, plus sharing, the
 * missing-Instagram snackbar, the exit confirmation, offline behaviour and the server's banners.
 */
package com.telrania.emojimaker.stickers.photoeditor.previewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrania.emojimaker.stickers.photoeditor.GalleryProvider;
import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.ScreenTestBase;
import com.telrania.emojimaker.stickers.photoeditor.share.FinalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

public class PreviewAndFinalTest extends ScreenTestBase {

    /**
     * A null path is passed where a test needs only the dialogs or banners, not an image.
     */
    private static FinalActivity openFinal(String path) {
        Intent intent = new Intent(context(), FinalActivity.class).putExtra("android.intent.extra.IMAGE_PATH", path);
        return Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
    }

    @Test
    public void previewSharesAndSavesToTheGalleryThenOpensFinal() {
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = writePng(new File(context().getFilesDir(), "My Emojis/1.png"), Color.YELLOW);
        Intent intent = new Intent(context(), EmojiPreviewActivity.class)
                .putExtra("android.intent.extra.IMAGE_PATH", image.getPath());
        EmojiPreviewActivity preview = Robolectric.buildActivity(EmojiPreviewActivity.class, intent).setup().get();

        preview.findViewById(R.id.ll_share).performClick();
        // The started intent is a chooser whose EXTRA_INTENT holds the actual send.
        Intent send = nextStarted(preview).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        preview.findViewById(R.id.ll_save).performClick();
        // Saving completes asynchronously, and preview finishes after it starts the final screen,
        // so the wait is on isFinishing.
        idleUntil(preview::isFinishing);
        Intent finalScreen = nextStarted(preview);
        assertEquals(FinalActivity.class.getName(), finalScreen.getComponent().getClassName());
        String saved = finalScreen.getStringExtra("android.intent.extra.IMAGE_PATH");
        assertTrue(new File(saved).isFile());
        // The path handed to the final screen is the same one registered through GalleryProvider.
        assertEquals(saved, GalleryProvider.paths.get(0));
    }

    private static boolean enterPostponed(EmojiPreviewActivity preview) {
        try {
            // mActivityTransitionState is private to Activity, so it and its mIsEnterPostponed
            // flag are read by reflection, and any reflection failure becomes an assertion
            // failure.
            Field state = Activity.class.getDeclaredField("mActivityTransitionState");
            state.setAccessible(true);
            return (Boolean) field(state.get(preview), "mIsEnterPostponed");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void previewStartsItsEnterTransitionWithoutAnImage() {
        EmojiPreviewActivity noPath = Robolectric.buildActivity(EmojiPreviewActivity.class).setup().get();
        // With no path extra at all, the transition is already running right after setup.
        assertFalse(enterPostponed(noPath));

        Intent intent = new Intent(context(), EmojiPreviewActivity.class)
                .putExtra("android.intent.extra.IMAGE_PATH", new File(context().getFilesDir(), "none.png").getPath());
        EmojiPreviewActivity unreadable = Robolectric.buildActivity(EmojiPreviewActivity.class, intent).setup().get();
        // A path to a file that does not exist still has to release the postponed transition once
        // the image attempt fails, which happens asynchronously.
        awaitImages(() -> !enterPostponed(unreadable));
    }

    @Test
    public void ratingDialogShowsUntilRateIsUsed() {
        FinalActivity first = openFinal(null);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.btRating).performClick();
        assertFalse(rating.isShowing());
        // Rate opens the market page of this app's own package.
        assertEquals("market://details?id=" + context().getPackageName(), nextStarted(first).getDataString());

        openFinal(null);
        // The second final screen shows no new dialog, so the latest dialog is still the first
        // one.
        assertEquals(rating, ShadowDialog.getLatestDialog());
    }

    @Test
    public void finalSharesAndSaysWhenInstagramIsMissing() {
        File image = writePng(new File(context().getFilesDir(), "My Emojis/1.png"), Color.YELLOW);
        FinalActivity screen = openFinal(image.getPath());
        // Suggestions on the rating dialog starts a plain send, while the share button below wraps
        // its send in a chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.btSuggestions).performClick();
        assertEquals(Intent.ACTION_SEND, nextStarted(screen).getAction());

        screen.findViewById(R.id.ll_share).performClick();
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        screen.findViewById(R.id.ll_instagram).performClick();
        assertEquals("Instagram app not available", snackbarText(screen));

        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(screen::isFinishing);
    }

    @Test
    public void offlineFinalHidesTheAdContainer() {
        goOffline();
        // Only create() runs while offline. The screen reports the missing connection and hides
        // its ad container.
        FinalActivity screen = Robolectric.buildActivity(FinalActivity.class).create().get();
        assertEquals(context().getString(R.string.enable_internet), snackbarText(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_native_ad).getVisibility());
    }

    @Test
    public void finalListsTheBannersOfTheServer() {
        // Banners load even when no image path is given, and the server supplies two.
        FinalActivity screen = openFinal(null);
        RecyclerView banners = screen.findViewById(R.id.rv_banner);
        idleUntil(() -> banners.getAdapter() != null);
        assertEquals(2, banners.getAdapter().getItemCount());
    }
}
