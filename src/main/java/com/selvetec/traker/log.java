/*
 * Shows the app's log in a text view and offers a maintenance menu: export and import of cell
 * zones as semicolon-separated files, a list of the tables in both local databases, a background
 * KML export, clearing of chosen tables, and sending the log to support. Each onResume starts a
 * LogLoadTask unless one is still running, and the KML export is guarded the same way. The static
 * helpers take the activity as a parameter so dialog listeners can call them and they can show
 * toasts on it. With the only_log extra, every menu item except sending the log is disabled, and
 * leaving the screen ends the process.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

public class log extends Activity {

    /**
     * Checked state for the clear dialog, one flag per item in the same order as its list;
     * clearTables reads it by index, so the list, this array and those checks must stay aligned.
     * The sean_log and cell_log items start checked.
     */
    boolean[] sel = {true, false, true, false, false, false, false, false, false};
    public static String DateValid = "12.12.2033";
    TextView tv1;
    ProgressDialog pg = null;
    private LogLoadTask logLoadTask = null;
    private KmlExportTask kmlExportTask = null;
    /**
     * Set from the only_log intent extra; it restricts the menu and makes onPause exit the
     * process.
     */
    boolean only_log = false;

    /**
     * Collects table names from the trade database and the main database, each prefixed with its
     * database file name, and shows them as a pick list. A failure on either database only logs
     * and leaves that database's array null.
     */
    private void showCacheTables() {
        String Names3[] = null;
        String NamesDb[] = null;
        AlertDialog.Builder adb = new AlertDialog.Builder(log.this);


        adb.setTitle(getString(R.string.cache));
        Cursor cFirmsData = null;
        try {

            // sqlite_master lists the schema objects of the database; type='table' keeps only
            // tables, sorted by name in descending order.
            cFirmsData = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery
                    ("SELECT DISTINCT name FROM sqlite_master WHERE type='table' ORDER BY name DESC;", null);

            // An empty result leaves Names3 null rather than holding a zero-length array.
            if (cFirmsData != null && cFirmsData.getCount() > 0) {
                cFirmsData.moveToFirst();
                String Names[] = new String[cFirmsData.getCount()];
                int i = 0;
                while (i < cFirmsData.getCount()) {
                    Names[i] = "";
                    // A null name becomes an empty entry, so the array keeps exactly the cursor's
                    // row count.
                    if (cFirmsData.isNull(0) == false) {
                        Names[i] = "selvetec_trade.db " + cFirmsData.getString(0);
                    }

                    cFirmsData.moveToNext();
                    i++;
                }
                Names3 = Names;
            }
        } catch (Exception e) {
            gps_timer.logAsync("Ош.получ.таблиц: " + e.getLocalizedMessage(), 0);
        }
        // Closed on both the success and the failure path before the variable is reused for the
        // second query.
        if (cFirmsData != null) cFirmsData.close();

        try {

            cFirmsData = AppUtils.dbHelper.getReadableDatabase().rawQuery
                    ("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name DESC;", null);

            if (cFirmsData != null && cFirmsData.getCount() > 0) {
                cFirmsData.moveToFirst();
                String Names[] = new String[cFirmsData.getCount()];
                int i = 0;
                while (i < cFirmsData.getCount()) {
                    Names[i] = "";
                    if (cFirmsData.isNull(0) == false) {
                        Names[i] = "selvetec.db " + cFirmsData.getString(0);
                    }

                    cFirmsData.moveToNext();
                    i++;
                }
                NamesDb = Names;
            }
        } catch (Exception e) {
            gps_timer.logAsync("Ош.получ.таблиц: " + e.getLocalizedMessage(), 0);

        }
        if (cFirmsData != null) cFirmsData.close();

        String[] allNames = AppUtils.mergeNames(NamesDb, Names3);

        // With the alternate server flag set, or when mergeNames yields no array, a plain message
        // with an OK button replaces the list.
        if (home.useAltServer || allNames == null) {
            adb.setMessage(getString(R.string.layout_main_network_none));
            adb.setNeutralButton(android.R.string.ok, new LogDialogCancelListener(log.this));
        } else
            adb.setItems(allNames, new SellerTableOpenListener(log.this, allNames));
        adb.show();
    }

    /**
     * Загружает зоны из файла в папке selvetec, затем удаляет повторы, оставляя последнюю запись.
     */
    static void loadZones(log activity, String fileName) {
        // Every path assigns toast before it is shown: the end-of-file branch sets the OK text,
        // and any exception from opening or reading the file sets the failure text.
        Toast toast;
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/selvetec/" + fileName;
            File file = new File(path);
            BufferedReader reader = new BufferedReader(new FileReader(file));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    reader.close();
                    // Runs once the file is exhausted: among rows with identical zone_name,
                    // zone_id, cell_id, off_gps and off_gps_time only the highest fid stays, so
                    // loading the same file twice does not double the zones.
                    AppUtils.dbHelper.getWritableDatabase()
                            .execSQL("DELETE FROM cell_zones WHERE fid NOT IN (SELECT MAX(fid) FROM cell_zones GROUP BY zone_name,zone_id,cell_id,off_gps,off_gps_time);");
                    toast = Toast.makeText(activity, activity.getString(android.R.string.ok), Toast.LENGTH_LONG);
                    break;
                }
                // Fields are name;zone_id;cell_id;off_gps;off_gps_time. Lines with fewer than five
                // fields are skipped without a message, and extra fields are ignored, so
                // Home;3;41234;1;600 inserts one row with four parsed longs.
                String[] fields = line.split(";");
                if (fields.length > 4) {
                    try {
                        AppUtils.dbHelper.getWritableDatabase()
                                .execSQL("INSERT INTO cell_zones (zone_name,zone_id,cell_id,off_gps,off_gps_time) VALUES(?,?,?,?,?);",
                                        new Object[]{fields[0], Long.parseLong(fields[1].trim()), Long.parseLong(fields[2].trim()),
                                                Long.parseLong(fields[3].trim()), Long.parseLong(fields[4].trim())});
                    } catch (Exception e) {
                        // A bad number or a failed insert only logs this line, and reading
                        // continues with the next one.
                        gps_timer.logAsync("Ошибка вставки " + line + " :" + e.getLocalizedMessage(), 0);
                    }
                }
            }
        } catch (Exception e) {
            toast = Toast.makeText(activity, "Неполадки : " + e.getLocalizedMessage(), Toast.LENGTH_LONG);
        }
        // Centres the toast while keeping half of its default offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    /**
     * Shows the found zone files as radio buttons; LogSelectListener receives the buttons and the
     * names together, so index i in both arrays refers to the same file.
     */
    final void showZoneFileDialog(String[] fileNames) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        String title = getString(R.string.zone_select);
        String message = getString(R.string.zone_erase);
        adb.setTitle(title);
        adb.setMessage(message);
        RadioGroup radioGroup = new RadioGroup(this);
        RadioButton[] radioButtons = new RadioButton[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            radioButtons[i] = new RadioButton(this);
            radioButtons[i].setText(fileNames[i]);
            radioGroup.addView(radioButtons[i]);
        }
        adb.setView(radioGroup);
        adb.setPositiveButton(getString(android.R.string.ok), new LogSelectListener(this, radioButtons, fileNames));
        adb.setNegativeButton(getString(android.R.string.cancel), new LogDialogEmptyListener(this));
        adb.show();
    }

    /**
     * Очищает таблицы, отмеченные в списке sel.
     */
    static void clearTables(log activity) {
        // Checked items run in list order, and the first failing statement shows the error and
        // returns, so the remaining tables stay untouched while earlier deletions remain.
        try {
            if (activity.sel[0]) {
                AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM sean_log;");
            }
            if (activity.sel[1]) {
                // Only gps_log rows with both isSend and isSendNewWeb equal to 1 are removed; all
                // other rows are kept.
                AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM gps_log WHERE isSend = 1 AND isSendNewWeb = 1;");
            }
            if (activity.sel[2]) {
                AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM cell_log;");
            }
            if (activity.sel[3]) {
                AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM SOAP_GetAllObjects;");
                AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM group_list;");
                AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM SOAP_AlarmTable;");
            }
            if (activity.sel[4]) {
                AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM address_cache;");
            }
            if (activity.sel[5]) {
                AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM cell_zones;");
            }
            if (activity.sel[6]) {
                // Unlike the other items, this drops the sean_key table itself instead of emptying
                // it.
                AppUtils.dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS sean_key;");
            }
            if (activity.sel[7]) {
                AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM mail_log WHERE isSend = 1;");
            }
            if (activity.sel[8]) {
                // Item 8 works on the trade database and removes only rows selected by their
                // isUser value.
                AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM clients_tt WHERE isUser > 0;");
                AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM tradenet WHERE isUser = 1;");
            }
        } catch (Exception e) {
            AppUtils.showMessage(e.getLocalizedMessage(), "\u0421learDB", activity);
            return;
        }
        Toast toast = Toast.makeText(activity, activity.getString(android.R.string.ok), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    /**
     * Сохраняет зоны в файл selvetec/zones_дата_время.txt, поля через ";".
     */
    static void saveZones(log activity) {
        // Rows are written in fid order, one per line, in the field order loadZones reads; a NULL
        // column leaves its field empty, and loadZones then fails to parse that line and logs it.
        int i = 0;
        Toast toast;
        Cursor cZones = null;
        Writer writer = null;
        try {
            // The name joins dd-MM-yy and hh-mm-ss, where hh is the 12-hour clock, and each part
            // comes from its own currentTimeMillis call.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/selvetec/zones_"
                    + DateFormat.format("dd-MM-yy", System.currentTimeMillis()) + "_"
                    + DateFormat.format("hh-mm-ss", System.currentTimeMillis()) + ".txt";
            File file = new File(path);
            cZones = AppUtils.dbHelper.getReadableDatabase()
                    .rawQuery("SELECT zone_name,zone_id,cell_id,off_gps,off_gps_time FROM cell_zones ORDER BY fid ASC",
                            null);
            // With no rows, no file is created and the zone_noone message is shown instead.
            if (cZones.getCount() > 0) {
                writer = new BufferedWriter(new FileWriter(file));
                cZones.moveToFirst();
                for (; i < cZones.getCount(); i++) {
                    if (!cZones.isNull(0)) {
                        writer.write(cZones.getString(0));
                    }
                    writer.write(";");
                    if (!cZones.isNull(1)) {
                        writer.write(Long.toString(cZones.getLong(1)));
                    }
                    writer.write(";");
                    if (!cZones.isNull(2)) {
                        writer.write(Long.toString(cZones.getLong(2)));
                    }
                    writer.write(";");
                    if (!cZones.isNull(3)) {
                        writer.write(Long.toString(cZones.getLong(3)));
                    }
                    writer.write(";");
                    if (!cZones.isNull(4)) {
                        writer.write(Long.toString(cZones.getLong(4)));
                    }
                    // Lines end in CRLF, which readLine in loadZones strips.
                    writer.write("\r\n");
                    cZones.moveToNext();
                }
                writer.close();
                toast = Toast.makeText(activity, activity.getString(android.R.string.ok), Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(activity, activity.getString(R.string.zone_noone), Toast.LENGTH_LONG);
            }
            cZones.close();
        } catch (Exception e) {
            toast = Toast.makeText(activity, "Неполадки : " + e.getLocalizedMessage(), Toast.LENGTH_LONG);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
            if (cZones != null) cZones.close();
        }
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    /**
     * Ищет файлы зон в папке selvetec и предлагает выбрать один из них.
     */
    static void selectZoneFile(log activity) {
        // If the selvetec folder is missing, listFiles returns null, and the exception from
        // reading its length ends in the failure toast.
        Toast toast;
        try {
            ZoneFileFilter filter = new ZoneFileFilter(activity);
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/selvetec";
            File[] files = new File(path).listFiles(filter);
            if (files.length > 0) {
                String[] fileNames = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    fileNames[i] = files[i].getName();
                }
                // Returns before the toast code because the dialog takes its place; toast is never
                // shown on this path.
                activity.showZoneFileDialog(fileNames);
                return;
            }
            toast = Toast.makeText(activity, activity.getString(R.string.no_file_zone_found), Toast.LENGTH_LONG);
        } catch (Exception e) {
            toast = Toast.makeText(activity, "Неполадки : " + e.getLocalizedMessage(), Toast.LENGTH_LONG);
        }
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView installs the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.log_v2);


        Intent intent = this.getIntent();
        if (intent != null) {
            only_log = intent.getBooleanExtra("only_log", false);
        }


        tv1 = (TextView) findViewById(R.id.log_text);

        try {
            ImageView iw = (ImageView) findViewById(R.id.imageView_logoInfo);

            iw.setOnClickListener(new LogExitListener(log.this));
            // Server indexes 34 and 35 switch to the alternate logo and bar images and a darker
            // text colour; a missing view here is ignored by the empty catch.
            if (home.serverIndex == 34 || home.serverIndex == 35) {
                iw.setImageResource(R.drawable.icon_sheriff);
                ImageView imageView_barLon = (ImageView) findViewById(R.id.imageView_barLon);
                imageView_barLon.setImageResource(R.drawable.bar_sheriff);
                tv1.setTextColor(0xFF444444);


            }

        } catch (Exception e) {

        }

        try {
            View iw2 = findViewById(R.id.imageView_infoMenu);

            iw2.setOnClickListener(new LogKeyMenuListener(log.this));

        } catch (Exception e) {

        }

        // Unlike the two views above, this lookup is not guarded, so a layout without
        // imageView_menu makes onCreate throw.
        View iw3 = findViewById(R.id.imageView_menu);

        iw3.setOnClickListener(new LogOptionsMenuListener(log.this));

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = this.getMenuInflater();

        inflater.inflate(R.menu.menu_pref, menu);

        if (only_log) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Menu items use string resource ids as their item ids, as the switch in
                // onOptionsItemSelected does, and only send_log_to_support stays enabled.
                if (item.getItemId() != R.string.send_log_to_support) {
                    item.setEnabled(false);
                }
            }
        }


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {


            case R.string.zones:

                AlertDialog.Builder adb = new AlertDialog.Builder(log.this);


                adb.setTitle(getString(R.string.zones));


                final RadioGroup radioGroup = new RadioGroup(log.this);
                final RadioButton radioBtnSaveLog = new RadioButton(log.this);
                final RadioButton radioBtnLoadLog = new RadioButton(log.this);

                radioBtnSaveLog.setText(getString(R.string.info_savelog));
                radioBtnLoadLog.setText(getString(R.string.info_loadlog));

                radioGroup.addView(radioBtnSaveLog);
                radioGroup.addView(radioBtnLoadLog);
                adb.setView(radioGroup);
                // LogSyncChoiceListener receives both radio buttons, and the dialog starts with
                // neither of them checked.
                adb.setPositiveButton(getString(android.R.string.ok), new LogSyncChoiceListener(log.this, radioBtnSaveLog, radioBtnLoadLog));
                adb.setNegativeButton(getString(android.R.string.cancel), new LogDialogNoopListener(log.this));

                adb.show();
                return true;

            case R.string.send_log_to_support:
                AppUtils.sendLogToSupport(this);
                return true;


            case R.string.cache:

                showCacheTables();
                return true;

            case R.string.pref_to_kml:
                // A tap while an export is still running is consumed without starting a second
                // task.
                if (kmlExportTask != null && kmlExportTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return true;
                }

                kmlExportTask = new KmlExportTask(this);
                kmlExportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                return true;

            case R.string.pref_clear:
                CharSequence[] items;
                // This order must match sel and the index checks in clearTables.
                items = new CharSequence[]{
                        this.getString(R.string.info_clear_log),
                        this.getString(R.string.info_clear_log_gps),
                        this.getString(R.string.info_clear_log_gsm),
                        this.getString(R.string.info_clear_control),
                        this.getString(R.string.info_clear_geocoder),
                        this.getString(R.string.info_clear_zone),
                        this.getString(R.string.app_license),
                        this.getString(R.string.info_clear_log_email),
                        this.getString(R.string.trade_tt_desc)};

                AlertDialog.Builder adbClear = new AlertDialog.Builder(log.this);
                adbClear.setTitle(getString(R.string.info_clear));

                // sel supplies the dialog's initial checks and is the same array clearTables later
                // reads.
                adbClear.setMultiChoiceItems(
                        items,
                        sel,
                        new LogMultiChoiceListener(log.this));

                adbClear.setPositiveButton("OK", new LogClearListener(log.this));
                adbClear.setNegativeButton(R.string.menu_exit, new LogDialogIgnoreListener(log.this));
                adbClear.show();
                return true;

        }

        // Ids not handled here return false so the framework can continue its own handling.
        return false;
    }


    public log() {
        super();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In only_log mode, leaving the screen in any way ends the whole process, not only this
        // activity.
        if (only_log) {
            gps_timer.logAsync("Выход, нет лицензии!", 0);
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // A new task is created each time because an AsyncTask instance runs only once; a load
        // that is still running is left alone.
        if (logLoadTask == null ||
                logLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
            logLoadTask = new LogLoadTask(this);
            logLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

    }

}
