/*
 * Adjusts the owner's dependent preferences when a mode value changes: emailPref follows the mode
 * and the shared home.serverIndex, and the host, port, login, password, folder, meta, fast-video
 * and add-code preferences are enabled only for mode "4", and are disabled, some also unchecked,
 * for other modes.
 */
package com.selvetec.traker;

import android.preference.Preference;

final class TradeModeListener implements Preference.OnPreferenceChangeListener {
    final prefs_trade owner;

    TradeModeListener(prefs_trade owner) {
        this.owner = owner;
    }

    public final boolean onPreferenceChange(Preference pref, Object newValue) {

        // emailPref is disabled only when the mode is neither "2" nor "3" and home.serverIndex is
        // neither 26 nor 36; mode "1" with index 26 still enables it.
        if (!newValue.toString().equalsIgnoreCase("2") &&
                !newValue.toString().equalsIgnoreCase("3") &&
                home.serverIndex != 26 &&
                home.serverIndex != 36) {

            owner.emailPref.setEnabled(false);
        } else {
            owner.emailPref.setEnabled(true);
        }


        if (newValue.toString().equalsIgnoreCase("4")) {

            owner.hostPref.setEnabled(true);
            owner.portPref.setEnabled(true);
            owner.loginPref.setEnabled(true);
            owner.passwordPref.setEnabled(true);
            owner.folderPref.setEnabled(true);
            owner.metaPref.setEnabled(true);
            owner.fastVideoPref.setEnabled(true);


            // With home.serverIndex 41, addCodePref is locked on: checked and not editable.
            if (home.serverIndex == 41) {
                owner.addCodePref.setEnabled(false);
                owner.addCodePref.setChecked(true);
            } else {
                owner.addCodePref.setEnabled(true);
            }

        } else {
            // Leaving mode "4" also unchecks metaPref, addCodePref and fastVideoPref, and disables
            // resolutionPref, which the "4" branch leaves as it is.
            owner.hostPref.setEnabled(false);
            owner.portPref.setEnabled(false);
            owner.loginPref.setEnabled(false);
            owner.passwordPref.setEnabled(false);
            owner.folderPref.setEnabled(false);
            owner.metaPref.setEnabled(false);
            owner.metaPref.setChecked(false);
            owner.addCodePref.setEnabled(false);
            owner.addCodePref.setChecked(false);

            owner.fastVideoPref.setEnabled(false);
            owner.fastVideoPref.setChecked(false);
            owner.resolutionPref.setEnabled(false);
        }

        return true;
    }
}
