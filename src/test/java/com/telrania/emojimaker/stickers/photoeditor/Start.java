/*
 * Launches the home screen as a runnable demo rather than as a test with assertions. It sets up
 * MainActivity and waits for the banner list to get its adapter. It then prints the visible view
 * tree and draws the decor view into a PNG. The wait is bounded: after 100 rounds of idling plus a
 * 50 ms sleep, about five seconds, it carries on even if no adapter arrived.
 */
package com.telrania.emojimaker.stickers.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrania.emojimaker.stickers.photoeditor.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric, its host here: MyApplication, then the home screen, which
 * fills from the local Parse Server when it is up. Prints what the screen shows and writes a
 * screenshot to target/home.png. Run with: mvn test -Dtest=Start
 */
public class Start extends ScreenTestBase {

    @Test
    public void start() throws IOException, InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView banners = home.findViewById(R.id.rv_banner);
        for (int i = 0; i < 100 && banners.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Lets posted layout passes and short delays run, so the printed tree and the screenshot
        // show the filled screen.
        idleFor(500);

        View screen = home.getWindow().getDecorView();
        System.out.println("Home screen of " + context().getString(R.string.app_name) + ":");
        print(screen, "  ");
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path puts the file under target in the working directory the test runs
        // from.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app's own resource package, are resolved to entry
        // names. Other ids, such as framework or generated ones, print with no name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children of an unnamed, textless container keep that container's indent, so
                // layout wrappers add no depth. A TextView inside two anonymous layouts prints
                // just two spaces deeper than its nearest printed ancestor.
                print(((ViewGroup) view).getChildAt(i), id.isEmpty() && text.isEmpty() ? indent : indent + "  ");
            }
        }
    }
}
