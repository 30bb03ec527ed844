/*
 * Returns to the home activity: FLAG_ACTIVITY_CLEAR_TOP brings an existing home instance forward
 * and drops the activities above it, and the activity owning the clicked view is then finished.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class PhotoHomeClickListener implements View.OnClickListener {
    final photo photoScreen;

    PhotoHomeClickListener(photo photoScreen) {
        this.photoScreen = photoScreen;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(photoScreen.getApplicationContext(), home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        photoScreen.startActivity(intent);
        ((Activity) v.getContext()).finish();
    }
}
