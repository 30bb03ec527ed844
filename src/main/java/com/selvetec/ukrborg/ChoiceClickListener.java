/*
 * Handles the media type chooser: item 0 starts a photo capture and item 1 a video capture. The
 * returned Uri is kept in the activity's photoUri, and any other index changes nothing.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;

import com.selvetec.traker.AppUtils;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    final agent_ub_job activity;

    ChoiceClickListener(final agent_ub_job agent_ub_job) {
        super();
        activity = agent_ub_job;
    }

    @Override
    public final void onClick(DialogInterface arg0, int which) {
        if (which == 0) {
            activity.photoUri = AppUtils.takePhoto(activity);
        }
        if (which == 1) {
            activity.photoUri = AppUtils.takeVideo(activity);
        }
    }
}
