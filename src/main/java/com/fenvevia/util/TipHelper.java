/*
 * Four independent static helpers, each fetching one system service from the given context;
 * callers choose which to run.
 */
package com.fenvevia.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.os.Vibrator;

/**
 * Draws the staff's attention to a new service call: lights the screen, lifts the keyguard,
 * vibrates and rings.
 */
public class TipHelper {

	@SuppressWarnings("deprecation")
	public static void WakeScreen(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at once instead of only keeping an already lit
		// screen on.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "topcate:tip");
		// The timeout releases the lock after 10 000 ms, since no reference to it is kept for a
		// later release.
		wakeLock.acquire(10 * 1000);
	}

	@SuppressWarnings("deprecation")
	public static void KeyguardLock(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		km.newKeyguardLock("topcate").disableKeyguard();
	}

	@SuppressWarnings("deprecation")
	public static void Vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Timings in milliseconds: wait 0, vibrate 500, pause 200, vibrate 500; repeat index -1
		// plays the pattern once.
		vibrator.vibrate(new long[] { 0, 500, 200, 500 }, -1);
	}

	public static void PlaySound(Context context) {
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// getRingtone can return null when no notification sound resolves, so play is guarded.
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
