package com.talmetec.viewability.mobile.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Broadcasts UPDATE_METADATA while metadata trackers are registered and UPDATE_VIEW_INFO while
 * active trackers are, each every UPDATE_INTERVAL_MS. Registering starts a loop that is not
 * running; each loop cancels itself once its set is empty (MetadataUpdateLoop and
 * ViewInfoUpdateLoop).
 */
public class UpdateLooper {
	static final long UPDATE_INTERVAL_MS = 200;

	final Set<Object> metadataTrackers = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
	final Set<Object> activeTrackers = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
	volatile ScheduledFuture<?> metadataUpdateTask;
	volatile ScheduledFuture<?> viewInfoUpdateTask;

	private final Context context;
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	public UpdateLooper(Context context) {
		this.context = context;
	}

	public synchronized void registerMetadataTracker(Object tracker) {
		metadataTrackers.add(tracker);
		if (metadataUpdateTask == null || metadataUpdateTask.isDone()) {
			metadataUpdateTask = schedule(new MetadataUpdateLoop(this, context));
		}
	}

	public synchronized void unregisterMetadataTracker(Object tracker) {
		metadataTrackers.remove(tracker);
	}

	public synchronized void registerActiveTracker(Object tracker) {
		activeTrackers.add(tracker);
		if (viewInfoUpdateTask == null || viewInfoUpdateTask.isDone()) {
			viewInfoUpdateTask = schedule(new ViewInfoUpdateLoop(this, context));
		}
	}

	public synchronized void unregisterActiveTracker(Object tracker) {
		activeTrackers.remove(tracker);
	}

	// The first run waits one interval, so the task field is set before a loop can cancel it.
	private ScheduledFuture<?> schedule(Runnable loop) {
		return executor.scheduleAtFixedRate(loop, UPDATE_INTERVAL_MS, UPDATE_INTERVAL_MS, TimeUnit.MILLISECONDS);
	}

	private static final class MetadataUpdateLoop implements Runnable {
		private UpdateLooper looper;
		private Context context;

		MetadataUpdateLoop(UpdateLooper looper, Context context) {
			this.looper = looper;
			this.context = context;
		}

		@Override
		public final void run() {
			try {
				LocalBroadcastManager.getInstance(this.context.getApplicationContext())
						.sendBroadcast(new Intent("UPDATE_METADATA"));
				// stop the metadata updates once nothing is left to track
				if (looper.metadataTrackers.isEmpty()) {
					looper.metadataUpdateTask.cancel(true);
				}
			} catch (Exception exception) {
				ExceptionLogger.logException(exception);
			}
		}
	}

	private static final class ViewInfoUpdateLoop implements Runnable {
		private UpdateLooper looper;
		private Context context;

		ViewInfoUpdateLoop(UpdateLooper looper, Context context) {
			this.looper = looper;
			this.context = context;
		}

		@Override
		public final void run() {
			try {
				LocalBroadcastManager.getInstance(this.context.getApplicationContext())
						.sendBroadcast(new Intent("UPDATE_VIEW_INFO"));
				// stop the view info updates once no tracker is active
				if (looper.activeTrackers.isEmpty()) {
					DebugLogger.log(Log.DEBUG, "JSUpdateLooper", looper, "No more active trackers");
					looper.viewInfoUpdateTask.cancel(true);
				}
			} catch (Exception exception) {
				ExceptionLogger.logException(exception);
			}
		}
	}
}
