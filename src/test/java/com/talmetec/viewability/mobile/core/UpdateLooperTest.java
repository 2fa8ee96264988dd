/*
 * Checks that UpdateLooper sends its two local broadcasts while trackers are registered, and that
 * its repeating tasks stop once the trackers leave. A LocalBroadcastManager receiver collects each
 * action it sees into a set, and the idleUntil conditions poll that set. The test first registers
 * a tracker of each kind and waits for both actions. It then unregisters both and waits for both
 * tasks to be cancelled. Finally it registers only an active tracker and expects just the
 * view-info task to come back.
 */
package com.talmetec.viewability.mobile.core;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.telrania.emojimaker.stickers.photoeditor.ScreenTestBase;

import org.junit.Test;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateLooperTest extends ScreenTestBase {

    @Test
    public void broadcastsWhileTrackersAreRegisteredAndStopsAfterTheLast() {
        Set<String> received = ConcurrentHashMap.newKeySet();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("UPDATE_METADATA");
        filter.addAction("UPDATE_VIEW_INFO");
        LocalBroadcastManager.getInstance(context()).registerReceiver(receiver, filter);

        UpdateLooper looper = new UpdateLooper(context());
        Object tracker = new Object();
        looper.registerMetadataTracker(tracker);
        looper.registerActiveTracker(tracker);
        // Two entries in the set mean both the metadata action and the view-info action have
        // arrived; repeated broadcasts collapse into one entry.
        idleUntil(() -> received.size() == 2);

        looper.unregisterMetadataTracker(tracker);
        looper.unregisterActiveTracker(tracker);
        idleUntil(() -> looper.metadataUpdateTask.isCancelled() && looper.viewInfoUpdateTask.isCancelled());

        // Cleared so the next wait counts only broadcasts sent after the re-registration.
        received.clear();
        looper.registerActiveTracker(tracker);
        idleUntil(() -> received.contains("UPDATE_VIEW_INFO"));
        // Only the active-tracker task restarts; the metadata task stays cancelled because no
        // metadata tracker was registered again.
        assertTrue(!looper.viewInfoUpdateTask.isDone() && looper.metadataUpdateTask.isCancelled());
    }
}
