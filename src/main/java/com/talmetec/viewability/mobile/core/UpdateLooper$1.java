package com.talmetec.viewability.mobile.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class UpdateLooper$1 implements Runnable {
	private UpdateLooper looper;
	private Context context;

	UpdateLooper$1(UpdateLooper paramJSUpdateLooper, Context paramContext) {
		looper = paramJSUpdateLooper;
		context = paramContext;
	}

	@Override
	public final void run() {
		try {
			Intent localIntent = new Intent("UPDATE_METADATA");
			LocalBroadcastManager.getInstance(this.context.getApplicationContext())
					.sendBroadcast(localIntent);
			// stop the metadata updates once nothing is left to track
			if (looper.metadataTrackers.isEmpty()) {
				looper.metadataUpdateTask.cancel(true);
			}
			return;
		} catch (Exception localException) {
			ExceptionLogger.logException(localException);
		}
	}
}
