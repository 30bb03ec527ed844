/*
 * Opens the etap_2 screen with lite=1 on click; when no server login is stored it first shows a
 * no-login message, but the screen opens either way.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.view.View;

final class ServiceLoginClickListener implements View.OnClickListener {
    final home activity;

    ServiceLoginClickListener(home h) {
        this.activity = h;
    }

    public final void onClick(View v) {
        if (prefs.getServerLogin(this.activity.getApplicationContext()).length() == 0) {
            AppUtils.showMessage(this.activity, "\n" + this.activity.getString(R.string.no_servel_login) + "\n", true);
        }
        Intent etapIntent = new Intent(this.activity.getApplicationContext(), etap_2.class);
        etapIntent.putExtra("lite", 1);
        this.activity.startActivity(etapIntent);
    }
}
