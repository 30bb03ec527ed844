/*
 * Keeps the owner's move direction, velocity and distance preferences enabled together only while
 * the watched switch's new value reads "true", ignoring case; any other value disables all three,
 * and the change is always accepted.
 */
package com.selvetec.traker;

import android.preference.Preference;

final class TrakerSecondToggleListener implements Preference.OnPreferenceChangeListener {
    final prefs_traker owner;

    TrakerSecondToggleListener(prefs_traker owner) {
        this.owner = owner;
    }

    public final boolean onPreferenceChange(Preference prefs, Object newValue) {

        if (newValue.toString().equalsIgnoreCase("true")) {

            owner.moveDirectionPref.setEnabled(true);
            owner.moveVelocityPref.setEnabled(true);
            owner.moveDistancePref.setEnabled(true);
        } else {

            owner.moveDirectionPref.setEnabled(false);
            owner.moveVelocityPref.setEnabled(false);
            owner.moveDistancePref.setEnabled(false);
        }

        return true;
    }
}
