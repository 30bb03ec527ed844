/*
 * Enables or disables six of the owner's preferences together when a setting changes: "0" turns
 * off focus, flash, low-res, alt-flash, compress and resolution and unchecks low-res, while any
 * other value turns them back on under conditions.
 */
package com.selvetec.traker;

import android.preference.Preference;

final class TradeFeatureToggleListener implements Preference.OnPreferenceChangeListener {
    final prefs_trade owner;

    TradeFeatureToggleListener(prefs_trade owner) {
        this.owner = owner;
    }

    public final boolean onPreferenceChange(Preference pref, Object newValue) {

        if (newValue.toString().equalsIgnoreCase("0")) {
            owner.focusPref.setEnabled(false);
            owner.flashPref.setEnabled(false);
            owner.lowResPref.setEnabled(false);
            owner.lowResPref.setChecked(false);
            owner.altFlashPref.setEnabled(false);
            owner.compressPref.setEnabled(false);
            owner.resolutionPref.setEnabled(false);

        } else {
            // focusPref and flashPref come back only when they hold more than one entry value, so
            // a list with one option or none stays disabled.
            if ((owner.focusPref.getEntryValues() != null) && (owner.focusPref.getEntryValues().length > 1)) {
                owner.focusPref.setEnabled(true);
            }
            if ((owner.flashPref.getEntryValues() != null) && (owner.flashPref.getEntryValues().length > 1)) {
                owner.flashPref.setEnabled(true);
            }
            owner.lowResPref.setEnabled(true);
            // lowResPref is checked again, undoing the uncheck done for "0".
            owner.lowResPref.setChecked(true);
            owner.altFlashPref.setEnabled(true);

            owner.compressPref.setEnabled(true);
            // resolutionPref is enabled only when prefs_trade.getPhotoTarget reports 4; otherwise
            // its enabled state is not touched.
            if (prefs_trade.getPhotoTarget(owner) == 4) {
                owner.resolutionPref.setEnabled(true);
            }
        }

        return true;
    }
}
