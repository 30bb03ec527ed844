/*
 * Enables the owner's stop velocity and stop dispersion preferences while the watched switch's new
 * value reads "true", and disables both for any other value.
 */
package com.selvetec.traker;

import android.preference.Preference;

final class TrakerFirstToggleListener implements Preference.OnPreferenceChangeListener {
    final prefs_traker owner;

    TrakerFirstToggleListener(prefs_traker owner) {
        this.owner = owner;
    }

    public final boolean onPreferenceChange(Preference prefs, Object newValue) {

        // newValue is compared as text, so a Boolean true and the string "TRUE" both match.
        if (newValue.toString().equalsIgnoreCase("true")) {
            owner.stopVelocityPref.setEnabled(true);
            owner.stopDispersionPref.setEnabled(true);
        } else {
            owner.stopVelocityPref.setEnabled(false);
            owner.stopDispersionPref.setEnabled(false);
        }

        return true;
    }
}
