/*
 * A focus listener that ignores every focus change; it only keeps a reference to the LoadTableTask
 * that created it.
 */
package com.welmedor.main;

import android.view.View;

final class NoOpFocusListener implements View.OnFocusChangeListener {
    final LoadTableTask owner;

    NoOpFocusListener(LoadTableTask loadTableTask) {
        this.owner = loadTableTask;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {}
}
