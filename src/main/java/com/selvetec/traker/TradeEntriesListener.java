/*
 * Swaps the owner's flashPref choices by a boolean setting: true loads flashModeLabels and
 * flashModeValues and enables the list, false loads the supported flash entries.
 */
package com.selvetec.traker;

import android.preference.Preference;

final class TradeEntriesListener implements Preference.OnPreferenceChangeListener {
    final prefs_trade owner;

    TradeEntriesListener(prefs_trade owner) {
        this.owner = owner;
    }

    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        if (Boolean.parseBoolean(newValue.toString())) {
            owner.flashPref.setEntries(owner.flashModeLabels);
            owner.flashPref.setEntryValues(owner.flashModeValues);
            owner.flashPref.setEnabled(true);
        } else {
            owner.flashPref.setEntries(owner.supportedFlashEntries);
            owner.flashPref.setEntryValues(owner.supportedFlashValues);
            // With fewer than two supported entries, for example one, there is nothing to choose,
            // so the list is disabled; otherwise its enabled state is left unchanged.
            if (owner.supportedFlashEntries.length < 2) {
                owner.flashPref.setEnabled(false);
            }
        }
        return true;
    }
}
