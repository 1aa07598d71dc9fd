/*
 * Edits which photo services are searched and the search radius, both held in
 * "GeoshotsPrefSettings". KEYS and IDS are parallel arrays: the checkbox at IDS[i] shows and
 * writes the boolean KEYS[i], and each defaults to true. The radius is stored in metres and shown
 * as seek-bar progress through getRadius. onCreate loads all the values, and onPause writes them
 * all back, so every way of leaving the screen saves them.
 */
package de.galletro.geoshots;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Lets the user choose the photo services and the search radius. The choices are kept in the
 * preferences "GeoshotsPrefSettings", where MainActivity's search reads them.
 */
public class SettingsActivity extends ActionBarActivity {

	/**
	 * Must keep the same order and length as IDS; the loops pair them by index.
	 */
	private static final String[] KEYS = { "isCheckedInstagram", "isCheckedFlickr", "isCheckedSnapr", "isCheckedLocr" };
	private static final int[] IDS = { R.id.checkInstagram, R.id.checkFlickr, R.id.checkSnapr, R.id.checkLocr };

	private SharedPreferences preferences;
	private SeekBar seekRadius;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setLogo(R.drawable.ic_launcher_actionbar);

		preferences = getSharedPreferences("GeoshotsPrefSettings", MODE_PRIVATE);
		for (int i = 0; i < KEYS.length; i++) {
			((CheckBox) findViewById(IDS[i])).setChecked(preferences.getBoolean(KEYS[i], true));
		}

		// The radius goes from 1000 to 50000 metres in steps of 1000.
		final TextView textRadius = (TextView) findViewById(R.id.textRadius);
		seekRadius = (SeekBar) findViewById(R.id.seekRadius);
		seekRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keeps the label in step with every change, whether from the user or from code.
				textRadius.setText(getString(R.string.settingsactivity_text_radius, getRadius()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Progress is radius / 1000 - 1, e.g. the default 5000 gives 4, and getRadius turns 4 back
		// into 5000; a value such as 5500 also gives 4, so it is saved as 5000.
		seekRadius.setProgress(preferences.getInt("radius", 5000) / 1000 - 1);
		// Set directly because setProgress does not report a value equal to the current one, e.g.
		// a stored 1000 mapping to progress 0.
		textRadius.setText(getString(R.string.settingsactivity_text_radius, getRadius()));
	}

	private int getRadius() {
		// Progress 0 gives 1000 metres, the lowest radius.
		return (seekRadius.getProgress() + 1) * 1000;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < KEYS.length; i++) {
			editor.putBoolean(KEYS[i], ((CheckBox) findViewById(IDS[i])).isChecked());
		}
		// apply saves in the background, so the search can read the new values at once without a
		// blocking write.
		editor.putInt("radius", getRadius()).apply();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
