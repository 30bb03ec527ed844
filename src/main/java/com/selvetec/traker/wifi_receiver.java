/*
 * Receives Wi-Fi broadcasts and keeps gps_service.featureFlag1 at 1 while Wi-Fi is connected and
 * at 0 otherwise. On a connection it may start the service with commands 2, 1 and 7. Command 2
 * depends only on the update preference. Commands 1 and 7 run only once their elapsed-time
 * deadline in gps_timer has passed.
 */
package com.selvetec.traker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemClock;

public class wifi_receiver extends BroadcastReceiver
{

    public wifi_receiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A supplicant disconnect clears the flag; a supplicant connect changes nothing here.
        if(intent.getAction().equals("android.net.wifi.supplicant.CONNECTION_CHANGE"))
        {
            if(!intent.getBooleanExtra("connected", false))
            {
                gps_service.featureFlag1 = 0;
                gps_timer.logAsync("WiFi \u043E\u0442\u043A\u043B\u044E\u0447\u0435\u043D!",0);
            }
        } else
        if(intent.getAction().equals("android.net.wifi.STATE_CHANGE"))
            if(((NetworkInfo)intent.getParcelableExtra("networkInfo")).isConnected())
            {
                gps_service.featureFlag1 = 1;
                try
                {
                    // elapsedRealtime counts from boot and includes sleep, so the deadlines keep
                    // working while the device sleeps.
                    long l = SystemClock.elapsedRealtime();
                    gps_timer.logAsync("WiFi \u0432\u043A\u043B\u044E\u0447\u0435\u043D!",0);
                    if(prefs.getCheckUpdates(context))
                    {
                        // nextSmsTime is moved six hours ahead but is not checked here, so command
                        // 2 runs on each connect while update checks are enabled.
                        gps_timer.nextSmsTime = 21600000L + l;
                        Intent intent2 = new Intent(context, etap_2_service.class);
                        intent2.putExtra("command", 2);
                        context.startService(intent2);
                    }
                    // Command 1 is spaced at least two minutes apart. For example, a connect at
                    // 1,000,000 ms sets the deadline to 1,120,000 ms, so a connect at 1,100,000 ms
                    // skips it.
                    if(l > gps_timer.nextPollTime)
                    {
                        gps_timer.nextPollTime = 120000L + l;
                        intent = new Intent(context, etap_2_service.class);
                        intent.putExtra("command", 1);
                        context.startService(intent);
                    }
                    // Command 7 also requires call logging to be enabled and is spaced at least
                    // ten minutes apart.
                    if(l > gps_timer.nextFixTime && prefs_trade.isLogCalls(context))
                    {
                        gps_timer.nextFixTime = l + 600000L;
                        intent = new Intent(context, etap_2_service.class);
                        intent.putExtra("command", 7);
                        context.startService(intent);
                    }
                }
                catch(Exception exception)
                {
                    gps_timer.logAsync("\u041E\u0448.WiFi \u0432\u043A\u043B\u044E\u0447\u0435\u043D: " + exception.getLocalizedMessage(),0);
                }
            } else
            {
                // Any state change whose network info is not connected resets the flag.
                gps_service.featureFlag1 = 0;
            }
    }
}
