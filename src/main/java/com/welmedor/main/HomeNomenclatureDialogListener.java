/*
 * Handles the choice made in the directories dialog opened from the home menu. It launches the
 * screen for the chosen position and then cancels the dialog. Each position is checked separately,
 * and a position outside 0 to 2 only closes the dialog.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

import com.welmedor.prefs.PrefsTrade;

final class HomeNomenclatureDialogListener implements DialogInterface.OnClickListener {
    final HomeMenuItemClickListener owner;

    HomeNomenclatureDialogListener(HomeMenuItemClickListener homeMenuItemClickListener) {
        owner = homeMenuItemClickListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Intent intent;
        if (which == 0) {
            intent = new Intent(owner.activity, NomenclatureActivity.class);
            // show_group is the inverse of the without-group preference, so nomenclature shows
            // groups unless that mode is set.
            intent.putExtra("show_group", !PrefsTrade.isModeWithoutGroup(owner.activity));
            owner.activity.startActivity(intent);
        }
        if (which == 1) {
            owner.activity.startActivity(new Intent(owner.activity.getApplicationContext(), ClientsAndRoutesActivity.class));
        }
        if (which == 2) {
            intent = new Intent(owner.activity, InTabActivity.class);
            intent.putExtra("tabId", StringIds2.directoryTab);
            intent.putExtra("header", true);
            owner.activity.startActivity(intent);
        }
        // Cancelling runs for every choice, so the dialog closes after any tap.
        dialog.cancel();
    }
}
