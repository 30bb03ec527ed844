/*
 * Logs WiFi state changes, and when a WiFi network connects it starts an update check if the
 * update-check setting is on. A supplicant disconnect is only logged, and other actions are
 * ignored.
 */
package com.welmedor.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.welmedor.main.AppUtils2;
import com.welmedor.prefs.PrefsTrade;
import com.welmedor.task.UpdateCheckTask;

public class WifiReceiver extends BroadcastReceiver {

    public WifiReceiver(){}

    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            // A missing extra defaults to false, so it is logged as a disconnect.
            if(!intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false)) {
                AppUtils2.sendLogInBackground("WiFi отключен!", context);
            }
        } else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only connected states act; connecting or disconnected states pass silently.
            if(networkInfo.isConnected()) {
                try {
                    AppUtils2.sendLogInBackground("WiFi включен!", context);
                    if(PrefsTrade.isCheckUpdate(context)){
                        // The check runs with showResult off, so it starts without user
                        // interaction.
                        UpdateCheckTask task = new UpdateCheckTask();
                        task.context = context;
                        task.showResult = false;
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception ex) {
                    // Errors while starting the check are logged here and not thrown.
                    AppUtils2.sendLogInBackground("Ош.WiFi включен: " + ex.getLocalizedMessage(), context);
                }
            }
        }
    }
}
