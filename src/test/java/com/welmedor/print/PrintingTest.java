package com.welmedor.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selvetec.traker.R;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.SelvetecDbHelper;
import com.welmedor.main.ViewIds;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ReceiptPrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    @Test
    public void orderIsPrintedOnTheChosenNetworkPrinter() throws Exception {
        AppUtils2.dbHelper = new SelvetecDbHelper(RuntimeEnvironment.getApplication());
        AppUtils2.dbHelper.getWritableDatabase().execSQL(
                "INSERT INTO CATALOG_CONTRACTORS (GUID,Name,NameUpper) VALUES ('C1','Corner shop','CORNER SHOP')");
        AppUtils2.dbHelper.getWritableDatabase().execSQL(
                "INSERT INTO DOCUMENT_ORDER (GUID,DT,DocNumber,A03,A08) VALUES ('O1','2026-12-15 10:00:00','7','C1',12)");
        try (ReceiptPrinterStandIn printer = new ReceiptPrinterStandIn("RP-80")) {
            PrinterActivity screen = Robolectric.buildActivity(PrinterActivity.class,
                    new Intent().putExtra("GUID", "O1").putExtra("DOC_TYPE", R.string.tab_order)).setup().get();
            // the device chooser opened by the screen answers with a typed host:port
            Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(DeviceListActivity.class.getName(), chooser.getComponent().getClassName());
            shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                    new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "127.0.0.1:" + printer.getPort()));
            View print = screen.findViewById(ViewIds.printButton);
            for (int i = 0; i < 300 && !print.isEnabled(); i++) idle();
            assertTrue("connected to the printer", print.isEnabled());

            print.performClick();
            String sent = "";
            for (int i = 0; i < 300 && !sent.endsWith("\u001bJn"); i++) {
                idle();
                sent = new String(printer.getPrinted(), Charset.forName("CP1251"));
            }
            assertTrue(sent, sent.contains("Corner shop"));
            assertTrue("ESC @ starts the receipt", sent.contains("\u001b@"));
            assertTrue("the paper is fed at the end", sent.endsWith("\u001bJn"));
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
