/*
 * Runs the visit screen for trade points. onCreate binds the views to their listeners and, unless
 * the launch carries is_safe, starts a SyncTask. Every onResume rebuilds the screen from the
 * database. With no active visit it fills the trade point spinner, putting nearest points first
 * when a GPS fix exists, and shows today's route. With an active visit it locks the spinner to
 * that point and shows the visit's last comment. The chosen spinner GUID is saved in
 * onSaveInstanceState, read back in onCreate and applied once by the next onResume. Menu exchange
 * tasks share JournalActivity.currentTask, and a running task is shown instead of starting
 * another.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.ListItem;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTabActivity;
import com.welmedor.task.FtpDownloadTask;
import com.welmedor.task.FtpExchangeTask;
import com.welmedor.task.SyncTask;
import com.welmedor.task.UpdateCheckTask;
import com.welmedor.task.ZipImportTask;

import java.util.ArrayList;

public class VisitControlActivity extends Activity {

    /**
     * Read from the is_library launch extra in onCreate and passed on to the settings screen.
     */
    public boolean isLibrary = false;
    TextView titleTextView;
    EditText commentEditText, searchEditText;
    Spinner tradePointSpinner;
    LinearLayout contentLayout;
    ListView routeListView, searchResultsListView;
    Button mainActionButton;
    private Button routeButton, endVisitButton;
    DialogInterface.OnClickListener dialogClickListener = new VisitControlOkListener(this);
    private Button startVisitButton;
    private RelativeLayout tradePointPanel;
    private ImageButton clearSearchButton;
    /**
     * Старое положение спиннера
     */
    private String savedSpinnerTag;

    /**
     * Диалог выбора с тремя вариантами
     */
    static void showChoiceDialog(VisitControlActivity activity, int position) {
        // Lists three choices, the first labelled with the gps_item text plus GPS.
        // ChoiceDialogListener receives the given position and handles the tapped entry.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(StringIds2.select_point));
        builder.setItems(new String[]{activity.getString(StringIds2.gps_item) + " GPS",
                activity.getString(StringIds2.second_choice), activity.getString(StringIds2.third_choice)},
                new ChoiceDialogListener(activity, position));
        builder.show();
    }

    /**
     * Показать ТТ из спиннера, название которых содержит текст поиска
     */
    static void showSearchResults(VisitControlActivity activity, String searchText) {
        // Matching is a case-insensitive substring test on item names from the trade point
        // adapter, so an empty search text matches every item, the placeholder included.
        ArrayList<String> foundTitles = new ArrayList<String>();
        CatalogAdapter adapter = (CatalogAdapter) activity.tradePointSpinner.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).getName().toLowerCase().contains(searchText.toLowerCase())) {
                    foundTitles.add(adapter.getItem(i).getName());
                    // The size is checked after each add, so the list stops at 51 titles.
                    if (foundTitles.size() > 50) {
                        break;
                    }
                }
            }
        }
        // With no match the result list is cleared and hidden. Otherwise the titles fill a plain
        // list whose click listener is given the same catalog adapter.
        if (foundTitles.size() > 0) {
            activity.searchResultsListView.setVisibility(View.VISIBLE);
            activity.searchResultsListView.setAdapter(new ArrayAdapter<String>(activity, LayoutRes.search_item,
                    foundTitles.toArray(new String[foundTitles.size()])));
            activity.searchResultsListView.setOnItemClickListener(new SuggestionItemClickListener(activity, adapter));
        } else {
            activity.searchResultsListView.setAdapter(null);
            activity.searchResultsListView.setVisibility(View.GONE);
        }
    }

    /**
     * Обновить содержимое после перехода в это ативити
     */
    public final void refresh() {
        // Runs onResume directly, so lists and visit state reload outside the lifecycle. onResume
        // clears savedSpinnerTag, so a saved spinner choice is applied at most once.
        onResume();
    }

    public final void performMainAction() {
        // Fires the main button's click listener as if it were tapped; onCreate sets that listener
        // to SaveVisitClickListener.
        mainActionButton.performClick();
    }

    /**
     * Установки при первом запуске
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, because the framework rejects it
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.visit_control);

        // параметры запуска
        isLibrary = getIntent().getBooleanExtra("is_library", false);

        // назначить содержимое контролов
        tradePointSpinner = (Spinner) findViewById(ViewIds.spinner_trade_point);
        // The GUID saved by onSaveInstanceState is kept here and applied in onResume, after the
        // spinner has been refilled.
        if (savedInstanceState != null && savedInstanceState.keySet() != null && savedInstanceState.keySet().contains("spinnerTt")) {
            savedSpinnerTag = savedInstanceState.getString("spinnerTt");
        }
        commentEditText = (EditText) findViewById(ViewIds.edit_comment);
        titleTextView = (TextView) findViewById(ViewIds.text_title);
        routeListView = (ListView) findViewById(ViewIds.list_route);
        routeListView.setOnItemClickListener(new ListItemClickListener(this));
        searchResultsListView = (ListView) findViewById(ViewIds.list_search_results);
        searchResultsListView.setOnTouchListener(new ScrollTouchListener(this));
        searchEditText = (EditText) findViewById(ViewIds.edit_search);
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        contentLayout = (LinearLayout) findViewById(ViewIds.layout_content);
        tradePointPanel = (RelativeLayout) findViewById(ViewIds.panel_trade_point);
        clearSearchButton = (ImageButton) findViewById(ViewIds.button_clear_search);
        clearSearchButton.setOnClickListener(new ClearTextClickListener(this));

        // общие параметры
        startVisitButton = (Button) findViewById(ViewIds.button_start_visit);
        startVisitButton.setOnClickListener(new JournalExitClickListener(this));

        routeButton = (Button) findViewById(ViewIds.button_route);
        routeButton.setOnClickListener(new SyncClickListener(this));
        mainActionButton = (Button) findViewById(ViewIds.button_main_action);
        mainActionButton.setOnClickListener(new SaveVisitClickListener(this));
        endVisitButton = (Button) findViewById(ViewIds.button_end_visit);
        endVisitButton.setOnClickListener(new JournalCloseClickListener(this));

        findViewById(ViewIds.button_menu).setOnClickListener(new VisitControlMenuClickListener(this));
        findViewById(ViewIds.button_finish).setOnClickListener(new VisitControlFinishListener(this));
        findViewById(ViewIds.button_log).setOnClickListener(new LogOpenClickListener(this));
        ((ImageView) findViewById(ViewIds.image_agent)).setOnClickListener(new AgentBroadcastClickListener(this));

        AppUtils2.refreshDeviceId(getApplicationContext());

        // синхронизировать, если запуск не помечен как is_safe
        if (!getIntent().getBooleanExtra("is_safe", false)) {
            // THREAD_POOL_EXECUTOR lets the sync run in parallel with other AsyncTasks instead of
            // waiting on the default serial executor.
            new SyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Создание меню
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu appear.
        getMenuInflater().inflate(MenuRes.visit_control, menu);
        return true;
    }

    /**
     * Выбор пункта меню
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is tested in turn. result becomes true when a branch matches; false lets the
        // framework handle the item.
        boolean result = false;
        if (item.getItemId() == StringIds2.menu_log) {
            Intent intent = new Intent(getApplicationContext(), LogActivity.class);
            startActivity(intent);
            result = true;
        }
        if (item.getItemId() == StringIds2.menu_about) {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
            result = true;
        }
        if (item.getItemId() == StringIds2.menu_settings) {
            Intent intent = new Intent(getApplicationContext(), PrefsTabActivity.class);
            intent.putExtra("is_library", isLibrary);
            startActivity(intent);
            result = true;
        }
        if (item.getItemId() == StringIds2.menu_in_tab) {
            Intent intent = new Intent(getApplicationContext(), InTabActivity.class);
            intent.putExtra("header", true);
            // The menu id itself is passed as tabId, together with a header flag.
            intent.putExtra("tabId", StringIds2.menu_in_tab);
            startActivity(intent);
            result = true;
        }
        if (item.getItemId() == StringIds2.menu_update_check) {
            // context and showResult are set as fields before the task is executed.
            UpdateCheckTask task = new UpdateCheckTask();
            task.context = this;
            task.showResult = true;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            result = true;
        }
        if (item.getItemId() == StringIds2.menu_exit) {
            finish();
            result = true;
        }
        if (item.getItemId() == StringIds2.menu_download) {
            // This slot is shared with JournalActivity. While a task there is RUNNING,
            // showTaskDialog is shown for it instead of starting a second task.
            if (JournalActivity.currentTask != null && JournalActivity.currentTask.getStatus() == AsyncTask.Status.RUNNING) {
                AppUtils2.showTaskDialog(this, JournalActivity.currentTask);
            } else {
                JournalActivity.currentTask = new FtpDownloadTask(this, "From1C.zip", true);
                ((FtpDownloadTask) JournalActivity.currentTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            result = true;
        }
        if (item.getItemId() == StringIds2.menu_exchange) {
            if (JournalActivity.currentTask != null && JournalActivity.currentTask.getStatus() == AsyncTask.Status.RUNNING) {
                AppUtils2.showTaskDialog(this, JournalActivity.currentTask);
            } else {
                // When the app's version code equals 31, the exchange downloads From1CLite.zip;
                // for any other version it runs FtpExchangeTask with To1C.zip.
                if (AppUtils2.getVersionCode(this) == 31) {
                    JournalActivity.currentTask = new FtpDownloadTask(this, "From1CLite.zip", true);
                    ((FtpDownloadTask) JournalActivity.currentTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    JournalActivity.currentTask = new FtpExchangeTask(this, "To1C.zip", true);
                    ((FtpExchangeTask) JournalActivity.currentTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            result = true;
        }
        if (item.getItemId() == StringIds2.menu_import) {
            if (JournalActivity.currentTask != null && JournalActivity.currentTask.getStatus() == AsyncTask.Status.RUNNING) {
                AppUtils2.showTaskDialog(this, JournalActivity.currentTask);
            } else {
                // Imports From1C.zip through ZipImportTask, using the same running-task check as
                // the download and exchange items.
                JournalActivity.currentTask = new ZipImportTask(this, "From1C.zip", true);
                ((ZipImportTask) JournalActivity.currentTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            result = true;
        }
        return result;
    }

    /**
     * Событие ПАУЗА.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Событие ВОЗОБНОВЛЕНИЕ.
     * Активити на экране.
     */
    @Override
    protected void onResume() {
        // onResume is also called by refresh(). A running ZipImportTask that shows progress is
        // moved to this instance, and its progress is redrawn with an empty message so its updates
        // reach the screen now visible.
        super.onResume();

        // если ещё крутится работа, поставить новый контекст
        if (JournalActivity.currentTask != null && JournalActivity.currentTask instanceof ZipImportTask
                && JournalActivity.currentTask.getStatus() == AsyncTask.Status.RUNNING && ((ZipImportTask) JournalActivity.currentTask).isShowProgress()) {
            ((ZipImportTask) JournalActivity.currentTask).setContext(this);
            ((ZipImportTask) JournalActivity.currentTask).reportProgress("");
        }

        // The placeholder's empty GUID stands for no selection. The main button's tag is reset on
        // every pass and later holds the nearby GUIDs when there are any.
        SpinnerItem selectPlaceholder = new SpinnerItem("", getString(StringIds2.not_selected));
        mainActionButton.setTag(null);

        // проверить текущего визита
        String visitingTtGuid = AppUtils2.getActiveVisitingTtGuid(this, false);
        // Only null means no active visit. An empty, non-null GUID still takes the visit branch
        // below.
        if (visitingTtGuid == null) {
            // визита ещё нет !!!
            mainActionButton.setText(StringIds2.action_no_visit);
            // Outside a visit, the route and start buttons are shown and the end-visit button and
            // comment field are hidden.
            routeButton.setVisibility(View.VISIBLE);
            endVisitButton.setVisibility(View.GONE);
            startVisitButton.setVisibility(View.VISIBLE);
            commentEditText.setVisibility(View.GONE);

            // получить последнюю геолокацию
            double[] location = AppUtils2.getLastGpsLocation(this, false);

            // A null location leads to a list of every trade point, each labelled with its
            // contractor.
            if (location == null) {
                // нет геолокации
                mainActionButton.setBackgroundResource(DrawableIds.main_action_default);

                // показать все ТТ
                String fromText = "CATALOG_TRADE_POINTS AS tts LEFT JOIN CATALOG_CONTRACTORS AS clients ON clients.GUID=tts.A02";
                String columnsText = "tts.GUID";
                // The label is the contractor name and the point name joined by a space; each is
                // replaced by the not_selected text when null.
                String titleText = "IFNULL(clients.Name,'" + getString(StringIds2.not_selected) + "')||' '||IFNULL(tts.Name,'" + getString(StringIds2.not_selected) + "')";
                String whereText = null;
                CatalogAdapter adapter = AppUtils2.createTableAdapter(this, fromText, columnsText, titleText, whereText);
                tradePointSpinner.setAdapter(adapter);

                // No placeholder is added to an empty table, so the spinner, route button and main
                // button are disabled and a toast explains why.
                if (adapter.getCount() == 0) {
                    // таблица ТТ пустая!!!
                    tradePointSpinner.setEnabled(false);
                    routeButton.setEnabled(false);
                    mainActionButton.setEnabled(false);
                    AppUtils2.showToast(this, getString(StringIds2.no_trade_points), false);
                } else {
                    // The placeholder is added before the logging below, so the logged count
                    // includes it. For example, 10 points are logged as All TT: 11.
                    adapter.addFirst(selectPlaceholder);
                    tradePointSpinner.setEnabled(true);
                    routeButton.setEnabled(true);
                    mainActionButton.setEnabled(true);

                    AppUtils2.showToast(this, getString(StringIds2.select_point), false);
                    tradePointPanel.setVisibility(View.VISIBLE);

                    // вернуть выбор назад
                    if (savedSpinnerTag != null) {
                        // indexOfGuid maps the GUID saved before the activity was recreated to its
                        // position in the new list.
                        tradePointSpinner.setSelection(adapter.indexOfGuid(savedSpinnerTag));
                    }

                    // отладка
                    AppUtils2.sendLogInBackground("All TT: " + Integer.toString(adapter.getCount()), this);
                }
            } else {
                // есть геолокация!!!
                ArrayList<ListItem> arrayList = AppUtils2.getNearestTradePoints(this, location);

                // The GUIDs of the nearby points go into the main button's tag, and the button
                // gets the active background.
                if (arrayList.size() > 0) {
                    ArrayList<String> guids = new ArrayList<String>();
                    for (int i = 0; i < arrayList.size(); i++) {
                        guids.add(arrayList.get(i).getGuid());
                    }
                    // The tag was reset to null at the top, so a pass without nearby points leaves
                    // no old list behind.
                    mainActionButton.setTag(guids);
                    mainActionButton.setBackgroundResource(DrawableIds.main_action_active);
                } else {
                    mainActionButton.setBackgroundResource(DrawableIds.main_action_default);
                    AppUtils2.showToast(this, getString(StringIds2.no_nearby_points), true);
                }

                // 1 дополнить список всеми точками
                ArrayList<ListItem> allPoints = AppUtils2.getNearestTradePoints(this, (double[]) null);
                // 2 добавить плейсхолдер
                // 3 добавить другие точки
                if (allPoints.size() > 0 && arrayList.size() == 0) {
                    // Passing null instead of a location fetches the full list. The placeholder is
                    // added only when nothing is nearby, so otherwise the first nearby point is
                    // the default. For example, 2 nearby and 5 in the full list give 7 entries
                    // with the nearby ones first; 0 nearby and 5 give the placeholder plus 5.
                    arrayList.add(0, new ListItem("", getString(StringIds2.not_selected), 0));
                }
                if (allPoints.size() > 0) {
                    arrayList.addAll(allPoints);
                }

                // The list is empty only when both lookups found nothing; then the spinner, route
                // button and main button are disabled.
                if (arrayList.size() == 0) {
                    tradePointSpinner.setEnabled(false);
                    routeButton.setEnabled(false);
                    mainActionButton.setEnabled(false);
                } else {
                    // The adapter is built straight from the ListItem array, which keeps the
                    // nearby points at the top in the order they were added.
                    ListItem[] items = arrayList.toArray(new ListItem[arrayList.size()]);
                    CatalogAdapter adapter = new CatalogAdapter(this, items);
                    tradePointSpinner.setAdapter(adapter);
                    tradePointSpinner.setEnabled(true);
                    routeButton.setEnabled(true);
                    mainActionButton.setEnabled(true);
                    tradePointPanel.setVisibility(View.VISIBLE);

                    // вернуть выбор назад
                    if (savedSpinnerTag != null) {
                        tradePointSpinner.setSelection(adapter.indexOfGuid(savedSpinnerTag));
                    }
                }
            }

            // заполнить маршрут
            String fromText = "DOCUMENT_ROUTE_POINTS AS drp LEFT JOIN DOCUMENT_ROUTE AS dr ON dr.GUID=drp.DocID LEFT JOIN CATALOG_CONTRACTORS AS cc ON cc.GUID=drp.A01 LEFT JOIN CATALOG_TRADE_POINTS AS ctp ON ctp.GUID=drp.A02";
            String columnsText = "ctp.GUID";
            // Each label joins the contractor name, point name and drp.A03 with spaces; an empty
            // string stands in for each null.
            String titleText = "(IFNULL(cc.Name,'')||' '||IFNULL(ctp.Name,'')||' '||IFNULL(drp.A03,''))";
            // Only route documents dated today by SQLite's date('now') are included; that date is
            // taken in UTC.
            String whereText = "date(dr.DT)=date('now')";
            CatalogAdapter adapter = AppUtils2.createTableAdapter(this, fromText, columnsText, titleText, whereText);

            // The route list is shown only when today's route has points; its click listener was
            // set in onCreate.
            if (adapter.getCount() > 0) {
                routeListView.setAdapter(adapter);
                routeListView.setVisibility(View.VISIBLE);
            } else {
                routeListView.setVisibility(View.GONE);
            }
        } else {
            // режим визита
            // точка read-only
            tradePointSpinner.setEnabled(false);

            String fromText = "CATALOG_TRADE_POINTS AS tts LEFT JOIN CATALOG_CONTRACTORS AS clients ON clients.GUID=tts.A02";
            String columnsText = "tts.GUID";
            String whereText = "tts.GUID=" + DatabaseUtils.sqlEscapeString(visitingTtGuid);
            String titleText = "IFNULL(clients.Name,'" + getString(StringIds2.not_selected) + "')||' '||IFNULL(tts.Name,'" + getString(StringIds2.not_selected) + "')";
            CatalogAdapter adapter = AppUtils2.createTableAdapter(this, fromText, columnsText, titleText, whereText);

            // For an empty GUID the placeholder is put first in the adapter.
            if (visitingTtGuid.length() == 0) {
                adapter.addFirst(selectPlaceholder);
            }
            tradePointSpinner.setAdapter(adapter);

            routeButton.setVisibility(View.GONE);
            endVisitButton.setVisibility(View.VISIBLE);
            mainActionButton.setText(StringIds2.action_in_visit);
            mainActionButton.setBackgroundResource(DrawableIds.main_action_active);
            mainActionButton.setEnabled(true);
            // INVISIBLE, unlike GONE, keeps the start button's space in the layout.
            startVisitButton.setVisibility(View.INVISIBLE);
            commentEditText.setVisibility(View.VISIBLE);
            routeListView.setVisibility(View.GONE);
            tradePointPanel.setVisibility(View.GONE);

            // заполнить последний комментарий
            String commentQuery = "SELECT dv.A05 FROM TT_VISIT_LOG AS tvl LEFT JOIN DOCUMENT_VISIT AS dv ON dv.GUID=tvl.Visit_GUID WHERE tvl.endTime IS NULL AND tvl.Visit_GUID IS NOT NULL AND tvl.GUID_TT=" + DatabaseUtils.sqlEscapeString(visitingTtGuid) + " ORDER BY tvl.fid DESC LIMIT 1";
            // Reads A05 of the visit document linked to the newest open log row for this point,
            // meaning the highest fid among rows with no endTime. A null result leaves the comment
            // field unchanged.
            String visitComment = AppUtils2.getTableStringValue(this, commentQuery);
            if (visitComment != null) {
                commentEditText.setText(visitComment);
            }
        }

        // после возврата освобождается, чтобы в возобновить не было
        savedSpinnerTag = null;
    }

    /**
     * Событие перед закрытием
     * сохранить выбранную ТТ спиннера
     *
     * @param outState onSaveInstanceState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the selected GUID under spinnerTt, the key onCreate looks for; nothing is stored
        // when the spinner has no selection.
        if (tradePointSpinner.getSelectedItem() != null) {
            outState.putString("spinnerTt", ((SpinnerItem) tradePointSpinner.getSelectedItem()).getGuid());
        }
    }
}
