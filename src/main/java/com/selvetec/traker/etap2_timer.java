/*
 * Broadcast receiver that first makes sure the shared database helpers exist. When the network is
 * available, it starts etap_2_service with command 99 and the foreground flag, zeroing the
 * service's lastRequestTime first. Without a network it only logs.
 */
package com.selvetec.traker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.lang.reflect.Method;

public class etap2_timer extends BroadcastReceiver {

    /**
     * Parameter types for the reflective lookup of Context.startForegroundService(Intent).
     */
    private static final Class[] intentParamTypes = new Class[] { Intent.class };
    /**
     * One-element argument array, refilled with the intent before each reflective call.
     */
    private Object[] startForegroundArgs = new Object[1];

    private Method startForegroundMethod;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The static helpers may still be null when the receiver runs before any screen has
        // created them, so they are created on demand.
        if (AppUtils.dbHelper == null) {
            AppUtils.dbHelper = new SelvetecDbHelper(context);
        }
        if (AppUtils.tradeDbHelper == null) {
            AppUtils.tradeDbHelper = new TradeDbHelper(context);
        }
        if (AppUtils.isNetworkAvailable(context)) {
            gps_timer.logAsync("Проверка событий...", 0);
            Intent its = new Intent(context, etap_2_service.class);
            its.putExtra("command", 99);
            its.putExtra("is_foreground", true);
            etap_2_service.lastRequestTime = 0L;
            try {
                // startForegroundService is looked up reflectively on API 26+
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundMethod = context.getClass().getMethod("startForegroundService", intentParamTypes);
                    startForegroundArgs[0] = its;
                    startForegroundMethod.invoke(context, startForegroundArgs);
                } else context.startService(its);
            } catch (Throwable t) {
                gps_timer.logAsync("Ош. startForegroundService: " + t.getMessage(), 0);
            }
        } else {
            gps_timer.logAsync("Интернет недоступен!", 0);
        }
    }
}
