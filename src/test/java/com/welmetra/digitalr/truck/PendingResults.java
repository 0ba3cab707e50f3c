/*
 * Lets activities that call createPendingResult receive their results in tests. ActivityPart
 * records each new PendingIntent in TARGETS, together with its activity and request code.
 * PendingIntentPart's send looks the intent up there and posts onActivityResult to the main
 * looper. Intents that were never recorded fall back to Robolectric's own send. TARGETS is shared
 * between threads, so every access holds its lock, and its weak keys let entries go once a pending
 * intent is unreachable.
 */
package com.welmetra.digitalr.truck;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPendingIntent;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays the system's part for Activity.createPendingResult, which Robolectric leaves out: sending
 * the pending intent delivers onActivityResult(requestCode, code, data) to the activity on the
 * main thread, as the system does.
 */
public class PendingResults {
	static final Map<PendingIntent, Object[]> TARGETS = new WeakHashMap<PendingIntent, Object[]>();
	/**
	 * Counter that gives each pending intent its own request code and action.
	 */
	private static int next;

	@Implements(Activity.class)
	public static class ActivityPart extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
			// A new counter value in both the request code and the action keeps every call's
			// PendingIntent distinct, so one map entry never serves two activities or request
			// codes.
			PendingIntent pending = PendingIntent.getBroadcast(activity, ++next, new Intent("pending-result-" + next), PendingIntent.FLAG_MUTABLE);
			synchronized (TARGETS) {
				TARGETS.put(pending, new Object[] { activity, requestCode });
			}
			return pending;
		}
	}

	@Implements(PendingIntent.class)
	public static class PendingIntentPart extends ShadowPendingIntent {
		@RealObject
		PendingIntent pending;

		private boolean deliver(final int code, final Intent data) {
			final Object[] target;
			synchronized (TARGETS) {
				target = TARGETS.get(pending);
			}
			if (target == null)
				return false;
			// Posting makes onActivityResult run on the main thread, whatever thread called send,
			// once the main looper runs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					synchronized (TARGETS) {
						// An earlier test's activity gets nothing.
						if (!TARGETS.containsKey(pending))
							return;
					}
					try {
						// onActivityResult is protected, hence the reflection. Null data is
						// replaced by an empty Intent.
						Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
						result.setAccessible(true);
						result.invoke(target[0], target[1], code, data == null ? new Intent() : data);
					} catch (Exception e) {
						// Failures are rethrown unchecked so they surface when the main looper
						// runs.
						throw new RuntimeException(e);
					}
				}
			});
			return true;
		}

		@Implementation
		protected void send(int code) throws PendingIntent.CanceledException {
			// A false from deliver means the intent was not made by createPendingResult.
			if (!deliver(code, null))
				super.send(code);
		}

		@Implementation
		protected void send(Context context, int code, Intent intent) throws PendingIntent.CanceledException {
			if (!deliver(code, intent))
				super.send(context, code, intent);
		}
	}
}
