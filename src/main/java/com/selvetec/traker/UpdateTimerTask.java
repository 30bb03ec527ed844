/*
 * Timer callback that moves work onto the selvetec activity's handler by posting an
 * UpdateTaskRunnable; when the handler is null the tick is skipped.
 */
package com.selvetec.traker;

import java.util.TimerTask;

final class UpdateTimerTask extends TimerTask {
    final selvetec owner;

    private UpdateTimerTask(final selvetec owner) {
        super();
        this.owner = owner;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor.
     */
    UpdateTimerTask(final selvetec selvetec, final byte b) {
        this(selvetec);
    }

    @Override
    public final void run() {
        if (this.owner.handler != null) {
            this.owner.handler.post((Runnable)new UpdateTaskRunnable(this));
        }
    }
}
