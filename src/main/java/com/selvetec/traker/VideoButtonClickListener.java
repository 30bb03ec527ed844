/*
 * Handles the photo screen's shutter button. In video mode it toggles recording: stopping releases
 * the recorder, relocks the camera and resets state, then asks about saving if the stop succeeded.
 * Starting swaps the icon and restores it if recording did not begin. In photo mode it takes a
 * picture, at most once per two seconds.
 */
package com.selvetec.traker;

import android.os.SystemClock;
import android.view.View;

final class VideoButtonClickListener implements View.OnClickListener {
    final photo photoScreen;

    VideoButtonClickListener(photo photoScreen) {
        this.photoScreen = photoScreen;
    }

    @Override
    public final void onClick(View view) {
        if (photoScreen.isVideo) {
            if (photoScreen.recording) {
                boolean stopped = true;
                try {
                    String errtxt = "Стоп видео: " + photoScreen.videoFile.getName();
                    gps_timer.logAsync(errtxt, 0);
                    // If stop throws, the partial file is deleted and no save prompt follows; the
                    // cleanup below runs either way.
                    photoScreen.recorder.stop();
                } catch (Exception e) {
                    String errStr = "Ош.видео: " + e.getLocalizedMessage();
                    gps_timer.logAsync(errStr, 0);
                    AppUtils.showMessage(photoScreen, photoScreen.getString(R.string.error) + ": " + e.getLocalizedMessage(), true);
                    photoScreen.videoFile.delete();
                    stopped = false;
                }
                photoScreen.releaseRecorder();
                // The camera is relocked after the recorder is released so the preview can use it
                // again.
                photoScreen.camera.lock();
                photo.resetRecording(photoScreen);
                photoScreen.photoButton.setImageResource(R.drawable.movie);
                if (stopped) {
                    AppUtils.showConfirmDialog(photoScreen, photoScreen.getString(R.string.save) + " " + photoScreen.getString(R.string.video) + "?", photoScreen.dialogPositiveListener, photoScreen.dialogNegativeListener, R.drawable.movie);
                }
            } else {
                photoScreen.photoButton.setImageResource(R.drawable.checkmark);
                photo.startRecording(photoScreen);
                // startRecording reports failure only through the recording flag, so the icon
                // reverts to the movie image.
                if (!photoScreen.recording) {
                    photoScreen.photoButton.setImageResource(R.drawable.movie);
                }
            }
        } else {
            // Taps less than 2000 ms after the last accepted photo only show a message; lastTime
            // moves only when a photo is actually taken.
            if (SystemClock.elapsedRealtime() - photoScreen.lastTime < 2000) {
                AppUtils.showMessage(photoScreen, photoScreen.getString(R.string.take_your_time) + "!", false);
            } else {
                photoScreen.lastTime = SystemClock.elapsedRealtime();
                photoScreen.takePhoto();
            }
        }
    }
}
