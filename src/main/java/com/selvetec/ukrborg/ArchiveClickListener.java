/*
 * Forwards a view click to showMediaTypeDialog on the agent_ub_job activity this listener was
 * built with.
 */
package com.selvetec.ukrborg;

import android.view.View;

final class ArchiveClickListener implements View.OnClickListener {
    final agent_ub_job activity;

    ArchiveClickListener(final agent_ub_job _activity) {
        activity = _activity;
    }

    @Override
    public final void onClick(View arg0) {
        activity.showMediaTypeDialog();
    }
}
