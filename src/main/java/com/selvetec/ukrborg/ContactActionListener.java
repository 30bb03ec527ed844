/*
 * Handles a tap on a contact row by reading the name shown in the row's contactEntryName text,
 * passing it to the activity's openContactActionMenu, and then cancelling and clearing any dialog
 * still open.
 */
package com.selvetec.ukrborg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvetec.traker.R;

final class ContactActionListener implements AdapterView.OnItemClickListener {
    final agent_ub_main activity;

    ContactActionListener(agent_ub_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The name is read from the tapped row's view rather than from position or id, so the row
        // layout must contain contactEntryName.
        final TextView contactEntry = (TextView) view.findViewById(R.id.contactEntryName);
        final String name = contactEntry.getText().toString();

        activity.openContactActionMenu(name);

        if (activity.dialog != null) {
            activity.dialog.cancel();
            activity.clearDialog();
        }
    }
}
