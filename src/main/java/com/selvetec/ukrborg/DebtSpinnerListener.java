/*
 * When a debt is picked in the activity's idSpinner, this listener stores its code as debtId and
 * fills debtorEdit with the debtor read from tasks_ub_debt for that id.
 */
package com.selvetec.ukrborg;

import android.view.View;
import android.widget.AdapterView;

import com.selvetec.other.NamedItem;
import com.selvetec.traker.AppUtils;

final class DebtSpinnerListener implements AdapterView.OnItemSelectedListener {
    final agent_ub_job activity;

    DebtSpinnerListener(final agent_ub_job _activity) {
        super();
        activity = _activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // parseInt throws NumberFormatException if the selected item's code is not an integer.
        activity.debtId = Integer.parseInt(((NamedItem) activity.idSpinner.getSelectedItem()).getCode());
        activity.debtorEdit.setText(AppUtils.queryString(AppUtils.tradeDbHelper, "SELECT debtor FROM tasks_ub_debt WHERE id=" + activity.debtId));
    }

    @Override
    public final void onNothingSelected(AdapterView<?> arg0) {
    }
}
