/*
 * Parses each new preference value as an integer, passes it to PrefsTrade's showSyncCategory, then
 * accepts the change.
 */
package com.welmedor.prefs;

import android.preference.Preference;

final class IntPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final PrefsTrade trade;

	IntPreferenceChangeListener(final PrefsTrade aTrade) {
		trade = aTrade;
	}

	@Override
	public final boolean onPreferenceChange(final Preference pref, final Object value) {
		// Text that is not a whole number makes parseInt throw before true is returned.
		trade.showSyncCategory(Integer.parseInt(value.toString()));
		return true;
	}
}
