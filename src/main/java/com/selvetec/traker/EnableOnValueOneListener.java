/*
 * Enables the owner's encryptKeyPref only when the watched preference's new value reads "1"; any
 * other value, such as "0" or "2", disables it, and the change is always accepted.
 */
package com.selvetec.traker;

import android.preference.Preference;

final class EnableOnValueOneListener implements Preference.OnPreferenceChangeListener {
    final prefs owner;

    EnableOnValueOneListener(prefs owner) {
        this.owner = owner;
    }

    public final boolean onPreferenceChange(Preference pref, Object newValue) {

        if (newValue.toString().equalsIgnoreCase("1")) {
            owner.encryptKeyPref.setEnabled(true);
        } else {
            owner.encryptKeyPref.setEnabled(false);
        }

        return true;
    }
}
