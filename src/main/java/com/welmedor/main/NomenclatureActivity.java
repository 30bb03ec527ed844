/*
 * Runs the goods catalogue screen: it loads the catalogue tree in a background task, filters it as
 * the user types into a search list, and shows a photo, remainder and price panel for a chosen
 * item. Intent extras set the calling tab, client, trade point and price type, and these change
 * the SQL that searchNomenclature builds. The view mode and the zero-remainder setting are stored
 * through preferences, and the screen then finishes with a GO_TO result, so new values are read
 * only by the next onCreate. Back first brings a hidden tree back into view, and only a second
 * press closes the screen.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welmedor.custom.NomenclatureCache;
import com.welmedor.prefs.PrefsTrade;
import com.welmedor.treeview.TreeViewAdapter;
import com.welmedor.treeview.TreeViewList;

/**
 * The intent extra "parent" holds the string resource id of the calling tab, and it is compared
 * with R.string.tab_merch and R.string.tab_order to pick the query and the menu.
 */
public class NomenclatureActivity extends Activity {

    public static NomenclatureCache helper = null;
    float textSizeSp = 14;
    TreeViewList treeView;
    EditText searchEdit;
    ListView resultList;
    private ImageButton prevPhotoButton;
    private ImageButton nextPhotoButton;
    private ImageButton zoomButton;
    private ImageButton parentButton;
    private ImageButton childButton;
    RelativeLayout infoPanel;
    ImageView photoView;
    private TextView infoText;
    public String priceTypeGuid = null;
    public int parentId = -1;
    boolean showGroups = true;
    String contractorGuid = null;
    String tradePointGuid = null;
    int viewMode = 0; // режим просмотра - дерево или список
    boolean showZeroRests = true; // режим просмотра номенклатуры с нулевыми остатками

