/*
 * Decides on each launch whether to ask for a rating, keeping a launch counter, the time of the
 * first counted launch and a never-again flag in the private preferences "apprater". app_launched
 * is meant to be called once per launch: it stores the updated counts before testing them. Once
 * the never-again flag is set, later calls return at once. The dialog's later button clears both
 * counts, so the wait starts over.
 */
package de.galletro.geoshots;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch.
 */
public class AppRater {

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		// The count is raised before the test, so the seventh call is the first that can prompt.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch yet, so the current time becomes the start of the wait;
		// this also holds after the later button removes the key.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).apply();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
			showRateDialog(context, prefs);
		}
	}

	/**
	 * Rate opens the app's store page and, like never, asks no more; later starts the counts anew.
	 */
	static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.apprater_dialog_title)
				.setMessage(R.string.apprater_dialog_text)
				.setPositiveButton(R.string.apprater_dialog_text_rate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag is stored before the store page is started, so it holds even if
						// that start fails.
						prefs.edit().putBoolean("dontshowagain", true).apply();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton(R.string.apprater_dialog_text_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().remove("launch_count").remove("date_firstlaunch").apply();
					}
				})
				.setNegativeButton(R.string.apprater_dialog_text_never, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).apply();
					}
				})
				.show();
	}

}
