/*
 * Click handler for the about screen that opens the home activity with FLAG_ACTIVITY_CLEAR_TOP,
 * then finishes the activity that owns the clicked view.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class AboutHomeClickListener implements View.OnClickListener {
    final about owner;

    AboutHomeClickListener(about owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(owner.getApplicationContext(), home.class);
        // The clicked view's context must be an Activity, because it is cast before finish is
        // called.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        owner.startActivity(intent);
        Context context = v.getContext();
        ((Activity) context).finish();
    }
}
