/*
 * Handles a tap on a contact row by sending an SMS to the contact whose name the row shows,
 * through the activity's sendSMS, and then cancelling and clearing any dialog still open.
 */
package com.selvetec.ukrborg;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvetec.traker.R;

final class ContactPickContextListener implements AdapterView.OnItemClickListener {
    final agent_ub_main activity;
    /**
     * Context passed to sendSMS with each tap; it is given at construction and may differ from the
     * activity.
     */
    private final Context context;

    ContactPickContextListener(agent_ub_main activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The name comes from the row's own view, so position and id play no part.
        final TextView contactEntry = (TextView) view.findViewById(R.id.contactEntryName);
        final String name = contactEntry.getText().toString();

        activity.sendSMS(name, context);

        if (activity.dialog != null) {
            activity.dialog.cancel();
            activity.clearDialog();
        }
    }
}
