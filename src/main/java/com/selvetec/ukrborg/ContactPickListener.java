/*
 * Handles a tap on a contact row by calling the contact named in the row's contactEntryName text,
 * through the activity's makeCall, and then cancelling and clearing any dialog still open.
 */
package com.selvetec.ukrborg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvetec.traker.R;

final class ContactPickListener implements AdapterView.OnItemClickListener {
    final agent_ub_main activity;

    ContactPickListener(agent_ub_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TextView contactEntry = (TextView) view.findViewById(R.id.contactEntryName);
        final String name = contactEntry.getText().toString();

        activity.makeCall(name);

        // The null check lets this run when no dialog is showing.
        if (activity.dialog != null) {
            activity.dialog.cancel();
            activity.clearDialog();
        }
    }
}
