/*
 * Handles the SMS password preference the same way: the trimmed, upper-cased entry goes through
 * AppUtils.md5 and is committed under SMS_PASSWORD in the default shared preferences.
 */
package com.selvetec.traker;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

final class SmsPasswordListener implements Preference.OnPreferenceChangeListener {
    final prefs_security owner;

    SmsPasswordListener(prefs_security owner) {
        this.owner = owner;
    }

    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        String s = newValue.toString().trim().toUpperCase();

        // a 32-character value is treated as already hashed and is not stored again
        if (s.length() != 32) {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(pref.getContext());
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("SMS_PASSWORD", AppUtils.md5(s));

            // commit writes synchronously, so the value is stored before the listener returns.
            editor.commit();

        }

        // false rejects the edit, so the preference itself never keeps the plain entry.
        return false;
    }
}
