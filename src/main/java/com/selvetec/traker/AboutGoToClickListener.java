package com.selvetec.traker;

import android.content.Intent;
import android.view.View;

/**
 * The "go to" icon of the info screen: opens the log screen.
 */
final class AboutGoToClickListener implements View.OnClickListener {
    final about owner;

    AboutGoToClickListener(about owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.startActivity(new Intent(owner.getApplicationContext(), log.class));
    }
}
