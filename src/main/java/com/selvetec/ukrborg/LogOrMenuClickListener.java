/*
 * Button handler driven by the static flag home.useAltServer. When the flag is false it opens the
 * log activity, and when it is true it opens this activity's options menu instead.
 */
package com.selvetec.ukrborg;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.home;
import com.selvetec.traker.log;

final class LogOrMenuClickListener implements View.OnClickListener {
    final agent_ub_main activity;

    LogOrMenuClickListener(agent_ub_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!home.useAltServer)
            activity.startActivity(new Intent(activity.getApplicationContext(), log.class));
        else
            activity.openOptionsMenu();
    }
}
