/*
 * Disables the list preference that prefs_traker passes in when the watched preference's new value
 * parses to 0, and enables it for any other integer.
 */
package com.selvetec.traker;

import android.preference.ListPreference;
import android.preference.Preference;

final class IntervalPreferenceListener implements Preference.OnPreferenceChangeListener {
    private final ListPreference intervalPref;
    final prefs_traker owner;

    IntervalPreferenceListener(prefs_traker owner, ListPreference intervalPref) {
        this.owner = owner;
        this.intervalPref = intervalPref;
    }


    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        // Integer.parseInt throws on non-numeric text, so the watched value must be an integer
        // string; "0" disables, "15" enables.
        if (Integer.parseInt(newValue.toString()) == 0) {
            intervalPref.setEnabled(false);
        } else {
            intervalPref.setEnabled(true);
        }
        return true;
    }
}
