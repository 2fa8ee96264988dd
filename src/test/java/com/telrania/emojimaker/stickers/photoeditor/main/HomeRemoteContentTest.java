/*
 * Drives the home screen against content from the local server: the promoted-app text that rotates
 * every 3 s, the banner list and the exit dialog's grid of more apps. openLoaded returns a set-up
 * MainActivity only once all three have arrived. Each test then clicks a view and checks the
 * intent started next, which opens the Play Store page of the package that was clicked.
 */
package com.telrania.emojimaker.stickers.photoeditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telrania.emojimaker.stickers.photoeditor.R;
import com.telrania.emojimaker.stickers.photoeditor.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// Needs the local Parse Server (server/parse-local.sh up).
public class HomeRemoteContentTest extends ScreenTestBase {

    private static MainActivity openLoaded() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView adText = home.findViewById(R.id.text_ad_2);
        RecyclerView banners = home.findViewById(R.id.rv_banner);
        // All three conditions must hold together, so neither caller runs against half-loaded
        // content. moreApps is read by reflection because it feeds the exit dialog, which is not
        // open yet.
        idleUntil(() -> adText.length() > 0 && banners.getAdapter() != null && field(home, "moreApps") != null);
        idleFor(100);
        return home;
    }

    @Test
    public void promotedAppsRotateAndOpenTheStorePageOfTheOneShown() {
        // This test runs only create(), unlike setup() in openLoaded, and waits for the ad text
        // alone.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        // The sliding text's endless animation would move Robolectric's clock on by 4 s at once.
        home.findViewById(R.id.slide_right).clearAnimation();
        TextView adText = home.findViewById(R.id.text_ad_2);
        idleUntil(() -> adText.length() > 0);
        assertEquals("Red App One", adText.getText().toString());
        // With two promoted apps, one 3 s step moves from the first to the second, and the next
        // step wraps back to the first.
        idleFor(3000);
        assertEquals("Red App Two", adText.getText().toString());

        // The click opens the store page of the app shown at that moment, which is the second one
        // here.
        home.findViewById(R.id.image_ad).performClick();
        Intent store = nextStarted(home);
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promo.two", store.getDataString());
        idleFor(3000);
        assertEquals("Red App One", adText.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no Play Store here
        home.findViewById(R.id.image_ad).performClick();
        assertEquals("Unable to find play store app", snackbarText(home));
    }

    @Test
    public void bannersListTheServersPackagesAndOpenTheirStorePage() {
        MainActivity home = openLoaded();
        RecyclerView banners = home.findViewById(R.id.rv_banner);
        assertEquals(2, banners.getAdapter().getItemCount());

        // Position 1 is the second banner, so its page carries the second package id.
        banners.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.banner.two", nextStarted(home).getDataString());
    }

    @Test
    public void backShowsTheExitDialogWithMoreApps() {
        MainActivity home = openLoaded();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        RecyclerView moreApps = exit.findViewById(R.id.rvExit);
        assertEquals(2, moreApps.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) moreApps.getLayoutManager()).getSpanCount());

        // Cancel only dismisses the dialog. The second back press below builds a new dialog, which
        // is why the latest dialog is looked up again before OK is pressed.
        exit.findViewById(R.id.bt_cancel).performClick();
        assertTrue(!exit.isShowing() && !home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertTrue(home.isFinishing());
    }
}
