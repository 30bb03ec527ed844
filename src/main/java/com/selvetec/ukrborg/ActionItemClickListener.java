package com.selvetec.ukrborg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvetec.traker.R;

/**
 * Action picker (find debt, find job, new job): runs the action named in the tapped row, then
 * closes the picker.
 */
final class ActionItemClickListener implements AdapterView.OnItemClickListener {
    final agent_ub_main activity;

    ActionItemClickListener(agent_ub_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TextView entryName = (TextView) view.findViewById(R.id.contactEntryName);
        final String name = entryName.getText().toString();

        agent_ub_main.onActionSelected(activity, name);

        if (activity.dialog != null) {
            activity.dialog.cancel();
            agent_ub_main.clearDialog(activity);
        }
    }
}
