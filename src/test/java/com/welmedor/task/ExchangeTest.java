package com.welmedor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.selvetec.traker.R;
import com.welmedor.catalog.JsonImporter;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.HomeActivity;
import com.welmedor.main.JournalActivity;
import com.welmedor.main.SelvetecDbHelper;
import com.welmedor.main.StringIds2;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.FtpStandIn;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    /** The exchange of the module's start screen sends To1C.zip, then receives From1C.zip and imports it. */
    @Test
    public void exchangeSendsTheDocumentsAndImportsTheCatalogFrom1C() throws Exception {
        AppUtils2.dbHelper = new SelvetecDbHelper(RuntimeEnvironment.getApplication());
        // the module's start-up (SyncTask, before its licence check) makes the storage folder
        new File(AppUtils2.storagePath + "/welmedor").mkdirs();
        File home = Files.createTempDirectory("ftp").toFile();
        new File(home, "agent").mkdirs();
        String json = "{\"CATALOGS\":{\"CATALOG\":[{\"@attributes\":{\"GUID\":\"9450980F-FB59-47E3-BAE2-AA3C58441B1A\","
                + "\"KILLALL\":\"1\"},\"ELEMENTS\":{\"ITEM\":{\"@attributes\":{\"GUID\":\"C9\",\"Name\":\"New shop\"}}}}]}}";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(home, "agent/From1C.zip")))) {
            zip.putNextEntry(new ZipEntry("FromCDB.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        try (FtpStandIn ftp = new FtpStandIn(home, "agent1", "secret")) {
            HomeActivity start = startWith(ftp);
            GridView grid = (GridView) start.findViewById(R.id.home_grid);

            choose(grid, 1);   // send
            File sent = ftp.file("agent/To1C.zip");
            for (int i = 0; i < 500 && !done(); i++) idle();
            assertTrue("To1C.zip reached the server: " + log(), sent.isFile());
            try (ZipFile zip = new ZipFile(sent)) {
                assertTrue(zip.getEntry("ToCDB.xml") != null);
            }

            choose(grid, 0);   // receive, then yes to "import?"
            for (int i = 0; i < 500 && !done(); i++) idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            String name = null;
            for (int i = 0; i < 500 && name == null; i++) {
                idle();
                name = contractor("C9");
            }
            assertEquals(log(), "New shop", name);
            for (int i = 0; i < 500 && !done(); i++) idle();
        }
    }

    /** The server refuses To1C.zip (a folder of that name is in the way): the send is an error, not a success. */
    @Test
    public void refusedUploadIsReportedAsAnError() throws Exception {
        AppUtils2.dbHelper = new SelvetecDbHelper(RuntimeEnvironment.getApplication());
        new File(AppUtils2.storagePath + "/welmedor").mkdirs();
        File home = Files.createTempDirectory("ftp").toFile();
        new File(home, "agent/To1C.zip").mkdirs();
        try (FtpStandIn ftp = new FtpStandIn(home, "agent1", "secret")) {
            HomeActivity start = startWith(ftp);
            choose((GridView) start.findViewById(R.id.home_grid), 1);   // send
            for (int i = 0; i < 500 && !done(); i++) idle();
            for (int i = 0; i < 50; i++) idle();
            String log = log();
            assertTrue(log, done());
            assertFalse(log, log.contains("успешно выгружен"));
            assertTrue(log, log.contains("To1C.zip не выгружен"));
        }
    }

    /** An export with exactly one catalog has CATALOG as an object, not an array; it is imported all the same. */
    @Test
    public void aJsonExportWithASingleCatalogObjectIsImported() throws Exception {
        AppUtils2.dbHelper = new SelvetecDbHelper(RuntimeEnvironment.getApplication());
        File json = File.createTempFile("FromCDB", ".json");
        Files.write(json.toPath(), ("{\"CATALOGS\":{\"CATALOG\":{\"@attributes\":{\"GUID\":\"9450980F-FB59-47E3-BAE2-AA3C58441B1A\"},"
                + "\"ELEMENTS\":{\"ITEM\":{\"@attributes\":{\"GUID\":\"C9\",\"Name\":\"New shop\"}}}}}}").getBytes(StandardCharsets.UTF_8));
        ZipImportTask task = new ZipImportTask(RuntimeEnvironment.getApplication(), "From1C.zip", false);
        assertNull(JsonImporter.importJson(RuntimeEnvironment.getApplication(), task, json));
        assertEquals("New shop", contractor("C9"));
    }

    /** Points the FTP settings at the stand-in and opens the trade home screen. */
    private static HomeActivity startWith(FtpStandIn ftp) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("FTP_HOST", ftp.host()).putString("FTP_PORT", String.valueOf(ftp.port()))
                .putString("FTP_USER", "agent1").putString("FTP_PASSWORD", "secret")
                .putString("FTP_FOLDER", "agent").commit();
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("is_library", true)).setup().get();
    }

    private static void choose(GridView grid, int which) {
        for (int pos = 0; pos < grid.getCount(); pos++) {
            if ((int) grid.getItemIdAtPosition(pos) == StringIds2.exchange) {
                grid.performItemClick(null, pos, StringIds2.exchange);
            }
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static boolean done() {
        return JournalActivity.currentTask != null
                && JournalActivity.currentTask.getStatus() == android.os.AsyncTask.Status.FINISHED;
    }

    private static String contractor(String guid) {
        Cursor c = AppUtils2.dbHelper.getReadableDatabase().rawQuery(
                "SELECT Name FROM CATALOG_CONTRACTORS WHERE GUID = ?", new String[]{guid});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static String log() {
        Cursor c = AppUtils2.dbHelper.getReadableDatabase().rawQuery("SELECT pText FROM sean_log", null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) b.append(c.getString(0)).append(" | ");
        c.close();
        return b.toString();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
