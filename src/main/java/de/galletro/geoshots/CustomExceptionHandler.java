/*
 * Turns a crash into a fresh start: it logs the throwable, starts restartClass through the stored
 * activity in a new, cleared task, then kills its own process.
 */
package de.galletro.geoshots;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * On an uncaught exception, starts the given activity class afresh and ends the crashed process.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity activity;
	private final Class<?> restartClass;

	public CustomExceptionHandler(Activity activity, Class<?> restartClass) {
		this.activity = activity;
		this.restartClass = restartClass;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CustomExceptionHandler", "Uncaught exception, restarting", ex);
		Intent intent = new Intent(activity, restartClass);
		// CLEAR_TASK with NEW_TASK drops the old back stack, so the restarted screen has nothing
		// of the crashed task behind it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
