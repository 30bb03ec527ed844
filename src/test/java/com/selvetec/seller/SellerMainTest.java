package com.selvetec.seller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvetec.traker.R;
import com.selvetec.traker.message_main;
import com.selvetec.traker.prefs_trade;
import com.selvetec.traker.task_main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import stubs.TradeServerStandIn;

/** The seller menu (seller_main opened with lite=1, as home's agent button does) and its own jobs. */
@RunWith(RobolectricTestRunner.class)
public class SellerMainTest extends SellerTestSupport {

    static seller_main openMenu() {
        Intent intent = new Intent();
        intent.putExtra("lite", 1);
        return start(seller_main.class, intent);
    }

    static void tap(seller_main menu, int title) {
        GridView grid = menu.findViewById(R.id.gridViewTrade);
        MainMenuAdapter adapter = (MainMenuAdapter) grid.getAdapter();
        int index = Arrays.asList(adapter.titleIds).indexOf(title);
        assertTrue("menu has " + menu.getString(title), index >= 0);
        grid.performItemClick(adapter.getView(index, null, grid), index, 0);
        settle();
    }

    static RadioGroup radios(Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    private static RadioGroup find(View v) {
        if (v instanceof RadioGroup) return (RadioGroup) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RadioGroup found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void menuItemsReachTheirScreensAndDialogs() {
        seller_main menu = openMenu();
        Object[][] screens = { { R.string.trade_work_with_tt, seller_zayavka_v2.class }, { R.string.plan, seller_plan.class },
                { R.string.tasks, task_main.class }, { R.string.messages, message_main.class }, { R.string.trade_setting, prefs_trade.class } };
        for (Object[] s : screens) {
            tap(menu, (Integer) s[0]);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) s[1]).getName(), next.getComponent().getClassName());
            if (s[1] == seller_plan.class)
                assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), next.getStringExtra("curDate"));
        }
        tap(menu, R.string.photo_create);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(menu).getNextStartedActivityForResult().intent.getAction());

        // The manual dialog lists the trade tables; "points" opens them in seller_table.
        tap(menu, R.string.trade_manual);
        ListView tables = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        View points = tables.getAdapter().getView(1, null, tables);
        assertEquals(menu.getString(R.string.trade_tt), ((TextView) points.findViewById(R.id.contactEntryName)).getText().toString());
        tables.performItemClick(points, 1, 0);
        Intent table = shadowOf(menu).getNextStartedActivity();
        assertEquals(seller_table.class.getName(), table.getComponent().getClassName());
        assertTrue(table.getStringExtra("query").contains("FROM clients_tt"));
        assertEquals("selvetec_trade.db", table.getStringExtra("dbname"));

        tap(menu, R.string.trade_data_exchange);
        ListView exchange = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals(menu.getString(R.string.load_data),
                ((TextView) exchange.getAdapter().getView(0, null, exchange).findViewById(R.id.contactEntryName)).getText().toString());
    }

    @Test
    public void dinnerBreakIsKeptInTradeLogAndEndedFromAnyItem() {
        seller_main menu = openMenu();
        tap(menu, R.string.trade_begin_dinner);
        yes();
        assertEquals("dinner,1;", rows("SELECT cod_clients_tt, fTime IS NULL FROM trade_log"));

        // A reopened menu finds the open dinner; any item then only asks to end it.
        menu = openMenu();
        while (shadowOf(menu).getNextStartedActivity() != null) ;
        tap(menu, R.string.plan);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(menu.getString(R.string.trade_end_dinner) + "?", shadowOf(dialog()).getMessage().toString());
        yes();
        assertEquals("dinner,0;", rows("SELECT cod_clients_tt, fTime IS NULL FROM trade_log"));
    }

    @Test
    public void routeIsStartedPaidAndFinishedWithCosts() {
        pref("TRADE_COST_ACCOUNTING", true);
        seller_main menu = openMenu();
        GridView grid = menu.findViewById(R.id.gridViewTrade);
        assertFalse("no visits before a route", Arrays.asList(((MainMenuAdapter) grid.getAdapter()).titleIds).contains(R.string.trade_work_with_tt));
        tap(menu, R.string.start_route);
        yes();
        ((RadioButton) radios(dialog()).getChildAt(1)).setChecked(true); // by car
        yes();
        ((RadioButton) radios(dialog()).getChildAt(2)).setChecked(true); // city + region
        yes();
        assertEquals("2,3,1;", rows("SELECT rideType, region, fTime IS NULL FROM cost_route"));

        tap(menu, R.string.cost_accounting);
        ((EditText) dialog().findViewById(R.id.editTextPay)).setText("12,5");
        ((EditText) dialog().findViewById(R.id.editTextCostComment)).setText("parking");
        yes();

        tap(menu, R.string.finish_route);
        yes();
        ((EditText) dialog().findViewById(R.id.editTextDistanceCovered)).setText("40");
        ((EditText) dialog().findViewById(R.id.editTextCostLiterFuel)).setText("2.5");
        yes();
        assertEquals("125,0,1;0,40,null;",
                rows("SELECT CAST(route_cost*10 AS INTEGER), CAST(mileage AS INTEGER), comment='parking' FROM cost_route_points ORDER BY fid"));
        assertEquals("0;", rows("SELECT fTime IS NULL FROM cost_route"));
        assertEquals(2.5f, prefs_trade.getFuelCost(menu), 0.001f);
    }

    @Test
    public void dayReportUploadsFinishedVisitsToTheTradeServer() throws Exception {
        try (TradeServerStandIn server = new TradeServerStandIn()) {
            pref("TRADE_SERVER_HOST", server.host());
            sql("INSERT INTO trade_log (cod_clients_tt,id_trade_type,sTime,fTime,comment,is_send) VALUES ('TT1',3,datetime('now','-1 hour'),datetime('now'),'',0)");
            sql("INSERT INTO trade_log (cod_clients_tt,id_trade_type,sTime,comment,is_send) VALUES ('TT2',3,datetime('now'),'',0)");
            seller_main menu = openMenu();
            tap(menu, R.string.trade_data_exchange);
            ListView exchange = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
            exchange.performItemClick(exchange.getAdapter().getView(1, null, exchange), 1, 0);
            settle();
            assertEquals(1, server.getReceived("SetWorks").size());
            assertEquals("TT1", server.getReceived("SetWorks").get(0).getString("tt_code"));
            assertEquals("TT1,1;TT2,0;", rows("SELECT cod_clients_tt, is_send FROM trade_log ORDER BY fid"));
        }
    }

    @Test
    public void dayReportOffersToMailTheVisitsAsXls() throws Exception {
        try (TradeServerStandIn server = new TradeServerStandIn()) {
            pref("TRADE_SERVER_HOST", server.host());
            pref("PREFERENCES_SMS_MAILS", "office@example.org");
            new java.io.File(com.selvetec.traker.TradeDbHelper.tradeDirPath).mkdirs(); // as ActivityHost makes it
            sql("INSERT INTO monitoring (GUID,DT,TT_COD) VALUES ('M1',datetime('now'),'TT1')");
            seller_main menu = openMenu();
            tap(menu, R.string.trade_data_exchange);
            ListView exchange = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
            exchange.performItemClick(exchange.getAdapter().getView(1, null, exchange), 1, 0);
            settle();
            ((CheckBox) radios(dialog()).getChildAt(2)).setChecked(true); // "Send other?"
            yes();
            Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("SkyReport "));
        }
    }

    @Test
    public void photosGoOutByMailAndVanishedFilesLeaveTheQueue() throws Exception {
        pref("TRADE_PHOTO_TARGET", "3"); // e-mail
        pref("TRADE_EMAIL_ADDRESS", "office@example.org");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File photo = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "tt1.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
        sql("INSERT INTO photo_log (cod_clients_tt,pTime,pPath,comment,photo_type) VALUES ('TT1',datetime('now'),?,'shelf',0)", photo.getPath());
        sql("INSERT INTO photo_log (cod_clients_tt,pTime,pPath,comment,photo_type) VALUES ('TT1',datetime('now'),'/gone/x.jpg','',0)");
        seller_main menu = openMenu();
        tap(menu, R.string.trade_data_exchange);
        ListView exchange = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        exchange.performItemClick(exchange.getAdapter().getView(2, null, exchange), 2, 0); // photo
        settle();
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("TT: TT1"));
        assertEquals(photo.getPath() + ";", rows("SELECT pPath FROM photo_log")); // the vanished one is dropped
        yes(); // delete the mailed photos from the phone
        assertEquals("", rows("SELECT pPath FROM photo_log"));
        assertFalse(photo.exists());
    }
}
