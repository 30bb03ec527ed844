package com.selvetec.seller;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BankSoapStandIn;

/** A visit at a trade point (seller_zayavka_v2): GPS radius check, start, finish, loan outcome. */
@RunWith(RobolectricTestRunner.class)
public class SellerVisitTest extends SellerTestSupport {

    static void gpsFix(double lon, double lat) {
        AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO gps_log (pLongitude,pLatitude,pPaketType,pStamp) VALUES (?,?,0,datetime('now','localtime'))",
                new Object[] { lon, lat });
    }

    static seller_zayavka_v2 openVisit(String code) {
        Intent intent = new Intent();
        intent.putExtra("cod_clients_tt", code);
        return start(seller_zayavka_v2.class, intent);
    }

    static void toggle(seller_zayavka_v2 visit) {
        visit.findViewById(R.id.toggleButton1).performClick();
        settle();
    }

    @Test
    public void visitStartsInsideTheRadiusAndFinishesWhenAPhotoExists() {
        seedPoint("TT1", "");
        gpsFix(51.0, 51.0); // ~130 km away: the position does not match the point
        seller_zayavka_v2 visit = openVisit("TT1");
        toggle(visit);
        assertEquals(visit.getString(R.string.gps_location_not_match_address), ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : org.robolectric.Shadows.shadowOf(dialog()).getTitle().toString());
        dialog().dismiss();
        assertEquals("", rows("SELECT * FROM trade_log"));

        gpsFix(50.0, 50.0); // at the point, inside its 100 m radius
        visit = openVisit("TT1");
        toggle(visit);
        assertEquals(visit.getString(R.string.trade_start_work_on_tt), org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
        yes();
        assertEquals("TT1,1;", rows("SELECT cod_clients_tt, fTime IS NULL FROM trade_log"));

        sql("INSERT INTO photo_log (cod_clients_tt,pTime,pPath,comment,photo_type) VALUES ('TT1',datetime('now'),'/x.jpg','',0)");
        visit = openVisit(null);
        toggle(visit); // off: finish the running visit
        yes();
        assertEquals("TT1,0;", rows("SELECT cod_clients_tt, fTime IS NULL FROM trade_log"));
        assertTrue(visit.isFinishing());
        assertTrue(seller_main.pendingPhotoCheck);
    }

    @Test
    public void refusedLoanIsLoggedSentToTheBankAndDropsThePoint() throws Exception {
        try (BankSoapStandIn bank = new BankSoapStandIn()) {
            for (String endpoint : new String[] { "delivery", "ea", "ip", "loan" })
                pref("AB_" + endpoint.toUpperCase() + "_ENDPOINT", bank.url(endpoint));
            pref("TRADE_THIS_USER", "Courier One");
            home.serverIndex = 26;
            seedPoint("$LoanWF123", "");
            TradeDb.startRoute(1, 1); // server 26 keeps cost accounting: visits run inside a route
            seller_zayavka_v2 visit = openVisit("$LoanWF123");
            toggle(visit);
            yes(); // start work with the client
            LinearLayout loan = visit.findViewById(R.id.abLoan);
            assertEquals(View.VISIBLE, loan.getVisibility());

            visit.findViewById(R.id.loanRefuseClient).performClick();
            settle();
            EditText comment = findEdit(dialog().getWindow().getDecorView());
            comment.setText("not at home");
            press(DialogInterface.BUTTON_POSITIVE); // comment
            yes(); // confirm the refusal
            ((EditText) dialog().findViewById(R.id.editTextCostToPoint)).setText("7");
            yes(); // cost to the point
            assertEquals("", rows("SELECT cod FROM clients_tt"));
            assertEquals("0;", rows("SELECT fTime IS NULL FROM trade_log"));
            // The iloan_log record went to the bank (and left the queue once accepted).
            BankSoapStandIn.Call call = bank.getCalls("confirmDelivery").get(0);
            assertEquals("123/ClientRejected/not at home", call.fields.get("dealNo") + "/" + call.fields.get("deliveryCode") + "/" + call.fields.get("comment"));
            assertEquals("", rows("SELECT * FROM iloan_log"));
        }
    }

    @Test
    public void photoDescriptionsSkipACodeWithoutADescription() {
        assertArrayEquals(new String[0], PillUtils.getPhotoDescriptions(RuntimeEnvironment.getApplication(), "MPPIL;911"));
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }
}
