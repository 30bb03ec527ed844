/*
 * Stores the password typed into a security preference under PREFERENCES_PASSWORD in the default
 * shared preferences, as AppUtils.md5 of the trimmed, upper-cased text.
 */
package com.selvetec.traker;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

final class PreferencesPasswordListener implements Preference.OnPreferenceChangeListener {
    final prefs_security owner;

    PreferencesPasswordListener(prefs_security owner) {
        this.owner = owner;
    }

    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        // Trimming and upper-casing before hashing makes " abc" and "ABC" store the same value.
        String s = newValue.toString().trim().toUpperCase();

        // a 32-character value is treated as already hashed and is not stored again
        if (s.length() != 32) {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(pref.getContext());
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("PREFERENCES_PASSWORD", AppUtils.md5(s));

            editor.commit();

        }

        // Returning false makes the framework drop the raw entry, so only the value written above
        // is kept.
        return false;
    }
}
