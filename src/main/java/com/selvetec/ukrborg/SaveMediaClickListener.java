/*
 * The confirm handler of the media save dialog. It inserts one tasks_ub_media row for the captured
 * file with the typed comment, the last known location and SQLite's current UTC time, then closes
 * the dialog and tells the user the file was saved. The debt id, media type and path arrive as
 * text at construction and are placed into the SQL as they are.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selvetec.traker.R;
import com.selvetec.traker.AppUtils;

final class SaveMediaClickListener implements DialogInterface.OnClickListener {
    final agent_ub_job activity;
    private final EditText commentField;
    private final String debtIdText;
    private final String mediaTypeText;
    private final String pathText;

    SaveMediaClickListener(final agent_ub_job _activity, final EditText _commentField, final String _debtIdText, final String _mediaTypeText, final String _pathText) {
        activity = _activity;
        this.commentField = _commentField;
        this.debtIdText = _debtIdText;
        this.mediaTypeText = _mediaTypeText;
        this.pathText = _pathText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        // The comment is trimmed, and its single quotes are doubled for the SQL literal.
        String commentValue = commentField.getText().toString().trim().replaceAll("\'", "\'\'");

        String longitudeText = "0.0";
        String latitudeText = "0.0";

        // Both coordinates stay 0.0 when getLastLocation returns null or an array whose length is
        // not two.
        double[] location = AppUtils.getLastLocation(activity);
        if (location != null && location.length == 2) {
            // Commas become dots so the number is valid in SQL. Index 0 is stored as longitude and
            // index 1 as latitude.
            longitudeText = Double.toString(location[0]).replaceAll(",", ".");
            latitudeText = Double.toString(location[1]).replaceAll(",", ".");
        }

        AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT INTO tasks_ub_media (stamp,debt_id,mediatype,path,comment,longitude,latitude) VALUES (datetime(\'now\'),"
                + debtIdText
                + ","
                + mediaTypeText
                + ",\'"
                + pathText
                + "\',\'"
                + commentValue
                + "\',"
                + longitudeText + "," + latitudeText + ");");
        dialog.cancel();
        AppUtils.showMessage(activity, activity.getString(R.string.file_saved), false);
    }
}
