/*
 * Dispatches taps on the home menu. The tapped position is mapped to a string resource id through
 * the MenuAdapter's itemIds array. That id selects either a screen to launch or a list dialog, and
 * the dialog's choice is handled by one of three dialog listeners. Each of those listeners
 * receives this listener in order to reach the HomeActivity. Any id not matched explicitly opens
 * the journal on the tab named by that string.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.MenuAdapter;
import com.welmedor.prefs.PrefsTabActivity;

final class HomeMenuItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    HomeMenuItemClickListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        MenuAdapter menuItems = (MenuAdapter) parent.getAdapter();
        // A position past the end of itemIds is not dispatched and only sends a log message in the
        // background, so the valid positions run from 0 to itemIds.length - 1.
        if (menuItems.itemIds.length <= pos) {
            AppUtils2.sendLogInBackground("Ошибка HomeActivity!", activity);
        } else {
            Intent launchIntent;
            // The ids are compared with == because they are int resource ids, the same values that
            // getString accepts below.
            if (menuItems.itemIds[pos] == StringIds2.tabList) {
                launchIntent = new Intent(activity.getApplicationContext(), InTabActivity.class);
                // InTabActivity reads the header and tabId extras; here tabId is the tab list id
                // itself.
                launchIntent.putExtra("header", true);
                launchIntent.putExtra("tabId", StringIds2.tabList);
                activity.startActivity(launchIntent);
            } else if (menuItems.itemIds[pos] == StringIds2.settings) {
                launchIntent = new Intent(activity.getApplicationContext(), PrefsTabActivity.class);
                // The home screen's isLibrary value is passed on under is_library.
                launchIntent.putExtra("is_library", activity.isLibrary);
                activity.startActivity(launchIntent);
            } else if (menuItems.itemIds[pos] == StringIds2.exchange) {
                // The three options become dialog positions 0, 1 and 2, which
                // ImportExportDialogListener receives as which. Reordering this array changes
                // which task each option starts.
                DialogInterface.OnClickListener exportListener = new ImportExportDialogListener(this);
                String[] options = new String[]{
                        activity.getString(StringIds2.exchangeReceive),
                        activity.getString(StringIds2.exchangeSend),
                        activity.getString(StringIds2.exchangeFromArchive)
                };
                AppUtils2.showListDialog(activity, activity.getString(StringIds2.exchange), options, exportListener);
            } else if (menuItems.itemIds[pos] == StringIds2.directories) {
                // This order must match HomeNomenclatureDialogListener: 0 opens nomenclature, 1
                // opens clients and routes, and 2 opens the directory tab.
                DialogInterface.OnClickListener nomenclatureListener = new HomeNomenclatureDialogListener(this);
                String[] nomenclatureOptions = new String[]{
                        activity.getString(StringIds2.nomenclature),
                        activity.getString(StringIds2.clients),
                        activity.getString(StringIds2.directoryTab)
                };
                AppUtils2.showListDialog(activity, activity.getString(StringIds2.directories), nomenclatureOptions, nomenclatureListener);
            } else if (menuItems.itemIds[pos] == StringIds2.reports) {
                // There is a single option here, so ReportDialogListener only acts on position 0.
                DialogInterface.OnClickListener reportListener = new ReportDialogListener(this);
                String[] reportOptions = new String[]{
                        activity.getString(StringIds2.report)
                };
                AppUtils2.showListDialog(activity, activity.getString(StringIds2.reports), reportOptions, reportListener);
            } else if (menuItems.itemIds[pos] == StringIds2.clientsAndRoutes) {
                launchIntent = new Intent(activity.getApplicationContext(), ClientsAndRoutesActivity.class);
                launchIntent.putExtra("is_library", activity.isLibrary);
                launchIntent.putExtra("header", true);
                launchIntent.putExtra("tabId", StringIds2.clientsAndRoutesTab);
                activity.startActivity(launchIntent);
            } else {
                // This is the fallback for every other menu id. The journal receives the id's
                // string text as OPEN_TAB, so the tab is named by its label rather than by a
                // number, and CLEAR_TOP closes anything above an existing journal.
                launchIntent = new Intent(activity.getApplicationContext(), JournalActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.putExtra("is_library", activity.isLibrary);
                launchIntent.putExtra("OPEN_TAB", activity.getString(menuItems.itemIds[pos]));

                activity.startActivity(launchIntent);
            }
        }
    }
}
