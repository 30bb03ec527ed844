/*
 * Plays the newly chosen sound through AppUtils.playSound when the user picks it, then accepts the
 * change.
 */
package com.selvetec.traker;

import android.preference.Preference;

final class SoundSettingListener implements Preference.OnPreferenceChangeListener {
    final prefs_sound owner;

    SoundSettingListener(prefs_sound owner) {
        this.owner = owner;
    }

    public final boolean onPreferenceChange(Preference pref, final Object newValue) {

        // The cast requires this preference to deliver a String value.
        AppUtils.playSound(owner.getApplicationContext(), (String) newValue);

        return true;
    }
}
