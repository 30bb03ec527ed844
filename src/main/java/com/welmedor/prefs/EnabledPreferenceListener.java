/*
 * Enables the exchange-interval preference on PrefsTrade only while the changed preference holds a
 * value other than "0", and returns true so the new value is stored.
 */
package com.welmedor.prefs;

import android.preference.Preference;

final class EnabledPreferenceListener implements Preference.OnPreferenceChangeListener {
	final PrefsTrade trade;

	EnabledPreferenceListener(final PrefsTrade aTrade) {
		trade = aTrade;
	}

	@Override
	public final boolean onPreferenceChange(final Preference pref, final Object value) {
		// The check compares the value's text, so a numeric 0 and the string "0" both disable the
		// field, and any other text such as "15" enables it.
		if (value.toString().equalsIgnoreCase("0")) {
			trade.exchangeIntervalPreference.setEnabled(false);
		} else {
			trade.exchangeIntervalPreference.setEnabled(true);
		}
		return true;
	}
}
