/*
 * Shows one row of a table in the trade SQLite database as a form of labelled fields and writes
 * the edits back. onCreate takes the table name, record id, field names and headers from the
 * intent extras, adds one view per field tagged with its column name, and, when the id is not
 * negative, loads the row and matches its columns to those views by tag. saveEdits reads the same
 * tagged views to build a parameterized INSERT for a new record or an UPDATE for an existing one.
 * The shared editable flag, set while loading, disables fields, the save button and the save menu
 * item. Typed EditText values survive recreation through onSaveInstanceState and the
 * savedInstanceState checks in onCreate.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.selvetec.other.ItemAdapter;
import com.selvetec.other.NamedItem;
import com.selvetec.sync.GpsSearchTask;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_trade;

import java.util.ArrayList;

public class seller_table_edit extends Activity {
    /**
     * Row key from the "fid" extra; -1 means a new record, so saveEdits inserts instead of
     * updating and then stores the new key here.
     */
    private int recordId = -1;
    private String tableName = null;
    private String[] fieldNames = null;
    private String[] headers = null;
    /**
     * Cleared when the loaded row has isUser 0, for tasks_ub, iloan_log, photo_log and call_log
     * tables; read by onPrepareOptionsMenu to disable saving.
     */
    boolean editable = true;
    GpsSearchTask locationHelper = null;


    /**
     * Creates a spinner from a dictionary table, where the first selected column is the value and the second is the text.
     * Errors are logged and the spinner is returned without an adapter.
     */
    private Spinner createSpinnerByTable(String tableName, String colId, String colName) {
        // The spinner is returned even when the query fails or finds no rows, in which case it has
        // no adapter.
        Spinner spinner = new Spinner(this);
        Cursor cursor = null;

        try {
            SQLiteDatabase database = AppUtils.tradeDbHelper.getReadableDatabase();
            // GROUP BY on the code column yields one entry per code, so duplicate codes in the
            // dictionary table do not repeat in the list.
            cursor = database.rawQuery("SELECT " + colId + ", " + colName + " FROM " + tableName + " GROUP BY " + colId + ";", null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                NamedItem[] list = new NamedItem[cursor.getCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    list[i] = new NamedItem(cursor.getString(0), cursor.getString(1));
                    cursor.moveToNext();
                }

                ItemAdapter adapter = new ItemAdapter(this, list);
                spinner.setAdapter(adapter);
            }
        } catch (Exception ex) {
            gps_timer.logAsync("Ош.getSpinnerByTable: " + ex.getLocalizedMessage(), 0);
        }


        // Closing sits after the catch so the cursor is released whether or not the loop threw.
        if (cursor != null) {
            cursor.close();
        }

        return spinner;
    }

    /**
     * Wraps a table or column name in double quotes and doubles any quote inside it, so my"tab
     * becomes "my""tab" and is read as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Returns true when the statement ran, false when any exception was caught and logged; the
     * values themselves are passed as bind arguments in args, matched to the "?" markers in order.
     */
    final boolean saveEdits() {
        boolean result = false;
        String sql = null;
        ArrayList<Object> args = new ArrayList<Object>();

        try {
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.LinearLayoutTableEdit);

            if (recordId == -1) {
                // A new row always gets isUser 1 and a generated cod as its first two columns;
                // field columns are appended after them.
                String cols = "isUser,cod";
                // Default code is "new_" plus the current time as two-digit year, month, day,
                // hour, minute and second.
                String newCod = "new_" + DateFormat.format("yy-MM-dd_kk-mm-ss", System.currentTimeMillis());
                String values = "1,?";

                View v = mainLayout.findViewWithTag("name");
                // For the tradenet table a non-empty name, trimmed and stripped of apostrophes, is
                // used as the cod instead of the time-based one.
                if (tableName.equalsIgnoreCase("tradenet") && v != null && v instanceof EditText) {
                    String tnName = ((EditText) v).getText().toString().trim().replace("'", "");
                    if (tnName.length() > 0)
                        newCod = tnName;
                }
                args.add(newCod);

                // Only fields with a view tagged by their name contribute a column; field 0 never
                // has one because onCreate starts building at index 1.
                for (int i = 0; i < fieldNames.length; i++) {

                    View foundedView = mainLayout.findViewWithTag(fieldNames[i]);

                    if (foundedView != null) {
                        String value = null;

                        if (foundedView instanceof Spinner) {
                            // Spinners store the selected item's code, not its visible text.
                            value = String.valueOf(((NamedItem) ((Spinner) foundedView).getSelectedItem()).getCode());
                        }


                        if (foundedView instanceof EditText) {
                            // Apostrophes are removed from typed text before it is bound.
                            value = ((EditText) foundedView).getText().toString().replace("'", "");
                        }

                        if (value != null) {
                            cols += "," + quoteIdentifier(fieldNames[i]);
                            values += ",?";
                            args.add(value);

                        }
                    }
                }

                // Example: fields name and address give INSERT INTO "t"
                // (isUser,cod,"name","address") VALUES (1,?,?,?) with three bound values.
                sql = "INSERT INTO " + quoteIdentifier(tableName) + " (" + cols + ") VALUES (" + values + ");";
                gps_timer.logAsync(sql, 0);

            } else {

                // Updates always set isUser to 2 first, so each field appends ",column=?" after
                // it.
                String query = "isUser" + "=2";

                for (int i = 0; i < fieldNames.length; i++) {

                    View foundedView = mainLayout.findViewWithTag(fieldNames[i]);

                    if (foundedView != null) {
                        String value = null;

                        if (foundedView instanceof Spinner)
                            value = String.valueOf(((NamedItem) ((Spinner) foundedView).getSelectedItem()).getCode());

                        if (foundedView instanceof EditText) {
                            value = ((EditText) foundedView).getText().toString().replaceAll("'", "");
                        }
                        if (value != null) {
                            query += "," + quoteIdentifier(fieldNames[i]) + "=?";
                            args.add(value);
                        }
                    }
                }

                // Example: record 7 with fields name and address gives UPDATE "t" SET
                // isUser=2,"name"=?,"address"=? WHERE fid = 7.
                sql = "UPDATE " + quoteIdentifier(tableName) + " SET " + query + " WHERE fid = " + Integer.toString(recordId) + ";";
                gps_timer.logAsync(sql, 0);
            }

            if (sql != null) {
                SQLiteDatabase dbw = AppUtils.tradeDbHelper.getWritableDatabase();
                dbw.execSQL(sql, args.toArray());
                // After an insert the largest fid is read back and kept, so a second save in the
                // same screen updates the inserted row instead of inserting another.
                if (recordId == -1) {
                    Cursor cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT MAX(fid) FROM " + quoteIdentifier(tableName) + " LIMIT 1;", null);

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        recordId = cursor.getInt(0);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            result = true;

        } catch (Exception e) {
            gps_timer.logAsync("Ош.saveActivityEdits: " + e.getLocalizedMessage(), 0);
            result = false;
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Cursor cursor = null;

        super.onCreate(savedInstanceState);

        // The layout must contain LinearLayoutTableEdit, which receives every generated view, plus
        // the header and edit image views.
        setContentView(R.layout.seller_table_edit);

        ImageView headerImage = (ImageView) findViewById(R.id.imageViewEditTable);
        headerImage.setOnClickListener(new ImageClickListener(this));

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.LinearLayoutTableEdit);

        try {
            // Receiving bundle
            Bundle b = getIntent().getExtras();
            // Missing extras are handled by the catch below: the failure is logged and the screen
            // stays empty.
            recordId = b.getInt("fid", -1);
            tableName = b.getString("table_name");
            fieldNames = b.getStringArray("fields");
            headers = b.getStringArray("headers");

            // Check required bundle params
            if (fieldNames != null && headers != null && headers.length == fieldNames.length) {

                // Show table data in editable view
                for (int i = 1; i < headers.length; i++) {
                    // Each field gets a black label from headers and then a value view; index 0 is
                    // skipped, so with fields fid, cod, name only cod and name are shown.
                    TextView a = new TextView(this);
                    a.setTextColor(Color.BLACK);
                    a.setPadding(3, 3, 3, 3);
                    a.setText(headers[i]);
                    mainLayout.addView(a);

                    View valueView = null;
                    // In clients_tt the tradenet_cod field becomes a spinner listing tradenet cod
                    // values with their names.
                    if (fieldNames[i].equalsIgnoreCase("tradenet_cod") &&
                            tableName.equalsIgnoreCase("clients_tt")) {
                        valueView = createSpinnerByTable("tradenet", "cod", "name");
                        ((Spinner) valueView).setTag(fieldNames[i]);
                    } else {
                        // cod, longitude and latitude are shown but disabled; other fields take
                        // text saved before recreation when the saved state has a key for that
                        // field.
                        valueView = new EditText(this);
                        ((EditText) valueView).setTag(fieldNames[i]);
                        ((EditText) valueView).setTextColor(Color.BLACK);
                        // Disable code editing
                        if (fieldNames[i].equalsIgnoreCase("cod") ||
                                fieldNames[i].equalsIgnoreCase("longitude") ||
                                fieldNames[i].equalsIgnoreCase("latitude")) {
                            ((EditText) valueView).setEnabled(false);
                            ((EditText) valueView).setFocusable(false);
                        } else if (savedInstanceState != null && savedInstanceState.keySet() != null &&
                                savedInstanceState.keySet().contains(fieldNames[i])) {
                            ((EditText) valueView).setText(savedInstanceState.getString(fieldNames[i]));
                        }

                        //ссылка в комментарии ТТ
                        if (fieldNames[i].equalsIgnoreCase("comment") &&
                                tableName.equalsIgnoreCase("clients_tt")) {
                            ((EditText) valueView).setLinksClickable(true);
                            ((EditText) valueView).setAutoLinkMask(Linkify.PHONE_NUMBERS);
                            ((EditText) valueView).setMovementMethod(LinkMovementMethod.getInstance());
                            // Phone numbers in the clients_tt comment become clickable links.
                            Linkify.addLinks((EditText) valueView, Linkify.PHONE_NUMBERS);
                        }
                    }
                    mainLayout.addView(valueView);

                    // A row of GPS, geocode and map buttons is placed right after the longitude
                    // field.
                    if (fieldNames[i].equalsIgnoreCase("longitude")) {
                        LinearLayout gpsControlsLayout = new LinearLayout(this);
                        gpsControlsLayout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams gpsControlsLp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                (int) (96 * getResources().getDisplayMetrics().density));
                        gpsControlsLayout.setLayoutParams(gpsControlsLp);

                        Button gpsButton = new Button(this);
                        // The tag lets the loading step below find and disable this button for
                        // read-only rows.
                        gpsButton.setTag("gps_button");
                        // Each button has weight 1, so the three share the row width equally.
                        LinearLayout.LayoutParams gpsLP = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
                        gpsButton.setLayoutParams(gpsLP);
                        gpsButton.setText(getString(R.string.info_clear_log_gps));
                        gpsButton.setOnClickListener(new ClearGpsListener(this));
                        gpsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sat, 0);

                        Button geocodeButton = new Button(this);
                        geocodeButton.setTag("geocode_button");
                        LinearLayout.LayoutParams geocodeLP = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
                        geocodeButton.setLayoutParams(geocodeLP);
                        geocodeButton.setText(getString(R.string.search_position_by_address));
                        geocodeButton.setOnClickListener(new GeocodeClickListener(this, mainLayout));
                        geocodeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.point_route, 0);

                        Button mapButton = new Button(this);
                        mapButton.setTag("map_button");
                        LinearLayout.LayoutParams mapLP = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
                        mapButton.setLayoutParams(mapLP);
                        mapButton.setText(getString(R.string.dialog_map));
                        mapButton.setOnClickListener(new MapClickListener(this, mainLayout));
                        mapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.etap_1_blue, 0);

                        gpsControlsLayout.addView(gpsButton);
                        gpsControlsLayout.addView(geocodeButton);
                        gpsControlsLayout.addView(mapButton);
                        mainLayout.addView(gpsControlsLayout);
                    }
                }

                // Populate table data into table's fields
                if (recordId >= 0) {
                    SQLiteDatabase database;
                    database = AppUtils.tradeDbHelper.getReadableDatabase();

                    // All columns are read unless the table is call_log, where only the listed
                    // fields are selected.
                    String columns = "*";
                    if (tableName.equalsIgnoreCase("call_log")) {
                        columns = "";
                        for (String column : fieldNames)
                            columns += column + ",";
                        // Drops the trailing comma, so fields fid, num, dur give "fid,num,dur".
                        columns = columns.substring(0, columns.length() - 1);
                    }
                    String command = "SELECT " + columns + " FROM " + quoteIdentifier(tableName) +
                            " WHERE fid = " + Integer.toString(recordId) + " LIMIT 1";

                    // These tables are keyed by id instead of fid and are always opened read-only.
                    if (tableName.contains("tasks_ub") || tableName.contains("iloan_log")) {
                        command = "SELECT " + columns + " FROM " + quoteIdentifier(tableName) +
                                " WHERE id = " + Integer.toString(recordId) + " LIMIT 1";
                        editable = false;
                    }

                    cursor = database.rawQuery(command, null);

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        int idx = cursor.getColumnIndex("isUser");
                        // A row whose isUser is 0 is locked: fields are disabled below and the GPS
                        // and geocode buttons are turned off, while the map button stays enabled.
                        if (idx >= 0 && cursor.getInt(idx) == 0) {
                            editable = false;

                            View geocodeView = mainLayout.findViewWithTag("gps_button");

                            if (geocodeView != null) {
                                geocodeView.setFocusable(false);
                                geocodeView.setEnabled(false);
                            }

                            geocodeView = mainLayout.findViewWithTag("geocode_button");

                            if (geocodeView != null) {
                                geocodeView.setFocusable(false);
                                geocodeView.setEnabled(false);
                            }
                        }

                        // Columns are matched to views by name; columns without a tagged view,
                        // such as fid, are ignored.
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            String sCol = cursor.getString(i);
                            String colName = cursor.getColumnName(i);
                            View foundView = mainLayout.findViewWithTag(colName);

                            if (foundView != null) {
                                if (foundView instanceof Spinner) {
                                    Spinner spinner = (Spinner) foundView;
                                    ItemAdapter adapter = (ItemAdapter) spinner.getAdapter();
                                    // Spinner selection is set from the stored code via the
                                    // adapter; a spinner without an adapter keeps its default.
                                    if (adapter != null)
                                        spinner.setSelection(adapter.findIndexByCode(sCol));
                                }

                                if (foundView instanceof EditText) {
                                    EditText editText = (EditText) foundView;

                                    // An enabled field with a value in the saved state keeps the
                                    // text restored earlier instead of the database value.
                                    if (editText != null && !(editText.isEnabled() && savedInstanceState != null &&
                                            savedInstanceState.containsKey(colName)))
                                        editText.setText(cursor.getString(i));

                                    DisplayMetrics d = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(d);
                                    // Values naming a .jpg file add an image preview from that
                                    // path, as wide as the layout and screen width minus 10 pixels
                                    // tall.
                                    if (sCol != null && sCol.toLowerCase().contains(".jpg")) {
                                        ImageView image = new ImageView(this);
                                        image.setPadding(5, 5, 5, 5);
                                        image.setImageURI(Uri.parse("file://" + sCol));
                                        image.setLayoutParams(new LinearLayout.LayoutParams(
                                                LayoutParams.FILL_PARENT,
                                                d.widthPixels - 10));
                                        mainLayout.addView(image);
                                    }

                                    // Values naming .3gp or .mp4 files add a square video player
                                    // with media controls, sized to the screen width; previews go
                                    // after all views added so far.
                                    if (sCol != null && (sCol.toLowerCase().contains(".3gp") || sCol.toLowerCase().contains(".mp4"))) {
                                        VideoView videoView = new VideoView(this);
                                        videoView.setPadding(5, 5, 5, 5);
                                        videoView.setVideoPath(sCol);
                                        videoView.setLayoutParams(new FrameLayout.LayoutParams(d.widthPixels, d.widthPixels));
                                        MediaController mediaController = new MediaController(this);
                                        mediaController.setAnchorView(videoView);
                                        videoView.setMediaController(mediaController);

                                        FrameLayout lay = new FrameLayout(this);
                                        lay.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                                        lay.setPadding(5, 5, 5, 5);
                                        lay.addView(videoView);

                                        mainLayout.addView(lay);
                                    }
                                }
                                // Locked rows disable every matched view except the one tagged
                                // comment, which is re-enabled.
                                if (!editable) {
                                    foundView.setFocusable(false);
                                    foundView.setEnabled(false);
                                    if (foundView.getTag() != null && foundView.getTag().toString().equalsIgnoreCase("comment"))
                                        foundView.setEnabled(true);
                                }
                            }
                        }
                        //локальная редактируемость торговых точек
                        if (!editable && tableName.equalsIgnoreCase("clients_tt") &&
                                home.serverIndex != 26 &&
                                home.serverIndex != 41 && prefs_trade.isUseEditTt(seller_table_edit.this)) {
                            ImageView imageEdit = (ImageView) findViewById(R.id.imageViewEdit);
                            imageEdit.setVisibility(View.VISIBLE);
                            imageEdit.setOnClickListener(new EditImageClickListener(this, mainLayout));
                        }
                    }
                }
                Button buttonSave = new Button(this);
                buttonSave.setText(getString(R.string.zone_save));
                buttonSave.setOnClickListener(new SaveClickListener(this));

                // These flags are set after the fields are filled, so for photo_log and call_log
                // they only affect the save button and the save menu item.
                if (tableName.equalsIgnoreCase("photo_log"))
                    editable = false;

                if (tableName.equalsIgnoreCase("call_log"))
                    editable = false;

                if (!editable) {
                    buttonSave.setFocusable(false);
                    buttonSave.setEnabled(false);
                }
                mainLayout.addView(buttonSave);
            }
        } catch (Exception e) {
            gps_timer.logAsync("Ош.onCreate seller_table_edit: " + e.getLocalizedMessage(), 0);
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_trade_table_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            // Menu items are matched against string resource ids.
            case R.string.menu_exit:
                finish();
                result = true;
                break;

            case R.string.zone_save:
                String textOk = getString(android.R.string.ok);

                // Reports OK or the trade error text depending on whether saveEdits returned true.
                if (!saveEdits())
                    textOk = getString(R.string.trade_error);

                AppUtils.showMessage(seller_table_edit.this, textOk, true);
                result = true;
                break;
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Read-only screens keep the save item visible but disabled; this runs each time the menu
        // is prepared, so it follows the current editable flag.
        if (!editable) {
            MenuItem menuItem = menu.findItem(R.string.zone_save);

            if (menuItem != null) {
                menuItem.setEnabled(false);
            }
        }

        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the default restore runs; field texts are put back in onCreate, which reads the
        // same bundle.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.LinearLayoutTableEdit);

        // Only direct children of the form are scanned, so the buttons inside the GPS row are not
        // included and spinners are skipped because they are not EditText.
        int count = mainLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            View foundView = mainLayout.getChildAt(i);

            if (foundView instanceof EditText && foundView.getTag() != null) {
                // Each EditText is saved under its tag, which is the column name that onCreate
                // checks when rebuilding the fields.
                outState.putString(foundView.getTag().toString(), ((EditText) foundView).getText().toString());
            }
        }
    }

}
