package com.selvetec.ukrborg;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvetec.traker.R;

/**
 * Reference picker: opens the table named in the tapped row, then closes the picker.
 */
final class ManualItemClickListener implements AdapterView.OnItemClickListener {
    final agent_ub_main activity;
    private final Context context;

    ManualItemClickListener(agent_ub_main activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TextView entryName = (TextView) view.findViewById(R.id.contactEntryName);
        final String name = entryName.getText().toString();

        agent_ub_main.openTable(name, context);

        if (activity.dialog != null) {
            activity.dialog.cancel();
            agent_ub_main.clearDialog(activity);
        }
    }
}
