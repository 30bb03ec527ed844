package com.selvetec.seller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.selvetec.traker.R;
import com.selvetec.traker.home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TradeServerStandIn;

/** The day plan (seller_plan, opened from the menu with curDate): plan_log + clients_tt, and the actions per point. */
@RunWith(RobolectricTestRunner.class)
public class SellerPlanTest extends SellerTestSupport {

    static String today() {
        return rows("SELECT date('now')").replace(";", "");
    }

    static seller_plan openPlan(String day) {
        Intent intent = new Intent();
        intent.putExtra("curDate", day);
        return start(seller_plan.class, intent);
    }

    /** Taps the plan row of a point and picks the action with this text in the action dialog. */
    static void act(seller_plan plan, int row, String action) {
        ListView list = plan.findViewById(R.id.planListExt);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        settle();
        RadioButton choice = find(dialog().getWindow().getDecorView(), action);
        assertNotNull("action " + action, choice);
        choice.setChecked(true);
        yes();
    }

    private static RadioButton find(View v, String text) {
        if (v instanceof RadioButton && ((RadioButton) v).getText().toString().equals(text)) return (RadioButton) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RadioButton found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void dayPlanMarksVisitedPointsAndOpensTheVisit() {
        String day = today();
        seedPoint("TT1", "");
        sql("INSERT INTO clients_tt (cod,tradenet_cod,name,adress_full,isUser) VALUES ('TT2','N1','Kiosk','Side st 2',0)");
        sql("INSERT INTO plan_log (cod_clients_tt,pTime,pStatus) VALUES ('TT1',?,0),('TT2',?,0),('TT2','2000-01-01',0)", day, day);
        sql("INSERT INTO trade_log (cod_clients_tt,id_trade_type,sTime,comment) VALUES ('TT1',3,datetime('now'),'')");
        seller_plan plan = openPlan(day);
        assertEquals(2, ((ListView) plan.findViewById(R.id.planListExt)).getAdapter().getCount());
        assertEquals("TT1,1;TT2,0;", rows("SELECT cod_clients_tt, pStatus FROM plan_log WHERE pTime='" + day + "' ORDER BY fid"));

        act(plan, 0, plan.getString(R.string.trade_work_with_tt)); // rows go by name: Kiosk (TT2) first
        Intent visit = shadowOf(plan).getNextStartedActivity();
        assertEquals(seller_zayavka_v2.class.getName(), visit.getComponent().getClassName());
        assertEquals("TT2", visit.getStringExtra("cod_clients_tt"));
    }

    @Test
    public void meetingTransferIsShiftedOnTheServerAndInThePlan() throws Exception {
        try (TradeServerStandIn server = new TradeServerStandIn()) {
            pref("TRADE_SERVER_HOST", server.host());
            home.serverIndex = 26;
            String day = today();
            seedPoint("TT1", "MPPIL;card"); // shown with status 3: transfer is offered
            sql("INSERT INTO plan_log (cod_clients_tt,pTime,pStatus) VALUES ('TT1',?,0)", day);
            seller_plan plan = openPlan(day);
            act(plan, 0, plan.getString(R.string.transfer_meet));
            yes(); // the picker proposes the next day
            assertEquals("TT1", server.getReceived("ShiftPlan").get(0).getString("tt"));
            String newDay = server.getReceived("ShiftPlan").get(0).getString("newday");
            assertEquals(rows("SELECT date('" + day + "','+1 day')"), newDay + ";");
            assertEquals(newDay + ";", rows("SELECT pTime FROM plan_log"));
        }
    }
}
