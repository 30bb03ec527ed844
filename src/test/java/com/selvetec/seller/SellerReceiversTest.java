package com.selvetec.seller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.selvetec.traker.home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubs.BankSoapStandIn;

/** The broadcasts of the area: com.selvetec.GOTO_AGENT (seller_mt_receiver) and the 5-minute seller_timer. */
@RunWith(RobolectricTestRunner.class)
public class SellerReceiversTest extends SellerTestSupport {

    @Test
    public void gotoAgentOpensTheSellerMenuOnlyWhenTheAgentIsOn() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.selvetec.GOTO_AGENT").setPackage(app.getPackageName()));
        settle();
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(seller_main.class.getName(), menu.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, menu.getFlags());

        home.agentEnabled = false;
        app.sendBroadcast(new Intent("com.selvetec.GOTO_AGENT").setPackage(app.getPackageName()));
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void bankServersGetAFiveMinuteTimerThatSendsPendingStatuses() throws Exception {
        try (BankSoapStandIn bank = new BankSoapStandIn()) {
            for (String endpoint : new String[] { "delivery", "ea", "ip", "loan" })
                pref("AB_" + endpoint.toUpperCase() + "_ENDPOINT", bank.url(endpoint));
            pref("TRADE_THIS_USER", "Courier One");
            home.serverIndex = 36;
            SellerMainTest.openMenu();
            ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(300000L, alarm.getIntervalMs());
            assertEquals(seller_timer.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

            sql("INSERT INTO iloan_log (dealNo,deliveryCode,address,comment) VALUES ('$LoanWF77','MeetingPostponed','Main st 1','tomorrow')");
            alarm.operation.send();
            settle();
            assertEquals("77", bank.getCalls("confirmDelivery").get(0).fields.get("dealNo"));
            assertEquals("", rows("SELECT * FROM iloan_log"));
        }
    }
}
