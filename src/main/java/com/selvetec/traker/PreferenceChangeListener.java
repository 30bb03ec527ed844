/*
 * Enables the protocol setting on the prefs screen only when the newly chosen server value, parsed
 * as an integer, is among TRACKER_SERVER_VALUES; the change itself is always accepted.
 */
package com.selvetec.traker;

import android.preference.Preference;

import java.util.Arrays;

final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final prefs prefsScreen;

    PreferenceChangeListener(prefs prefsScreen) {
        this.prefsScreen = prefsScreen;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (Arrays.asList(prefs.TRACKER_SERVER_VALUES).contains(Integer.parseInt((String) newValue))) {
            prefsScreen.setProtocolEnabled(true);
        } else {
            prefsScreen.setProtocolEnabled(false);
        }
        return true;
    }
}
