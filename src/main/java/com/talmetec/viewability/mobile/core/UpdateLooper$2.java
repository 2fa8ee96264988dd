package com.talmetec.viewability.mobile.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class UpdateLooper$2 implements Runnable {
	private UpdateLooper looper;
	private Context context;

	UpdateLooper$2(UpdateLooper paramJSUpdateLooper, Context paramContext) {
		looper = paramJSUpdateLooper;
		context = paramContext;
	}

	@Override
	public final void run() {
		try {
			Intent localIntent = new Intent("UPDATE_VIEW_INFO");
			LocalBroadcastManager.getInstance(this.context.getApplicationContext())
					.sendBroadcast(localIntent);
			// stop the view info updates once no tracker is active
			if (looper.activeTrackers.isEmpty()) {
				DebugLogger.log(3, "JSUpdateLooper", looper, "No more active trackers");
				looper.viewInfoUpdateTask.cancel(true);
			}
			return;
		} catch (Exception localException) {
			ExceptionLogger.logException(localException);
		}
	}
}
