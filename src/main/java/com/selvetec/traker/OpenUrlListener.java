package com.selvetec.traker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

final class OpenUrlListener implements DialogInterface.OnClickListener {
    final home activity;
    private final String url;

    OpenUrlListener(home h, String u) {
        this.activity = h;
        this.url = u;
    }

    /**
     * Below API 29, or for any nonzero serverIndex, home.downloadUpdate handles it. Otherwise a VIEW
     * intent opens url with "android/" appended directly, with no slash inserted.
     */
    public final void onClick(DialogInterface dialog, int i) {
        if (Build.VERSION.SDK_INT < 29 || home.serverIndex != 0) {
            home.downloadUpdate(this.activity, this.url);
            return;
        }
        this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder(String.valueOf(this.url)).append("android/").toString())));
    }
}