    // поиск номенклатуры по фразе, результат - в списке под строкой поиска
    static void searchNomenclature(NomenclatureActivity activity, String phrase) {
        // Quotes are doubled so the phrase stays inside the SQL literal, and every '*' then
        // becomes the '%' wildcard. For example, "ab*c" gives NameUpper LIKE '%AB%C%' OR Code LIKE
        // '%ab%c%'. Only the code half is trimmed, and only the name half is upper-cased.
        String where = ("T1.NameUpper LIKE '%" + phrase.toUpperCase().replaceAll("'", "''") + "%' OR T1.Code LIKE '%"
                + phrase.trim().replaceAll("'", "''") + "%'").replace('*', '%');
        String from;
        String columns;
        // From the merchandising tab, a 1C constant decides the source. When it is null or "0",
        // the search runs over the competitors table joined to the catalogue, shows T0.Name, and
        // matches on T0.Name instead of the code. Otherwise the plain catalogue is used.
        if (activity.parentId == R.string.tab_merch) {
            String option = AppUtils2.getConstant1C(activity, "0C4DF64E-4252-4BD7-A53F-2BEEC593F0CC");
            if (option == null || option.equalsIgnoreCase("0")) {
                from = "CATALOG_NOMENCLATURE_COMPETITORS AS T0 LEFT JOIN CATALOG_NOMENCLATURE AS T1 ON T1.GUID=T0.A01 ";
                // The "cat" column joins the group parent, the category, A011 cast to int, the
                // unit name ('???' if missing) and the code, with non-breaking spaces between them
                // so the line does not wrap inside a field.
                columns = "T1.GUID as _id, T0.Name AS name, ifnull(T3.Name,'')||'\u00a0'||ifnull(T4.Name,'')||'\u00a0'||cast(ifnull(T1.A011,0) as int)||'\u00a0'||ifnull(T2.Name,'???')||'\u00a0'||ifnull(T1.Code,'') AS cat ";
                where = ("T1.NameUpper LIKE '%" + phrase.toUpperCase().replaceAll("'", "''") + "%' OR T0.Name LIKE '%"
                        + phrase.trim().replaceAll("'", "''") + "%'").replace('*', '%');
            } else {
                columns = "T1.GUID as _id, T1.Name AS name, ifnull(T3.Name,'')||'\u00a0'||ifnull(T4.Name,'')||'\u00a0'||cast(ifnull(T1.A011,0) as int)||'\u00a0'||ifnull(T2.Name,'???')||'\u00a0'||ifnull(T1.Code,'') AS cat ";
                from = "CATALOG_NOMENCLATURE AS T1 ";
            }
        } else if ((activity.contractorGuid != null || activity.tradePointGuid != null) && !activity.showGroups) {
            // только товары из истории продаж клиента / точки
            String history = "SELECT A04 FROM CATALOG_TRADE_HISTORY WHERE";
            // The entry condition guarantees that at least one GUID is set, so the subquery always
            // has a condition. With both set, the result is "... WHERE A02='X' OR A02='Y'".
            if (activity.contractorGuid != null) {
                history += " A02='" + activity.contractorGuid.replace("'", "''") + "'";
            }
            if (activity.tradePointGuid != null) {
                if (activity.contractorGuid != null) {
                    history += " OR ";
                }
                history += " A02='" + activity.tradePointGuid.replace("'", "''") + "'";
            }
            where = "(" + where + ") AND T1.GUID IN (" + history + ")";
            from = "CATALOG_NOMENCLATURE AS T1 ";
            columns = "T1.GUID as _id, T1.Name AS name, ifnull(T3.Name,'')||'\u00a0'||ifnull(T4.Name,'')||'\u00a0'||cast(ifnull(T1.A011,0) as int)||'\u00a0'||ifnull(T2.Name,'???')||'\u00a0'||ifnull(T1.Code,'') AS cat ";
        } else {
            columns = "T1.GUID as _id, T1.Name AS name, ifnull(T3.Name,'')||'\u00a0'||ifnull(T4.Name,'')||'\u00a0'||cast(ifnull(T1.A011,0) as int)||'\u00a0'||ifnull(T2.Name,'???')||'\u00a0'||ifnull(T1.Code,'') AS cat ";
            from = "CATALOG_NOMENCLATURE AS T1 ";
        }
        // columns and from each end with a space, which the concatenation needs to keep the
        // keywords apart.
        String query = "SELECT " + columns + "FROM " + from
                + "LEFT JOIN CATALOG_UNITS AS T2 ON T1.A06=T2.GUID LEFT JOIN CATALOG_NOMENCLATURE_GROUP_PARENT AS T3 ON T1.GrpID0=T3.GUID LEFT JOIN CATALOG_NOMENCLATURE_GROUP_CATEGORY AS T4 ON T1.GrpID1=T4.GUID WHERE "
                + where + " ORDER BY T1.Name";
        // The query runs on the calling thread, which for the search watcher is the UI thread.
        Cursor cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            activity.resultList.setVisibility(View.VISIBLE);
            cursor.moveToFirst();
            // GUID is aliased to _id because SimpleCursorAdapter needs that column. A non-empty
            // cursor is handed to the activity to manage, while an empty one is closed here and
            // the list is hidden.
            activity.startManagingCursor(cursor);
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, R.layout.nomenclature_search_item, cursor,
                    new String[]{"name", "cat"},
                    new int[]{R.id.search_item_name, R.id.search_item_category});
            activity.resultList.setAdapter(adapter);
            activity.resultList.setOnItemClickListener(new NomenclatureItemClickListener(activity));
            activity.resultList.setOnItemLongClickListener(new NomenclatureItemLongClickListener(activity));
        } else {
            activity.resultList.setAdapter(null);
            activity.resultList.setVisibility(View.GONE);
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Returns false after restoring the tree, the search box and the title if the tree was hidden.
     * Returns true if the tree was already visible, which tells onBackPressed to finish.
     */
    private boolean closeTreeView() {
        boolean res = true;
        if (treeView != null && treeView.getVisibility() == View.GONE) {
            searchEdit.setVisibility(View.VISIBLE);
            treeView.setVisibility(View.VISIBLE);
            TextView text = (TextView) findViewById(R.id.title_nomenclature);
            String textTitle = getString(R.string.int_nomenclature);
            text.setText(textTitle);
            // textSizeSp was stored in onCreate as pixels divided by density, and
            // setTextSize(float) takes sp, so this restores the first size when the font scale is
            // 1.
            text.setTextSize(textSizeSp);
            text.setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.nomenclature_bottom_buttons)).setVisibility(View.GONE);
            res = false;
        }
        return res;
    }

    /**
     * The result always uses the GUID_NOMENCLATURE_COMPETITORS key, whichever query produced the
     * item.
     */
    public final void returnNomenclature(String guid) {
        Intent result = new Intent();
        result.putExtra("GUID_NOMENCLATURE_COMPETITORS", guid);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * direction is the index of the current photo and must be below the length of photoFileNames.
     * With 3 photos, index 0 hides prev and shows next, index 2 shows prev and hides next, and
     * each arrow re-enters this method with a new index.
     */
    public final void showPhotoAndPrices(String guid, int direction, String[] photoGuids, String[] photoFileNames) {
        infoPanel.setVisibility(View.VISIBLE);

        // визуальные элементы
        photoView.setTag(guid);
        // prev uses GONE and next uses INVISIBLE, so a hidden next arrow still takes up its space.
        prevPhotoButton.setVisibility(View.GONE);
        nextPhotoButton.setVisibility(View.INVISIBLE);

        // само фото (расположение элементов работает, даже если фото отсустсвует)
        if (photoGuids != null && photoFileNames != null
                && photoGuids.length != 0 && photoFileNames.length != 0) {
            String zipPath = AppUtils2.storagePath + "/welmedor/From1C/GoodsPhotosFromCDB.zip";
            GalleryImageZipTask task = new GalleryImageZipTask(this, zipPath, photoFileNames[direction]);
            // The image is unpacked from the photo zip on the thread pool, so the panel appears
            // before the photo does.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if (direction > 0 && photoGuids.length > 1) {
                prevPhotoButton.setVisibility(View.VISIBLE);
                prevPhotoButton.setOnClickListener(new PrevClickListener(this, guid, direction, photoGuids, photoFileNames));
            }
            if (direction < photoGuids.length - 1) {
                nextPhotoButton.setVisibility(View.VISIBLE);
                nextPhotoButton.setOnClickListener(new NextClickListener(this, guid, direction, photoGuids, photoFileNames));
            }

        } else {
            photoView.setImageResource(
                    android.R.drawable.ic_menu_report_image
            );
        }

        // родительская папка
        String parentGuid;
        // This assumes the tree's adapter is a TreeViewAdapter, or the cast throws. The buttons
        // move to the previous and next sibling of guid and are disabled when no such sibling
        // exists.
        TreeViewAdapter tAdapter = (TreeViewAdapter) treeView.getAdapter();
        parentGuid = tAdapter.getPreviousSiblingId(guid);
        if (parentGuid == null) {
            parentButton.setEnabled(false);
        } else {
            parentButton.setEnabled(true);
            parentButton.setOnClickListener(new GroupClickListener(this, tAdapter, parentGuid));
        }

        // дочерняя папка
        String childGuid;
        childGuid = tAdapter.getNextSiblingId(guid);
        if (childGuid == null) {
            childButton.setEnabled(false);
        } else {
            childButton.setEnabled(true);
            childButton.setOnClickListener(new NomenclatureTreeItemListener(this, tAdapter, childGuid));
        }

        // остаток и цена
        String infoString = "";

        // If both values exist, the text becomes "<remainder>: <b>5</b> | <price>: <b>10.50</b>".
        // The separator is added only when the remainder came first, and a missing value is left
        // out.
        String goodsCount = tAdapter.getRowValue(guid, "goodsCount");
        if (goodsCount != null) {
            infoString += this.getString(R.string.int_remainder) + ": <b>" + goodsCount + "</b>";
        }

        String price = tAdapter.getRowValue(guid, "price");
        if (price != null) {
            if (infoString.length() > 0)
                infoString += " | ";
            infoString += this.getString(R.string.int_price) + ": <b>" + price + "</b>";
        }

        infoText.setText(Html.fromHtml(infoString));
    }

    @Override
    public void onBackPressed() {
        if (closeTreeView())
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nomenclature);

        parentId = getIntent().getIntExtra("parent", -1);
        showGroups = getIntent().getBooleanExtra("show_group", true);
        priceTypeGuid = getIntent().getStringExtra("priceTypeGUID");
        contractorGuid = getIntent().getStringExtra("GUID_CONTRACTOR");
        tradePointGuid = getIntent().getStringExtra("GUID_TRADE_POINT");
        String[] params = getIntent().getStringArrayExtra("PARAMS");
        // Null PARAMS becomes two nulls, so the load task always receives four parameters.
        if (params == null) params = new String[2];
        if (AppUtils2.getVersionCode(this) == 31) {
            // The grouping mode is read from preferences only when the version code equals 31, and
            // stays 0 otherwise.
            viewMode = PrefsTrade.getGroupingMode(this);
        }

        // ширина клетки заголовка
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The title width is the screen width minus 150 dp. For example, 1080 px at density 3
        // gives 630 px.
        int width = Math.round(metrics.widthPixels - 150 * metrics.density);
        TextView text = (TextView) findViewById(R.id.title_nomenclature);
        text.setWidth(width);
        text.setMaxWidth(width);
        textSizeSp = text.getTextSize() / metrics.density;

        treeView = (TreeViewList) findViewById(R.id.nomenclature_treeview);

        // картинка с инфо-панелью в целом + 2 кнопки по бокам + кнопка со стрелкой назад
        infoPanel = (RelativeLayout) findViewById(R.id.nomenclature_info_panel);
        infoText = (TextView) infoPanel.findViewById(R.id.nomenclature_title);
        photoView = (ImageView) infoPanel.findViewById(R.id.nomenclature_image);
        // The title view is passed to the photo's long-click listener.
        photoView.setOnLongClickListener(new NomenclatureLongClickListener(this, text));

        // The field names do not match the view ids. Each button's role comes from the listener
        // given here or in showPhotoAndPrices.
        prevPhotoButton = (ImageButton) infoPanel.findViewById(R.id.zoom);
        nextPhotoButton = (ImageButton) infoPanel.findViewById(R.id.next);
        zoomButton = (ImageButton) infoPanel.findViewById(R.id.hide);
        zoomButton.setOnClickListener(new HideNomenclatureListener(this));
        parentButton = (ImageButton) infoPanel.findViewById(R.id.backward);
        childButton = (ImageButton) infoPanel.findViewById(R.id.forward);

        // search phrase
        resultList = (ListView) findViewById(R.id.nomenclature_result);

        searchEdit = (EditText) findViewById(R.id.search_phrase);
        searchEdit.addTextChangedListener(new NomenclatureSearchWatcher(this));

        // бургер-меню
        findViewById(R.id.menu_button).setOnClickListener(new OpenMenuClickListener(this));

        // режим отображения нулевых остатков
        if (AppUtils2.getIntSetting(this, "SHOW_ZERO_RESTS") == 0) {
            // Only a stored value of 0 hides zero remainders; any other value keeps them shown.
            showZeroRests = false;
        }


        // загрузка данных
        NomenclatureLoadTask oTask = new NomenclatureLoadTask(this, (byte) 0);
        // Parameter order matters to the load task: client, trade point, PARAMS[0], PARAMS[1].
        String[] param = {contractorGuid, tradePointGuid, params[0], params[1]};

        oTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.nomenclature_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;

        // Menu item ids are string resource ids, so they are compared with R.string constants.
        if (item.getItemId() == R.string.nomenclature_menu_search) {
            res = true;
            closeTreeView();
        } else if (item.getItemId() == R.string.nomenclature_menu_back) {
            res = true;
            finish();
        } else if (item.getItemId() == R.string.nomenclature_menu_views_switch) {
            res = true;

            // меняем режим просмотра
            if (viewMode == 0) {
                // The opposite mode is saved and the screen closes with a GO_TO result, because
                // viewMode is read only in onCreate.
                PrefsTrade.setGroupingMode(this, 1);
            } else {
                PrefsTrade.setGroupingMode(this, 0);
            }

            Intent result = new Intent();
            result.putExtra("GO_TO", R.string.int_nomenclature);
            setResult(RESULT_OK, result);
            finish();
        } else if (item.getItemId() == R.string.int_nomenclature) {
            res = true;
            Intent result = new Intent();
            // The title set in onPrepareOptionsMenu decides the GO_TO target: the internal-order
            // title goes to int_int_order, and any other title goes to the catalogue.
            if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.int_int_order))) {
                result.putExtra("GO_TO", R.string.int_int_order);
            } else {
                result.putExtra("GO_TO", R.string.int_nomenclature);
            }
            setResult(RESULT_OK, result);
            finish();
        } else if (item.getItemId() == R.string.nomenclature_menu_hide_zero_rests
                || item.getItemId() == R.string.nomenclature_menu_show_zero_rests) {
            // переключение показа нулевых остатков
            res = true;


            // The choice is saved as 0 or 1 and the screen closes, because showZeroRests is read
            // only in onCreate.
            if (item.getItemId() == R.string.nomenclature_menu_hide_zero_rests) {
                AppUtils2.setIntSetting(this, "SHOW_ZERO_RESTS", 0);
            } else {
                AppUtils2.setIntSetting(this, "SHOW_ZERO_RESTS", 1);
            }

            Intent result = new Intent();
            result.putExtra("GO_TO", R.string.int_nomenclature);
            setResult(RESULT_OK, result);
            finish();
        }

        return res;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.string.nomenclature_menu_search);
        if (item != null) {
            // Search is enabled only while the tree is hidden, which is when closeTreeView has
            // something to restore.
            if (treeView != null && treeView.getVisibility() == View.GONE) {
                item.setEnabled(true);
            } else {
                item.setEnabled(false);
            }
        }

        // смена представления
        if (AppUtils2.getVersionCode(this) == 31 && parentId == R.string.tab_order) {
            MenuItem itemMenu = menu.findItem(R.string.int_nomenclature);
            MenuItem groupMenu = menu.findItem(R.string.nomenclature_menu_views_switch);

            // With no client or trade point, the item offers the internal order and the switch
            // names the other view. With either one set, the switch is disabled.
            if (contractorGuid == null && tradePointGuid == null) {
                itemMenu.setTitle(getString(R.string.int_int_order));

                groupMenu.setEnabled(true);

                // переключиться на список или на дерево
                if (viewMode == 0)
                    groupMenu.setTitle(getString(R.string.int_menu_list_view));
                else
                    groupMenu.setTitle(getString(R.string.int_menu_tree_view));
            } else {
                itemMenu.setTitle(getString(R.string.int_nomenclature));

                groupMenu.setEnabled(false);
            }
        } else {
            // Outside the order tab, or for any other version code, both view items are removed.
            menu.removeItem(R.string.int_nomenclature);
            menu.removeItem(R.string.nomenclature_menu_views_switch);
        }

        // с нулевыми / без нулевых остатков
        if (parentId != R.string.tab_order) {
            menu.removeItem(R.string.nomenclature_menu_hide_zero_rests);
            menu.removeItem(R.string.nomenclature_menu_show_zero_rests);
        } else if (showZeroRests){
            menu.findItem(R.string.nomenclature_menu_show_zero_rests).setVisible(false);
            menu.findItem(R.string.nomenclature_menu_hide_zero_rests).setVisible(true);
        } else {
            menu.findItem(R.string.nomenclature_menu_show_zero_rests).setVisible(true);
            menu.findItem(R.string.nomenclature_menu_hide_zero_rests).setVisible(false);
        }

        return true;
    }
}
