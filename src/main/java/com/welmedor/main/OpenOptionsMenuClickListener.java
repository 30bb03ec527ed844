/*
 * Opens the activity's options menu on each click. On screens larger than normal it briefly sets
 * the screen size to normal for the call.
 */
package com.welmedor.main;

import android.content.res.Configuration;
import android.view.View;

/**
 * Открыть список настроек.
 * На экранах больше обычного размер на время открытия
 * меню выставляется обычным
 */
final class OpenOptionsMenuClickListener implements View.OnClickListener {
    final CashActivity activity;

    OpenOptionsMenuClickListener(CashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final Configuration configuration = activity.getResources().getConfiguration();
        // SCREENLAYOUT_SIZE_MASK keeps only the size bits, so large and xlarge screens take the
        // first branch.
        int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // The whole screenLayout value is saved and written back afterwards; during
            // openOptionsMenu it holds only SCREENLAYOUT_SIZE_NORMAL, so its other flags are
            // cleared.
            int size = configuration.screenLayout;
            configuration.screenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL;
            activity.openOptionsMenu();
            // вернуть как было
            configuration.screenLayout = size;
        } else {
            activity.openOptionsMenu();
        }
    }
}
