package com.selvetec.traker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.selvetec.seller.seller_table;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log screen: the log itself, zones to and from a file, clearing, the cache tables and the KML export. */
@RunWith(RobolectricTestRunner.class)
public class LogTest extends TrakerTestSupport {

    private void sql(String s) {
        AppUtils.dbHelper.getWritableDatabase().execSQL(s);
    }

    /** Checks the index-th radio button of the dialog and presses its OK. */
    private static void choose(AlertDialog d, int index) {
        radios(d.getWindow().getDecorView(), new java.util.ArrayList<>()).get(index).setChecked(true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static java.util.List<RadioButton> radios(View v, java.util.List<RadioButton> out) {
        if (v instanceof RadioButton) out.add((RadioButton) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) radios(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void showsTheLogAndMovesZonesThroughAFile() throws Exception {
        sql("INSERT INTO sean_log (pTime,pText) VALUES ('2026-12-16 10:15:00','first entry')");
        sql("INSERT INTO sean_log (pTime,pText) VALUES ('2026-12-16 10:16:00','second entry')");
        sql("INSERT INTO cell_zones (zone_name,zone_id,cell_id,off_gps,off_gps_time) VALUES ('Office',1,1201,1,5)");
        sql("INSERT INTO cell_zones (zone_name,zone_id,cell_id,off_gps,off_gps_time) VALUES ('Office',1,1202,1,5)");
        new File(Environment.getExternalStorageDirectory(), "selvetec").mkdirs();   // made at start-up
        log l = start(log.class, new Intent());
        assertTrue(waitFor(() -> texts(l.findViewById(R.id.log_text)).contains("10:16:00 second entry\n10:15:00 first entry")));
        assertTrue(texts(l.findViewById(R.id.log_text)).contains("IMEI: " + IMEI));

        // zones -> save to a file
        shadowOf(l).clickMenuItem(R.string.zones);
        choose(dialogWith(l.getString(R.string.info_savelog)), 0);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "selvetec").listFiles((d, n) -> n.startsWith("zones_"));
        assertEquals(1, saved.length);
        assertEquals("Office;1;1201;1;5\r\nOffice;1;1202;1;5\r\n", new String(Files.readAllBytes(saved[0].toPath())));

        // clear only the zones (the log and cell log are ticked by default)
        shadowOf(l).clickMenuItem(R.string.pref_clear);
        AlertDialog clear = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = clear.getListView();
        choices.measure(0, 0);
        choices.layout(0, 0, 480, 2000);   // the rows show the default ticks
        choices.performItemClick(choices, 0, 0);
        choices.performItemClick(choices, 2, 2);
        choices.performItemClick(choices, 5, 5);
        clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0;2;", rows(AppUtils.dbHelper, "SELECT COUNT(*) FROM cell_zones") + rows(AppUtils.dbHelper, "SELECT COUNT(*) FROM sean_log WHERE pText LIKE '%entry'"));

        // zones -> load from the file, twice: the second load adds no copies
        for (int i = 0; i < 2; i++) {
            shadowOf(l).clickMenuItem(R.string.zones);
            choose(dialogWith(l.getString(R.string.info_loadlog)), 1);
            choose(dialogWith(saved[0].getName()), 0);
        }
        assertEquals("Office|1201;Office|1202;", rows(AppUtils.dbHelper, "SELECT zone_name,cell_id FROM cell_zones ORDER BY cell_id"));
    }

    @Test
    public void cacheTablesOpenInTheTableViewerAndTheTrackGoesToKml() throws Exception {
        log l = start(log.class, new Intent());
        shadowOf(l).clickMenuItem(R.string.cache);
        AlertDialog tables = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ListView list = tables.getListView();
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).equals("selvetec_trade.db trade_task")) at = i;
        shadowOf(tables).clickOnItem(at);
        idle();
        Intent table = shadowOf(l).getNextStartedActivity();
        assertEquals(seller_table.class.getName(), table.getComponent().getClassName());
        assertEquals("SELECT * FROM trade_task", table.getStringExtra("query"));
        assertEquals("selvetec_trade.db", table.getStringExtra("dbname"));

        sql("INSERT INTO gps_log (pStamp,pSpeed,pLongitude,pLatitude) VALUES ('2026-12-16 10:15:00',10,30.5,50.4)");
        File folder = new File(Environment.getExternalStorageDirectory(), "fieldtrack");
        Files.write(folder.toPath(), new byte[0]);   // a file where the folder goes: the error is shown as text
        shadowOf(l).clickMenuItem(R.string.pref_to_kml);
        assertTrue(waitFor(() -> dialogWith(l.getString(R.string.error) + " : ") != null));
        folder.delete();   // the folder is made on export
        shadowOf(l).clickMenuItem(R.string.pref_to_kml);
        assertTrue(waitFor(() -> dialogWith(l.getString(R.string.file_saved)) != null));
        File[] kml = folder.listFiles();
        String text = new String(Files.readAllBytes(kml[0].toPath()));
        assertTrue(text, text.contains("<description>2026-12-16 10:15:00, 18 km/h</description><Point><coordinates>30.5,50.4</coordinates>"));
    }
}
