/*
 * When the sound preference is switched on, logs the entry and opens the prefs_sound activity;
 * switching it off does nothing extra, and the method returns true to accept the change.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.preference.Preference;

final class SoundToggleListener implements Preference.OnPreferenceChangeListener {
	final prefs settings;

	SoundToggleListener(final prefs st) {
		settings = st;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		if ((Boolean) newValue) {
			settings.getApplicationContext();
			gps_timer.logAsync(
					"Вход в звук. схему",
					0);

			Intent i = new Intent(settings.getApplicationContext(),
					prefs_sound.class);
			settings.startActivity(i);
		}
		return true;
	};
}
