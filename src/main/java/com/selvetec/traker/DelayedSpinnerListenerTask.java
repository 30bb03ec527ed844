/*
 * Timer task that attaches the given selection listener to docTypeSpinner when it fires, so
 * selections made before then reach no listener.
 */
package com.selvetec.traker;

import android.widget.AdapterView;

import java.util.TimerTask;

final class DelayedSpinnerListenerTask extends TimerTask {
    private final AdapterView.OnItemSelectedListener listener;
    final photo photoScreen;

    DelayedSpinnerListenerTask(photo photoScreen, AdapterView.OnItemSelectedListener listener) {
        this.photoScreen = photoScreen;
        this.listener = listener;
    }

    @Override
    public final void run() {
        photoScreen.docTypeSpinner.setOnItemSelectedListener(listener);
    }
}
