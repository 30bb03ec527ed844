package com.selvetec.traker;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the notification settings screen when the switch is turned on; the new value is always
 * kept.
 */
final class SchemeEntryListener implements Preference.OnPreferenceChangeListener {
    final prefs owner;

    SchemeEntryListener(prefs owner) {
        this.owner = owner;
    }

    public final boolean onPreferenceChange(Preference pref, Object newValue) {

        // The cast assumes a Boolean value.
        if (((Boolean) newValue).booleanValue()) {
            owner.getApplicationContext();
            gps_timer.logAsync("Вход в текст. схему", 0);
            owner.startActivity(new Intent(owner.getApplicationContext(), prefs_notification.class));
        }

        return true;
    }
}
