/*
 * Drives the home screen, MainActivity, under Robolectric. It checks that each tool button starts
 * its own screen, and that the splash, the native ad row and the snackbar react to whether a
 * network is reported. Each test builds a fresh activity. nextStarted takes intents in the order
 * they were started, so each click must be followed by its own check. The offline test calls
 * goOffline before create, so the activity already sees no active network while it is being
 * created.
 */
package com.telrania.emojimaker.stickers.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telrania.emojimaker.stickers.photoeditor.collagemaker.CollageMakerActivity;
import com.telrania.emojimaker.stickers.photoeditor.emojicreator.EmojiCreatorActivity;
import com.telrania.emojimaker.stickers.photoeditor.main.MainActivity;
import com.telrania.emojimaker.stickers.photoeditor.previewing.MySmileysActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends ScreenTestBase {

    @Test
    public void toolsOpenTheirScreensAfterTheInterstitial() {
        // Confirms Robolectric instantiated the manifest's application class rather than a plain
        // Application.
        assertTrue(context() instanceof MyApplication);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        home.findViewById(R.id.image_emoji_creator).performClick();
        assertEquals(EmojiCreatorActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.image_collage_maker).performClick();
        assertEquals(CollageMakerActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.image_my_emojis).performClick();
        Intent myEmojis = nextStarted(home);
        assertEquals(MySmileysActivity.class.getName(), myEmojis.getComponent().getClassName());
        // The same screen is opened with a label in this extra, and the value is compared as an
        // exact string.
        assertEquals("My Emojis", myEmojis.getStringExtra("android.intent.extra.IMAGE_TYPE"));
    }

    @Test
    public void onlineTheAdRequestHidesTheSplashAndBackClosesUntilMoreAppsLoad() {
        // Only create() runs here, unlike setup(), so back is pressed before the activity is
        // started or resumed.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        home.onBackPressed();
        assertTrue(home.isFinishing());

        assertEquals(View.GONE, home.findViewById(R.id.image_splash_screen).getVisibility());
        // Online, the ad request adds exactly one child to the ad container.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.ll_native_ad)).getChildCount());
        // Null means no snackbar: the internet prompt appears only when offline.
        assertNull(snackbarText(home));
    }

    @Test
    public void offlineTheSplashHidesAndTheAdRowAsksForInternet() {
        goOffline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity home = controller.get();

        // The prompt is already shown after create alone, before start and resume.
        assertEquals(home.getString(R.string.enable_internet), snackbarText(home));
        controller.start().resume().visible();
        assertEquals(View.GONE, home.findViewById(R.id.image_splash_screen).getVisibility());
        // With no network, no ad view is added to the row.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.ll_native_ad)).getChildCount());
        home.findViewById(R.id.image_ad).performClick();
        // Tapping the ad image offline shows a second, differently worded prompt, which is
        // compared as a literal string.
        assertEquals("please enable Internet", snackbarText(home));
    }
}
