/*
 * Starts JournalActivity when clicked, with the boolean extras is_library and is_safe both set to
 * true; the intent uses the application context but is launched by the home activity.
 */
package com.selvetec.traker;

import android.content.Intent;
import android.view.View;

import com.welmedor.main.JournalActivity;

final class JournalOpenListener implements View.OnClickListener {
    final home activity;

    JournalOpenListener(home h) {
        this.activity = h;
    }

    public final void onClick(View v) {
        Intent intent = new Intent(this.activity.getApplicationContext(), JournalActivity.class);
        intent.putExtra("is_library", true);
        intent.putExtra("is_safe", true);
        this.activity.startActivity(intent);
    }
}
