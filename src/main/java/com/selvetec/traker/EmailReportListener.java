/*
 * On a dialog click, composes an activation request email from the IMEI, the app version, the
 * server name and the name and phone typed into two fields, offers it through an email chooser,
 * then closes the calling activity.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

final class EmailReportListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String imei;
    private final EditText nameField;
    private final EditText phoneField;

    EmailReportListener(String str, EditText editText, EditText editText2, Context ctx) {
        this.imei = str;
        this.nameField = editText;
        this.phoneField = editText2;
        this.context = ctx;
    }

    public final void onClick(DialogInterface dialog, int i) {
        // The body ends up as three lines: IMEI, version and server name first, then the name
        // field, then the phone field, each field followed by a semicolon.
        String sBody = new StringBuilder(String.valueOf("Активация для IMEI: " + this.imei + " ver." + home.version + " " + AppUtils.getServerName(home.serverIndex))).append("\n ФИО: ").append(this.nameField.getText().toString()).append(";").toString();
        String sBody2 = new StringBuilder(String.valueOf(sBody)).append("\n Тел.: ").append(this.phoneField.getText().toString()).append(";").toString();
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/xml");
        sendIntent.putExtra("android.intent.extra.EMAIL", new String[]{"support@mail.example"});
        sendIntent.putExtra("android.intent.extra.SUBJECT", "Android activation");
        sendIntent.putExtra("android.intent.extra.TEXT", sBody2);
        // The context must be an Activity for the finish call that follows, which runs straight
        // after the chooser is launched rather than after the mail is sent.
        this.context.startActivity(Intent.createChooser(sendIntent, "Email..."));
        ((Activity) this.context).finish();
    }
}
