/*
 * Leaves clients and routes for the start screen chosen in preferences. The home screen preference
 * is checked first and then visit control. The first one enabled is started with CLEAR_TOP, the
 * library flag and is_safe set to true, and this activity then finishes. With neither enabled, a
 * centred warning toast is shown and nothing is launched.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.welmedor.prefs.PrefsTrade;

final class StartScreenClickListener implements View.OnClickListener {
    final ClientsAndRoutesActivity activity;

    StartScreenClickListener(ClientsAndRoutesActivity clientsAndRoutesActivity) {
        this.activity = clientsAndRoutesActivity;
    }

    @Override
    public final void onClick(View v) {
        if (PrefsTrade.isUseHome(v.getContext())) {
            Intent homeIntent = new Intent(activity.getApplicationContext(), HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("is_library", activity.isLibrary);
            homeIntent.putExtra("is_safe", true);
            activity.startActivity(homeIntent);
            activity.finish();
        } else if (PrefsTrade.isUseVisitControl(v.getContext())) {
            Intent homeIntent = new Intent(activity.getApplicationContext(), VisitControlActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("is_library", activity.isLibrary);
            homeIntent.putExtra("is_safe", true);
            activity.startActivity(homeIntent);
            activity.finish();
        } else {
            Toast warningToast = Toast.makeText(v.getContext(), "Включите \"Стартовый экран\" в настройках!", Toast.LENGTH_SHORT);
            // Gravity 17 is Gravity.CENTER, which is CENTER_VERTICAL (16) combined with
            // CENTER_HORIZONTAL (1), and the default offsets are halved.
            warningToast.setGravity(17, warningToast.getXOffset() / 2, warningToast.getYOffset() / 2);
            warningToast.show();
        }
    }
}
