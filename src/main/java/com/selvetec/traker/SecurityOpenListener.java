/*
 * Opens the prefs_security activity from the prefs screen when the preference is clicked, building
 * the intent on the application context and returning true to mark the click handled.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.preference.Preference;

final class SecurityOpenListener implements Preference.OnPreferenceClickListener {
	final prefs settings;

	SecurityOpenListener(final prefs st) {
		settings = st;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Intent intent2 = new Intent(settings.getApplicationContext(),
				prefs_security.class);
		settings.startActivity(intent2);
		return true;
	}
}
