/*
 * Applies the flash mode chosen in a spinner to the photo screen's camera. It reads the camera
 * parameters, sets the mode from the item's text and writes them back.
 */
package com.selvetec.traker;

import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;

final class FlashModeListener implements AdapterView.OnItemSelectedListener {
    final photo photoScreen;

    FlashModeListener(photo photoScreen) {
        this.photoScreen = photoScreen;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String flashMode = parent.getItemAtPosition(position).toString();
        // Any failure, such as a mode the camera rejects or a null camera, is swallowed, so the
        // selection simply has no effect.
        try {
            Camera.Parameters parameters = photoScreen.camera.getParameters();
            parameters.setFlashMode(flashMode);
            photoScreen.camera.setParameters(parameters);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
