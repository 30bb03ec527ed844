package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class OpenMapListener implements DialogInterface.OnClickListener {

    private final Context context;
    private final String crypt;

    OpenMapListener(Context c, String ms) {
        this.context = c;
        this.crypt = ms;
    }

    @Override
    public final void onClick(DialogInterface dialog, int idx) {
        // Records the accepted agreement (state 1), then opens the map screen. The click index is ignored.
        AppUtils.setEulaState(context,crypt,1);
        context.startActivity(new Intent(context, etap_2_newopenmap.class));
    }
}
