/*
 * Lets the user browse a product catalogue held in the local SQLite database and write chosen
 * quantities into an order or return document named in the launching intent. onCreate copies the
 * intent extras into fields: document type and id, counterparty GUIDs, price type, storage and
 * discount. It then wires listener objects to the views and either builds the category tree or
 * starts an async load of the item tree. The search SQL and saveQuantity read the shared fields
 * selectedItem, filterChecked, storageCode and contractFilter, so these must be filled before
 * either runs. saveQuantity replaces the document line for the selected item inside one
 * transaction, then refreshes the shown total and the adapter's ordered ids. Menu handlers flip
 * stored preferences and rebuild the trees so the new setting takes effect.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.welmedor.custom.CrashHandler;
import com.welmedor.prefs.PrefsTrade;
import com.welmedor.treeview.MemoryTreeModel;
import com.welmedor.treeview.NodeTreeBuilder;
import com.welmedor.treeview.NomenclatureTreeAdapter;
import com.welmedor.treeview.TreeModel;
import com.welmedor.treeview.TreeViewList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NomenclatureActivityV2 extends Activity {

	/**
	 * Shows the cursor rows of searchNomenclature; it is hidden and its adapter cleared when
	 * neither search pass returns rows.
	 */
	ListView searchResults;
	/**
	 * Tree of product groups; its adapter's selectedId is read by selectItem and by the
	 * in-category search restriction.
	 */
	TreeViewList categoryTree;
	/**
	 * Tree of products; saveQuantity and refreshOrderedIds set its adapter's orderedIds so lines
	 * already in the document can be marked.
	 */
	TreeViewList itemTree;
	EditText searchField;
	/**
	 * Its raw input type is set to 0 in onCreate, and it reacts only through its text watcher and
	 * click listener.
	 */
	EditText pickerField;
	/**
	 * saveQuantity stores its text as the line's A060 value with apostrophes removed, and copies
	 * it onto selectionButton after saving.
	 */
	EditText quantityField;
	Spinner storageSpinner;

	ScrollView scrollView;
	TextView infoText;
	/**
	 * Visible only while setPanelEnabled was last called with true, which happens once an item is
	 * selected.
	 */
	LinearLayout filterPanel;
	/**
	 * Cleared by showItemDetails before new content is added; in view mode onCreate gives it
	 * margins and a background.
	 */
	LinearLayout detailsContainer;
	/**
	 * Hidden whenever a menu action rebuilds the trees.
	 */
	LinearLayout historyPanel;
	TableLayout tableLayout;

	TextView countText;
	/**
	 * Shows the document total with a comma as decimal separator; it is rewritten after every
	 * saveQuantity and hidden in view mode.
	 */
	TextView totalText;
	Button lookupButton;
	Button selectionButton;
	/**
	 * Hidden when no storage GUID was passed; setPanelEnabled skips it so it stays usable while
	 * the panel is disabled.
	 */
	Button storageButton;
	/**
	 * Hidden when CATALOG_PROMOTIONS has no rows.
	 */
	Button promotionsButton;
	/**
	 * Each of the fifteen action buttons gets its own listener class in onCreate; the listener
	 * receives the activity and works through its fields.
	 */
	private Button actionButton1;
	private Button actionButton2;
	private Button actionButton3;
	private Button actionButton4;
	private Button actionButton5;
	private Button actionButton6;
	private Button actionButton7;
	private Button actionButton8;
	private Button actionButton9;
	private Button actionButton10;
	private Button actionButton11;
	private Button actionButton12;
	private Button actionButton13;
	private Button actionButton14;
	private Button actionButton15;

	/**
	 * Two fixed decimals, e.g. 12.5 becomes "12.50"; it follows the default locale, so callers
	 * swap "," for "." before putting a value in SQL, and "." for "," before showing a total.
	 */
	DecimalFormat priceFormat = new DecimalFormat("#0.00");
	
	boolean autoExpand = true; 

	// параметры из вызывающей активити
	// документ-основание
	public int documentType = 0;
	// документ
	public String documentId = null;
	// тип цен
	public String priceTypeGuid = null;
	/**
	 * Stays -1 unless PRICE_TYPE returns an integer Code for priceTypeGuid in onCreate.
	 */
	int priceTypeCode = -1;
	// основной склад
	public String storageGuid = null;
	/**
	 * -1 means no storage; the search queries join the per-storage rest table only when this is 0
	 * or more.
	 */
	int storageCode = -1;
	// параметры для отборов в таблице CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS
	String contractorGuid = null;
	/**
	 * Together with contractorGuid it narrows the recent-purchases filter and is appended to
	 * contractFilter.
	 */
	String tradePointGuid = null;
	private String contractGuid = null;
	/**
	 * onCreate appends each non-null counterparty GUID in quoted form, e.g. "'','c1','t1'", and
	 * the list is used inside IN (...) when choosing the personal-parameters row.
	 */
	String contractFilter = "''"; // запись с пустыми полями всегда
	// текущая номенклатурная единица в списке
	HashMap selectedItem = null;

	// текущие установки фильтра и подсветки
	boolean[] filterChecked = {true,true,true,true,false};
	/**
	 * Window of the recent-purchases filter in weeks, turned into days as weeks*7; the default of
	 * 9 gives 63 days, and onCreate replaces it with a stored setting when that parses as an
	 * integer.
	 */
	int recentWeeks = 9;
	/**
	 * Five flags in the order of the highlight dialog's labels; onCreate replaces them from
	 * preferences only when the stored array has more than four entries.
	 */
	boolean[] highlightChecked = new boolean[5];
	/**
	 * From the VIEW_MODE extra; when true onCreate hides the total and restyles the details
	 * container.
	 */
	boolean viewMode = false;
	/**
	 * When non-empty it is written into column A018 of new order lines; otherwise NULL is stored.
	 */
	String promotionGuid = null;
	// поправка к скидке по документу
	double orderDiscount = 0.0;

	/**
	 * Handles taps on search result rows.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new SearchResultClickListener(this);

	/**
	 * Rebuilds the group tree from scratch. Grouping mode 1 uses
	 * CATALOG_NOMENCLATURE_GROUP_CATEGORY and GrpID1, any other mode uses
	 * CATALOG_NOMENCLATURE_GROUP_PARENT and GrpID0. The node maps (label, group) go to the adapter
	 * keyed by group GUID.
	 */
	final void loadCategoryTree() {
		// загружаем категории и группы

		int priceType = PrefsTrade.getGroupingMode(this);

		TreeModel model = new MemoryTreeModel();
		Map nodes = new HashMap();
		NodeTreeBuilder adapter = new NodeTreeBuilder(model);
		String sql;
		int nc = 0;

		sql = (priceType == 1) ?
				"SELECT COUNT(*) FROM CATALOG_NOMENCLATURE WHERE GrpID1 IS NULL OR GrpID1=''" :
				"SELECT COUNT(*) FROM CATALOG_NOMENCLATURE WHERE GrpID0 IS NULL OR GrpID0=''";
		// nc is the number of products with no group in the active grouping column; when it is
		// above zero an extra root with id "" collects them.
		nc = AppDatabase.queryInteger(this, sql);
		if (nc > 0) {
			// узел для номенклатуры без группы
			adapter.addRootNode("");
			// The "" node gets the no-group label; group "1" marks it like any other group node.
			HashMap params = new HashMap();
			params.put("label", getString(StringRes.noGroup));
			params.put("group", "1");
			nodes.put("", params);
		}

		// categories and groups
		sql = (priceType == 1) ?
				"SELECT GUID, IFNULL(ParId,''), Name FROM CATALOG_NOMENCLATURE_GROUP_CATEGORY LIMIT 5000" :
				"SELECT GUID, IFNULL(ParId,''), Name FROM CATALOG_NOMENCLATURE_GROUP_PARENT LIMIT 5000";
		// Rows are processed in query order with no ORDER BY, so a parent group must appear before
		// its children for them to nest under it.
		String[][] filtersData = AppDatabase.queryTable(this, sql);

		for (int i = 0; i < filtersData.length; i++) {
			String cid = filtersData[i][0];
			String pid = filtersData[i][1];
			String cname = filtersData[i][2];

			// A group whose parent is already in the model becomes its child. Otherwise it goes
			// under the "" node when that exists, or becomes a root. With nc > 0, top-level groups
			// (empty parent) find "" in the model and all nest under it.
			if (nc > 0 || pid.length() > 0) {
				if (model.hasNode(pid))
					adapter.addChildNode(pid, cid);
				else if (nc > 0)
					adapter.addChildNode("", cid);
				else
					adapter.addRootNode(cid);
			} else {
				if (nc > 0)
					adapter.addChildNode("", cid);
				else
					adapter.addRootNode(cid);
			}
			// Every group node gets a label from the Name column and the same group flag as the
			// no-group node.
			HashMap values = new HashMap();
			values.put("label", cname);
			values.put("group", "1");
			nodes.put(cid, values);
		}

		// collapse all root nodes
		for (String pid: (List<String>)model.getRootNodes()) {
			model.collapseNode(pid);
		}

		// expand the only root node
		List<String> rootIDs = model.getRootNodes();
		// With a single root, e.g. the "" node when ungrouped products exist, it is expanded so
		// its children show at once.
		if (rootIDs.size() == 1)
			model.expandNode(rootIDs.get(0));

		// create TreeViewList adapter
		NomenclatureTreeAdapter groupAdapter =
				new NomenclatureTreeAdapter(NomenclatureActivityV2.this, new HashSet<String>(), nodes, model, 7);

		// The listener gets the node maps, model and grouping mode so that taps on a group can
		// load its items.
		groupAdapter.setNodeListener(new CategoryTreeListener(this, groupAdapter, nodes, model, priceType));

		// Setting a new adapter replaces any previous tree, which is how the menu handlers refresh
		// it.
		categoryTree.setAdapter(groupAdapter);
	}

	// асинхронная загрузка дерева товаров
	final void loadItemsAsync(final int activityMode,
							  final String sectionGuid,
							  final String fieldName,
							  final boolean force) {
		(new LoadItemsTask(this, activityMode, sectionGuid, fieldName, force)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// строковый литерал SQL
	private static String quoted(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	// отметка позиций, уже внесённых в документ
	void refreshOrderedIds(NomenclatureTreeAdapter adapter) {
		// The DocID comparison uses quoted, so a null documentId compares against the text 'null'
		// and matches no lines.
		if (documentType == StringRes.order && adapter != null) {
			adapter.orderedIds = Arrays.asList(AppDatabase.queryColumn(this,
					"SELECT IFNULL(A01,'')||IFNULL(A02,'') FROM DOCUMENT_ORDER_PRODUCT WHERE DocID=" + quoted(documentId)));
		} else if (documentType == StringRes.productReturn && adapter != null) {
			adapter.orderedIds = Arrays.asList(AppDatabase.queryColumn(this,
					"SELECT IFNULL(A01,'')||IFNULL(A02,'') FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE DocID=" + quoted(documentId)));
		}
	}

	// выделение позиции в дереве товаров (и её группы в дереве категорий)
	void selectItem(String itemId, String groupId) {
		if (!PrefsTrade.isModeWithoutGroup(this)) {
			// A null group maps to "", the id of the no-group node built in loadCategoryTree.
			if (groupId == null) {
				groupId = "";
			}
			NomenclatureTreeAdapter adapter = (NomenclatureTreeAdapter) categoryTree.getAdapter();
			// If the group is already selected its items are already loaded, so the click handling
			// is not repeated.
			if (!groupId.equalsIgnoreCase(adapter.selectedId)) {
				adapter.setSelected(groupId);
				// The item id is kept in the item tree's tag while the group's click handling
				// runs.
				itemTree.setTag(itemId);
				categoryTree.smoothScrollToPosition(adapter.getNodePosition(groupId));
				adapter.handleItemClick((View) null, (Object) groupId);
			}
		}
		NomenclatureTreeAdapter adapter = (NomenclatureTreeAdapter) itemTree.getAdapter();
		if (adapter != null) {
			if (!PrefsTrade.isModeWithoutGroup(this)) {
				adapter.clearSelection();
			}
			adapter.setSelected(itemId);
			int position = adapter.getNodePosition(itemId);
			itemTree.setSelection(position);
			// The final positioning is posted 100 ms later, giving the list time to lay out after
			// setSelection.
			new Handler().postDelayed(new ItemSelectionRunnable(this, position, adapter, itemId), 100L);
		} else {
			// Reached when no item tree has been loaded yet.
			AppDatabase.showMessage(this, "oh no!", false);
		}
	}

	// цены и остатки по позиции
	void showItemDetails(String itemId, String parentId, Context context, LinearLayout container) {
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}
		String restTable;
		String priceTable;
		if (parentId != null) {
			restTable = "CATALOG_NOMENCLATURE_INFO_REST";
			priceTable = "CATALOG_NOMENCLATURE_INFO_PRICE";
		} else {
			restTable = "CATALOG_NOMENCLATURE_REST";
			priceTable = "CATALOG_NOMENCLATURE_PRICE";
		}
		// Falls back to the default unit label when the product has no unit or the unit is missing
		// from CATALOG_UNITS.
		String unitName = AppDatabase.queryString(this,
				"SELECT ifnull(T2.Name,'" + getString(StringRes.defaultUnit)
				+ "') FROM CATALOG_NOMENCLATURE AS T1 LEFT JOIN CATALOG_UNITS AS T2 ON T1.A06=T2.GUID WHERE T1.GUID='"
				+ (parentId == null ? itemId : parentId) + "' LIMIT 1");
		LinearLayout content = new LinearLayout(context, null);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; orientation 1 is vertical and typeface
		// style 1 is bold.
		content.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		content.setOrientation(1);
		LinearLayout header = (LinearLayout) inflater.inflate(LayoutRes.detailRow, null);
		TextView headerText = (TextView) header.findViewById(IdRes.rowLabel);
		headerText.setText(getString(StringRes.prices));
		headerText.setTypeface(null, 1);
		content.addView(header);
		for (String[] price : AppDatabase.queryTable(this,
				"SELECT T2.Name, T1.A01 FROM " + priceTable
				+ " AS T1 LEFT JOIN PRICE_TYPE AS T2 ON T2.Code=T1.Code WHERE T1.CtlgID='" + itemId + "'")) {
			LinearLayout row = (LinearLayout) inflater.inflate(LayoutRes.detailRow, null);
			TextView label = (TextView) row.findViewById(IdRes.rowLabel);
			TextView value = (TextView) row.findViewById(IdRes.rowValue);
			label.setText(price[0]);
			value.setText(price[1]);
			content.addView(row);
		}
		// The rests section appears only when the setting stored under this key is exactly "1",
		// compared case-insensitively.
		if ("1".equalsIgnoreCase(AppDatabase.getSetting(this, "63B7D515-CE1D-4F91-B65E-1293495A07E1"))) {
			// пустая строка-разделитель
			content.addView((LinearLayout) inflater.inflate(LayoutRes.detailRow, null));
			LinearLayout restHeader = (LinearLayout) inflater.inflate(LayoutRes.detailRow, null);
			TextView restHeaderText = (TextView) restHeader.findViewById(IdRes.rowLabel);
			restHeaderText.setText(getString(StringRes.rests));
			restHeaderText.setTypeface(null, 1);
			content.addView(restHeader);
			for (String[] rest : AppDatabase.queryTable(this,
					"SELECT T2.Name, T1.A01, IFNULL(T1.A02,0), IFNULL(T1.A03,0), IFNULL(T1.A04,0) FROM " + restTable
					+ " AS T1 LEFT JOIN CATALOG_STORAGE AS T2 ON T2.Code=T1.Code WHERE T1.CtlgID='" + itemId + "'")) {
				LinearLayout row = (LinearLayout) inflater.inflate(LayoutRes.detailRow, null);
				TextView label = (TextView) row.findViewById(IdRes.rowLabel);
				TextView value = (TextView) row.findViewById(IdRes.rowValue);
				label.setText(rest[0]);
				// The non-breaking space keeps the amount and unit on one line.
				value.setText(rest[1] + (unitName == null ? "" : "\u00a0" + unitName));
				// Collects the four rest columns into a text shown on tap, one line per non-empty
				// value. Columns 2–4 are IFNULL'd to 0 in the query, so their lines appear for
				// every row.
				String restDetails = "";
				if (rest[1].length() > 0) {
					restDetails = restDetails + getString(StringRes.restA01) + ": " + rest[1]
							+ (unitName == null ? "" : "\u00a0" + unitName) + "\r\n";
				}
				if (rest[2].length() > 0) {
					restDetails = restDetails + getString(StringRes.restA02) + ": " + rest[2]
							+ (unitName == null ? "" : "\u00a0" + unitName) + "\r\n";
				}
				if (rest[3].length() > 0) {
					// The third column is labelled with the same rests string as the section
					// header.
					restDetails = restDetails + getString(StringRes.rests) + ": " + rest[3]
							+ (unitName == null ? "" : "\u00a0" + unitName) + "\r\n";
				}
				if (rest[4].length() > 0) {
					restDetails = restDetails + getString(StringRes.restA04) + ": " + rest[4]
							+ (unitName == null ? "" : "\u00a0" + unitName) + "\r\n";
				}
				// Link colouring marks the value as tappable; the listener receives the prepared
				// text and the raw row.
				value.setTextColor(getResources().getColorStateList(DrawableIds.linkTextColor));
				value.setOnClickListener(new RestDetailsClickListener(this, restDetails, rest));
				content.addView(row);
			}
		}
		// Wrapping in a ScrollView lets long price and rest lists scroll inside the container.
		ScrollView scroll = new ScrollView(context);
		scroll.addView(content);
		container.addView(scroll);
	}

	// закрытие курсора предыдущих результатов поиска (курсор не управляется активити)
	private void releaseSearchCursor() {
		ListAdapter previous = searchResults.getAdapter();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && previous instanceof SimpleCursorAdapter)
			((SimpleCursorAdapter) previous).changeCursor(null);
	}

	// поиск номенклатуры по запросу
	// поиск производится по CATALOG_NOMENCLATURE и по CATALOG_NOMENCLATURE_INFO
	// если поиск по подстроке ничего не дал, повторяется полнотекстовый поиск
	private void searchNomenclature(String searchText, boolean isFullText) {
		while (true) {
			// Re-read on every call, so a grouping change from the menu affects the next search.
			int groupingCode = PrefsTrade.getGroupingMode(this);
			String sql;
			String infoSql;

			if (!isFullText) {
				// поиск по подстроке в названии и коде
				String pattern = searchText.replace('*', '%');

				sql =
						"SELECT T1.GUID as _id, T1.Name AS name, ifnull(T3.Name,'')||'\u00a0'||ifnull(" +
								(storageCode >= 0 ? "ifnull(RST.A01,0)||'/'||" : "") +
								"ifnull(T1.A011,0),0)||'\u00a0'||ifnull(T2.Name,'" + getString(StringRes.defaultUnit) + "')" +
								"||'\u00a0'||ifnull(T1.Code,'') AS cat,0 AS tp, " +
								(groupingCode == 1 ? "T1.GrpID1" : "T1.GrpID0") + " AS grp "+
								"FROM CATALOG_NOMENCLATURE AS T1 "+
								"LEFT JOIN CATALOG_UNITS AS T2 ON T1.A06=T2.GUID "+
								(storageCode >= 0 ? "LEFT JOIN CATALOG_NOMENCLATURE_REST AS RST "+
										"ON RST.Code='"+Integer.toString(storageCode)+"' "+
										"AND RST.CtlgID=T1.GUID " : "") +
								"LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS PP "+
								"ON PP.GUID=(SELECT GUID FROM CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS "+
								"WHERE A02=T1.GUID AND (A04=1 OR A01 IN (" + contractFilter +")) ORDER BY A04 "+
								"LIMIT 1) "+
								(groupingCode == 1 ?
										"LEFT JOIN CATALOG_NOMENCLATURE_GROUP_CATEGORY AS T3 ON T1.GrpID1=T3.GUID " :
										"LEFT JOIN CATALOG_NOMENCLATURE_GROUP_PARENT AS T3 ON T1.GrpID0=T3.GUID ") +
								"WHERE (T1.NameUpper LIKE '%" +
								pattern.toUpperCase().replaceAll("'","''") + "%' OR T1.Code LIKE '%" +
								pattern.trim().replaceAll("'","''") + "%')";
				// Characteristic rows carry their product's name before the group name, and their
				// own rest column X1.A04 instead of T1.A011.
				infoSql =
						"SELECT X1.GUID as _id, X1.Name AS name, ifnull(T1.Name,'')||'\u00a0'||ifnull(T3.Name,'')||'\u00a0'||ifnull(" +
								(storageCode >= 0 ? "ifnull(RST.A01,0)||'/'||" : "") +
								"ifnull(X1.A04,0),0)||'\u00a0'||ifnull(T2.Name,'" + getString(StringRes.defaultUnit) + "')" +
								"||'\u00a0'||ifnull(T1.Code,'') AS cat,1 AS tp, " +
								(groupingCode == 1 ? "T1.GrpID1" : "T1.GrpID0") + " AS grp " +
								"FROM CATALOG_NOMENCLATURE_INFO AS X1 " +
								"LEFT JOIN CATALOG_NOMENCLATURE AS T1 ON X1.A02=T1.GUID "+
								"LEFT JOIN CATALOG_UNITS AS T2 ON T1.A06=T2.GUID "+
								(storageCode >= 0 ? "LEFT JOIN CATALOG_NOMENCLATURE_INFO_REST AS RST "+
										"ON RST.Code='"+Integer.toString(storageCode)+"' "+
										"AND RST.CtlgID=X1.GUID " : "") +
								(groupingCode == 1 ?
										"LEFT JOIN CATALOG_NOMENCLATURE_GROUP_CATEGORY AS T3 ON T1.GrpID1=T3.GUID " :
										"LEFT JOIN CATALOG_NOMENCLATURE_GROUP_PARENT AS T3 ON T1.GrpID0=T3.GUID ") +
								"LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS PP "+
								"ON PP.GUID=(SELECT GUID FROM CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS "+
								"WHERE A02=X1.GUID AND (A04=1 OR A01 IN ("+contractFilter+")) "+
								"ORDER BY A04 LIMIT 1) "+
								"WHERE X1.NameUpper LIKE '%" +
								pattern.toUpperCase().replaceAll("'","''") + "%' "+
								"AND X1.A02 IN (SELECT GUID FROM CATALOG_NOMENCLATURE)";
			} else {
				// полнотекстовый поиск по словам
				String pattern = "'*" + searchText.replaceAll("'","''").replaceAll(" ","* *") + "*'";

				sql =
						"SELECT T1.GUID as _id, T1.Name AS name, ifnull(T3.Name,'')||'\u00a0'||ifnull(" +
								(storageCode >= 0 ? "ifnull(RST.A01,0)||'/'||" : "") +
								"ifnull(T1.A011,0),0)||'\u00a0'||ifnull(T2.Name,'" + getString(StringRes.defaultUnit) + "')" +
								"||'\u00a0'||ifnull(T1.Code,'') AS cat,0 AS tp, " +
								(groupingCode == 1 ? "T1.GrpID1" : "T1.GrpID0") + " AS grp, "+
								"snippet(NOMENCLATURE_SEARCH_INDEX, '<big><font color=\"red\">', "+
								"'</font></big>', '&hellip;') as content "+
								"FROM NOMENCLATURE_SEARCH_INDEX AS NSI "+
								"LEFT JOIN CATALOG_NOMENCLATURE AS T1 ON T1.GUID=NSI.guid "+
								"LEFT JOIN CATALOG_UNITS AS T2 ON T1.A06=T2.GUID "+
								(storageCode >= 0 ? "LEFT JOIN CATALOG_NOMENCLATURE_REST AS RST "+
										"ON RST.Code='"+Integer.toString(storageCode)+"' "+
										"AND RST.CtlgID=T1.GUID " : "") +
								"LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS PP "+
								"ON PP.GUID=(SELECT GUID FROM CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS "+
								"WHERE A02=T1.GUID AND (A04=1 OR A01 IN (" + contractFilter +")) ORDER BY A04 "+
								"LIMIT 1) "+
								(groupingCode == 1 ?
										"LEFT JOIN CATALOG_NOMENCLATURE_GROUP_CATEGORY AS T3 ON T1.GrpID1=T3.GUID " :
										"LEFT JOIN CATALOG_NOMENCLATURE_GROUP_PARENT AS T3 ON T1.GrpID0=T3.GUID ") +
								"WHERE NOMENCLATURE_SEARCH_INDEX MATCH " +
								pattern;
				infoSql =
						"SELECT X1.GUID as _id, X1.Name AS name, ifnull(T1.Name,'')||'\u00a0'||ifnull(T3.Name,'')||'\u00a0'||ifnull(" +
								(storageCode >= 0 ? "ifnull(RST.A01,0)||'/'||" : "") +
								"ifnull(X1.A04,0),0)||'\u00a0'||ifnull(T2.Name,'" + getString(StringRes.defaultUnit) + "')" +
								"||'\u00a0'||ifnull(T1.Code,'') AS cat,1 AS tp, " +
								(groupingCode == 1 ? "T1.GrpID1" : "T1.GrpID0") + " AS grp, " +
								"snippet(NOMENCLATURE_INFO_SEARCH_INDEX, '<big>', "+
								"'</big>', '&hellip;') as content "+
								"FROM NOMENCLATURE_INFO_SEARCH_INDEX AS NISI "+
								"LEFT JOIN  CATALOG_NOMENCLATURE_INFO AS X1 ON X1.GUID=NISI.guid "+
								"LEFT JOIN CATALOG_NOMENCLATURE AS T1 ON X1.A02=T1.GUID "+
								"LEFT JOIN CATALOG_UNITS AS T2 ON T1.A06=T2.GUID "+
								(storageCode >= 0 ? "LEFT JOIN CATALOG_NOMENCLATURE_INFO_REST AS RST "+
										"ON RST.Code='"+Integer.toString(storageCode)+"' "+
										"AND RST.CtlgID=X1.GUID " : "") +
								(groupingCode == 1 ?
										"LEFT JOIN CATALOG_NOMENCLATURE_GROUP_CATEGORY AS T3 ON T1.GrpID1=T3.GUID " :
										"LEFT JOIN CATALOG_NOMENCLATURE_GROUP_PARENT AS T3 ON T1.GrpID0=T3.GUID ") +
								"LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS PP "+
								"ON PP.GUID=(SELECT GUID FROM CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS "+
								"WHERE A02=X1.GUID AND (A04=1 OR A01 IN ("+contractFilter+")) "+
								"ORDER BY A04 LIMIT 1) "+
								"WHERE NOMENCLATURE_INFO_SEARCH_INDEX MATCH "+
								pattern+" AND X1.A02 IN (SELECT GUID FROM CATALOG_NOMENCLATURE)";
			}

			// наложение фильтров
			if (AppDatabase.getIntPreference(this, "SHOW_ZERO_RESTS") == 0) {
				if (storageCode>=0) {
					sql += " AND T1.A011>0 AND RST.A01>0";
					infoSql += " AND X1.A04>0 AND RST.A01>0";
				} else {
					sql += " AND T1.A011>0";
					infoSql += " AND X1.A04>0";
				}
			}

			// списки фильтрации
			if (AppDatabase.isFilterSet(filterChecked)) {
				ArrayList<String> filters = new ArrayList<>();
				if (filterChecked[0])
					filters.add("(ifnull(PP.A06,0)=0 AND ifnull(PP.A07,0)=0 AND ifnull(PP.A08,0)=0)");
				if (filterChecked[1])
					filters.add("(PP.A06=1)");
				if (filterChecked[2])
					filters.add("(PP.A07=1)");
				if (filterChecked[3])
					filters.add("(PP.A08=1)");
				if (filters.size() > 0) {
					sql += " AND (" + TextUtils.join(" OR ", filters) + ")";
					infoSql += " AND (" + TextUtils.join(" OR ", filters) + ")";
				}
			}

			// фильтр по недавним покупкам
			if (filterChecked[4] && recentWeeks>0) {
				String clauses = "";

				if (contractorGuid!=null)
					clauses += " AND DO.A03="+quoted(contractorGuid);
				if (tradePointGuid!=null)
					clauses += " AND DO.A04="+quoted(tradePointGuid);

				sql += " AND T1.GUID IN (" +
						"SELECT DOP.A01 FROM DOCUMENT_ORDER_PRODUCT AS DOP " +
						"LEFT JOIN DOCUMENT_ORDER AS DO ON DO.GUID=DOP.DocID " +
						"WHERE DO.IsPost>0"+clauses+
						" AND DO.DT>=datetime('now','localtime','-"+
						Integer.toString(recentWeeks*7)+" day'))";
				infoSql += " AND X1.GUID IN (" +
						"SELECT DOP.A02 FROM DOCUMENT_ORDER_PRODUCT AS DOP " +
						"LEFT JOIN DOCUMENT_ORDER AS DO ON DO.GUID=DOP.DocID " +
						"WHERE DO.IsPost>0"+clauses+
						" AND DO.DT>=datetime('now','localtime','-"+
						Integer.toString(recentWeeks*7)+" day'))";
			}

			// поиск по текущей выделенной категории и подкатегориям
			if (AppDatabase.getIntPreference(this, "SEARCH_AT_CATEGORY") == 1) {
				NomenclatureTreeAdapter adapter = (NomenclatureTreeAdapter) categoryTree.getAdapter();

				if (adapter.selectedId != null) {
					Set gids = adapter.collectDescendants(new HashSet(), adapter.selectedId);

					sql += " AND " + (groupingCode ==
							1 ? "T1.GrpID1" : "T1.GrpID0") + " IN ('" + TextUtils.join("', '", gids) + "')";
					infoSql += " AND " + (groupingCode ==
							1 ? "T1.GrpID1" : "T1.GrpID0") + " IN ('" + TextUtils.join("', '", gids) + "')";
				}
			}

			// UNION also drops duplicate rows, and ORDER BY and LIMIT 100 apply to the combined
			// result.
			Cursor cursor = AppDatabase.dbHelper.getReadableDatabase()
					.rawQuery(sql + " UNION " + infoSql + " ORDER BY name LIMIT 100", null);

			if (cursor != null && cursor.getCount()>0) {
				searchResults.setVisibility(View.VISIBLE);
				cursor.moveToFirst();
				// Below M the activity manages the cursor's lifecycle; from M it is closed through
				// releaseSearchCursor instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					startManagingCursor(cursor);
				SimpleCursorAdapter results =
						new SimpleCursorAdapter(this, LayoutRes.searchResultItem,
								cursor, new String[] {"name", "cat"}, new int[] {IdRes.resultName, IdRes.resultCategory});
				// Full-text rows are highlighted through the snippet column; substring rows
				// receive the search text for the binder to highlight.
				if (isFullText)
					results.setViewBinder(new SearchResultBinder(this));
				else 
					results.setViewBinder(new SearchResultBinder(this, searchText));
				
				// The previous cursor is released only once the new one is ready, so the list
				// never points at a closed cursor.
				releaseSearchCursor();
				searchResults.setAdapter(results);
				return;
			}
			// An empty cursor is closed before the retry or the exit.
			if (cursor != null)
				cursor.close();

			// Reached after both passes came up empty.
			if (isFullText) {
				break;
			}
			isFullText = true;
		}

		releaseSearchCursor();
		searchResults.setAdapter(null);
		searchResults.setVisibility(View.GONE);
	}

	// размещение дерева и описания по одному из принятых вариантов
	final void applyPaneLayout(boolean toggleLayout) {
		int layoutMode = (int)AppDatabase.getIntPreference(this, "NomenclatureActivityMode");	
		if (toggleLayout) {
			int newMode = (layoutMode ==2 ? -1 : layoutMode+1);
			AppDatabase.setIntPreference(this, "NomenclatureActivityMode", newMode);
			layoutMode = newMode;
		}

		if ((layoutMode == -1) || (layoutMode == 1)) {
			// один к одному
			LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, (float)1.0);
			// Both trees share one params object here.
			categoryTree.setLayoutParams(params);
			itemTree.setLayoutParams(params);
		} else if (layoutMode == 0) {
			// дерево категорий шире
			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.5);
			categoryTree.setLayoutParams(params);
		} else if (layoutMode == 2) {
			// дерево номенклатуры шире
			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.5);
			itemTree.setLayoutParams(params);			
		}
	}

	// включение/отключение панели ввода по выбранной позиции; кнопка склада не отключается
	private void setPanelEnabled(boolean isEnabled, ViewGroup mPanel) {

		for (int idx = 0; idx < mPanel.getChildCount(); idx++) {
			View child = mPanel.getChildAt(idx);
			if (child.getId()!=IdRes.storageButton)
				child.setEnabled(isEnabled);
			if (child instanceof ViewGroup) {
				setPanelEnabled(isEnabled, (ViewGroup) child);
			}
		}
		if (isEnabled) {
			filterPanel.setVisibility(View.VISIBLE);
		} else {
			filterPanel.setVisibility(View.GONE);
		}
	}

	// запись количества по выбранной позиции в документ и пересчёт итога
	void saveQuantity(String quantity, String unitGuid) {
		if (documentId != null) {
			HashMap item = selectedItem;
			AppDatabase.dbHelper.getWritableDatabase().beginTransaction();
			try {
				// Returning here, or at the rest check below, happens before any write. The
				// finally block ends the transaction without marking it successful, and the total
				// refresh after it is skipped.
				if (item == null) {
					return;
				}
				if (documentType == StringRes.order) {
					// контроль превышения доступного остатка
					if (AppDatabase.isDecimal(quantity) && Double.parseDouble(quantity) > 0.0
							&& "1".equalsIgnoreCase(AppDatabase.getSetting(this, "DDA65C97-9C4F-4639-AD91-DAAEA74F84A7"))) {
						double available = selectedItem.containsKey("count_avalable")
								&& AppDatabase.isDecimal((String) selectedItem.get("count_avalable"))
								? Double.parseDouble((String) selectedItem.get("count_avalable"))
								: selectedItem.containsKey("count_total")
								&& AppDatabase.isDecimal((String) selectedItem.get("count_total"))
								? Double.parseDouble((String) selectedItem.get("count_total")) : 0.0;
						if (Double.parseDouble(quantity) > available) {
							AppDatabase.showMessage(this, getString(StringRes.quantityExceedsRest), true);
							return;
						}
					}
					String deleteSql = "DELETE FROM DOCUMENT_ORDER_PRODUCT WHERE DocID=" + quoted(documentId) + " AND A01="
							+ quoted((String) selectedItem.get("id"));
					if (selectedItem.get("parent") != null) {
						deleteSql = "DELETE FROM DOCUMENT_ORDER_PRODUCT WHERE DocID=" + quoted(documentId) + " AND A01="
								+ quoted((String) selectedItem.get("parent")) + " AND A02=" + quoted((String) selectedItem.get("id"));
					}
					AppDatabase.dbHelper.getWritableDatabase().execSQL(deleteSql);
					if (AppDatabase.isDecimal(quantity) && Double.parseDouble(quantity) > 0.0) {
						String discountText;
						String priceText;
						String sumText;
						// A comma in the stored price is turned into a dot so Double.parseDouble
						// and SQL accept it.
						if (selectedItem.containsKey("price") && ((String) selectedItem.get("price")).length() > 0) {
							priceText = ((String) selectedItem.get("price")).replace(",", ".");
							double price = Double.parseDouble(priceText);
							// пересчёт цены на выбранную единицу измерения
							if (selectedItem.containsKey("base_unit") && ((String) selectedItem.get("base_unit")).length() > 0
									&& unitGuid != null && !((String) selectedItem.get("base_unit")).equalsIgnoreCase(unitGuid)) {
								// When the chosen unit differs from the base unit, the base price
								// is multiplied by the unit's A02, e.g. price 10 with a ratio of
								// 12 becomes 120.00; a missing or non-positive ratio leaves the
								// price as is.
								Double ratio = AppDatabase.queryDouble(this,
										"SELECT A02 FROM CATALOG_UNITS WHERE GUID='" + unitGuid + "' LIMIT 1");
								if (ratio != null && ratio > 0.0) {
									price *= ratio;
									priceText = priceFormat.format(price).replace(",", ".");
								}
							}
							double discount = 0.0;
							if (selectedItem.containsKey("discount") && ((String) selectedItem.get("discount")).length() > 0) {
								discountText = ((String) selectedItem.get("discount")).replace(",", ".");
								discount = Double.parseDouble(discountText);
							} else {
								discountText = "NULL";
							}
							// Sum is quantity times price minus the percentage discount, e.g. 3 ×
							// 120 with discount 5 gives 360 − 18 = 342.00.
							sumText = priceFormat.format(Double.parseDouble(quantity) * price
									- discount * (price * Double.parseDouble(quantity)) / 100.0).replace(",", ".");
						} else {
							// Without a price the line gets NULL price, sum and discount.
							discountText = "NULL";
							priceText = "NULL";
							sumText = "NULL";
						}
						// A characteristic is stored as its parent product in A01 and its own id
						// in A02.
						String productGuid = (String) selectedItem.get("id");
						String characteristicGuid;
						if (selectedItem.get("parent") != null) {
							productGuid = (String) selectedItem.get("parent");
							characteristicGuid = (String) selectedItem.get("id");
						} else {
							characteristicGuid = null;
						}
						String comment = quantityField.getText().toString().replaceAll("'", "");
						String storageValue = storageGuid != null && storageGuid.length() > 0 ? quoted(storageGuid) : "NULL";
						String promotionValue = promotionGuid != null && promotionGuid.length() > 0 ? quoted(promotionGuid) : "NULL";
						String lineGuid = AppDatabase.newGuid("DOCUMENT_ORDER_PRODUCT");
						// quantity is put into the SQL as is, which relies on the isDecimal check
						// above.
						String insertSql = "INSERT INTO DOCUMENT_ORDER_PRODUCT (GUID,DocID,A01,A02,A03,A04,A015,A05,A06,A09,A011,A018,A060) VALUES ("
								+ quoted(lineGuid) + ", " + quoted(documentId) + ", " + quoted(productGuid) + ", "
								+ (characteristicGuid != null ? quoted(characteristicGuid) : "NULL") + ", "
								+ (unitGuid != null ? quoted(unitGuid) : "NULL") + ", " + quantity + ", "
								+ (priceTypeGuid != null ? quoted(priceTypeGuid) : "NULL") + ", " + priceText + ", "
								+ sumText + ", " + discountText + ", " + storageValue + ", " + promotionValue
								+ ", '" + comment + "')";
						AppDatabase.dbHelper.getWritableDatabase().execSQL(insertSql);
						AppDatabase.writeLog("Заказано " + quantity + " по " + priceText
								+ ", скидка " + discountText + "%", this);
					}
				} else if (documentType == StringRes.productReturn) {
					String deleteSql = "DELETE FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE DocID=" + quoted(documentId) + " AND A01="
							+ quoted((String) selectedItem.get("id"));
					if (selectedItem.get("parent") != null) {
						deleteSql = "DELETE FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE DocID=" + quoted(documentId) + " AND A01="
								+ quoted((String) selectedItem.get("parent")) + " AND A02=" + quoted((String) selectedItem.get("id"));
					}
					AppDatabase.dbHelper.getWritableDatabase().execSQL(deleteSql);
					if (AppDatabase.isDecimal(quantity) && Double.parseDouble(quantity) > 0.0) {
						String priceText;
						if (selectedItem.containsKey("price") && ((String) selectedItem.get("price")).length() > 0) {
							priceText = ((String) selectedItem.get("price")).replace(",", ".");
							double price = Double.parseDouble(priceText);
							// пересчёт цены на выбранную единицу измерения
							if (selectedItem.containsKey("base_unit") && ((String) selectedItem.get("base_unit")).length() > 0
									&& unitGuid != null && !((String) selectedItem.get("base_unit")).equalsIgnoreCase(unitGuid)) {
								Double ratio = AppDatabase.queryDouble(this,
										"SELECT A02 FROM CATALOG_UNITS WHERE GUID='" + unitGuid + "'");
								if (ratio != null && ratio > 0.0) {
									price = ratio * price;
									priceText = priceFormat.format(price).replace(",", ".");
								}
							}
							priceFormat.format(price * Double.parseDouble(quantity)).replace(",", ".");
						} else {
							priceText = "NULL";
						}
						String productGuid = (String) selectedItem.get("id");
						String characteristicGuid = null;
						if (selectedItem.get("parent") != null) {
							productGuid = (String) selectedItem.get("parent");
							characteristicGuid = (String) selectedItem.get("id");
						}
						String comment = quantityField.getText().toString().replaceAll("'", "");
						String lineGuid = AppDatabase.newGuid("DOCUMENT_BACKPRODUCT_PRODUCT");
						String insertSql = "INSERT INTO DOCUMENT_BACKPRODUCT_PRODUCT (GUID,DocID,A01,A02,A03,A04,A05,A060) VALUES ("
								+ quoted(lineGuid) + ", " + quoted(documentId) + ", " + quoted(productGuid) + ", "
								+ (characteristicGuid != null ? quoted(characteristicGuid) : "NULL") + ", "
								+ (unitGuid != null ? quoted(unitGuid) : "NULL") + ", " + quantity + ", "
								+ priceText + ", '" + comment + "')";
						AppDatabase.dbHelper.getWritableDatabase().execSQL(insertSql);
						AppDatabase.writeLog("Возвращено " + quantity + " по " + priceText, this);
					}
				}
				// Reached only when every statement ran, so only then are the delete and insert
				// kept.
				AppDatabase.dbHelper.getWritableDatabase().setTransactionSuccessful();
			} catch (Exception e) {
				// Any failure is logged and shown, and the finally block rolls back both the
				// delete and the insert.
				AppDatabase.writeLog("Ош.изменения позиций: " + e.getLocalizedMessage(), this);
				AppDatabase.showMessage(this, "Ош.изменения позиций: " + e.getLocalizedMessage(), true);
			} finally {
				AppDatabase.dbHelper.getWritableDatabase().endTransaction();
			}
			Double total = null;
			if (documentType == StringRes.order) {
				// Order total subtracts the document discount scaled by the product's A055 (1 when
				// null) from each line sum. E.g. A06 = 342, A055 null and orderDiscount 10 give
				// 342 − 34.2 = 307.8.
				total = AppDatabase.queryDouble(this,
						"SELECT SUM(X1.A06-X1.A06*IFNULL(X2.A055,1)*" + Double.toString(orderDiscount)
						+ "/100) FROM DOCUMENT_ORDER_PRODUCT AS X1 LEFT JOIN CATALOG_NOMENCLATURE AS X2 ON X2.GUID=X1.A01 WHERE X1.DocID="
						+ quoted(documentId));
			} else if (documentType == StringRes.productReturn) {
				total = AppDatabase.queryDouble(this,
						"SELECT SUM(A04*A05) FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE DocID=" + quoted(documentId));
			}
			// SUM over no lines gives null, shown as 0,00.
			if (total == null) {
				total = 0.0;
			}
			totalText.setText(getString(StringRes.orderTotal) + ": " + priceFormat.format(total).replace(".", ","));
			// The button shows the text entered in quantityField followed by "...".
			selectionButton.setText(quantityField.getText().toString() + "...");
			ListAdapter adapter = itemTree.getAdapter();
			// The same queries as refreshOrderedIds, plus an instanceof check, so the tree marks
			// the document's new contents.
			if (documentType == StringRes.order && adapter != null && adapter instanceof NomenclatureTreeAdapter) {
				((NomenclatureTreeAdapter) adapter).orderedIds = Arrays.asList(AppDatabase.queryColumn(this,
						"SELECT IFNULL(A01,'')||IFNULL(A02,'') FROM DOCUMENT_ORDER_PRODUCT WHERE DocID=" + quoted(documentId)));
			} else if (documentType == StringRes.productReturn && adapter != null && adapter instanceof NomenclatureTreeAdapter) {
				((NomenclatureTreeAdapter) adapter).orderedIds = Arrays.asList(AppDatabase.queryColumn(this,
						"SELECT IFNULL(A01,'')||IFNULL(A02,'') FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE DocID=" + quoted(documentId)));
			}
		}
	}

	// проверка кратности количества; возвращает текст предупреждения или null
	String checkMultiplicity(String quantity) {
		if (documentType == StringRes.order && selectedItem != null && selectedItem.containsKey("multipler")
				&& AppDatabase.isDecimal(quantity)) {
			double multiplier = Double.parseDouble((String) selectedItem.get("multipler"));
			double value = Double.parseDouble(quantity);
			// An exact multiple, e.g. 12 with multiplier 6, leaves a zero remainder and returns
			// null.
			if (value % multiplier != 0.0) {
				String suggested = Double.toString(value - value % multiplier + multiplier);
				String suggestedText = multiplier % 1.0 == 0.0
						? Integer.toString((int) (value - value % multiplier + multiplier)) : suggested;
				return getString(StringRes.multiplicityWarning) + " " + (String) selectedItem.get("multipler")
						+ " (" + getString(StringRes.suggestion).toLowerCase() + " " + suggestedText + ")";
			}
		}
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// From Android Q the shared storage path points at the app-specific external files
		// directory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			AppDatabase.storagePath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
		// The crash handler is installed only if it is not already the process default, so
		// recreating the activity does not stack handlers.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler
					(new CrashHandler((AppDatabase.storagePath+"/trade_agent"), "http://crashlogs.example/error_log/upload.php"));
		}
		// The database helper is a shared static created on first use and reused afterwards.
		if (AppDatabase.dbHelper == null)
			AppDatabase.dbHelper = new DatabaseHelper(getApplicationContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutRes.nomenclatureActivity);

		viewMode = this.getIntent().getBooleanExtra("VIEW_MODE", false);
			
		documentType = getIntent().getIntExtra("parent", 0);
		documentId = getIntent().getStringExtra("DocID");		
		contractorGuid = getIntent().getStringExtra("GUID_CONTRACTOR");
		tradePointGuid = getIntent().getStringExtra("GUID_TRADE_POINT");
		contractGuid = getIntent().getStringExtra("GUID_CONTRACT");		
		// Each counterparty GUID found is appended, e.g. contractor c1 and contract k1 give
		// "'','c1','k1'".
		if (contractorGuid!=null)
			contractFilter += ","+quoted(contractorGuid); 
		if (tradePointGuid!=null)
			contractFilter += ","+quoted(tradePointGuid);
		if (contractGuid!=null)
			contractFilter += ","+quoted(contractGuid);

		orderDiscount = getIntent().getDoubleExtra("discountOrder", 0);
		String ss;
		
		priceTypeGuid = getIntent().getStringExtra("priceTypeGUID");
		// The price type and storage codes stay -1 unless their tables return an integer code for
		// the passed GUID.
		if (priceTypeGuid!=null) {
			ss = AppDatabase.queryString(this,"SELECT Code FROM PRICE_TYPE WHERE GUID="+quoted(priceTypeGuid));
			if ((ss!=null) && AppDatabase.isInteger(ss))
				priceTypeCode = Integer.parseInt(ss);
		}
		storageGuid = getIntent().getStringExtra("storageGUID");
		if (storageGuid!=null) {
			ss = AppDatabase.queryString(this,"SELECT Code FROM CATALOG_STORAGE WHERE GUID="+quoted(storageGuid));
			if ((ss!=null) && AppDatabase.isInteger(ss))
				storageCode = Integer.parseInt(ss);			
		}

		ss = AppDatabase.getSetting(this, "F1490C3D-B27E-4CA6-863C-7AA64604D597");
		if (AppDatabase.isInteger(ss))
			recentWeeks = Integer.parseInt(ss);
		
		categoryTree = (TreeViewList) findViewById(IdRes.categoryTree);
		countText = (TextView) findViewById(IdRes.countText);
		totalText = (TextView) findViewById(IdRes.totalText);
		itemTree = (TreeViewList) findViewById(IdRes.itemTree);
		searchResults = (ListView) findViewById(IdRes.searchResults);
		searchResults.setOnItemClickListener(itemClickListener);

		searchField = (EditText)findViewById(IdRes.searchField);
		searchField.addTextChangedListener(new SearchTextWatcher(this));
		if (AppDatabase.getIntPreference(this, "SEARCH_AT_CATEGORY") == 1)
			searchField.setHint(
					AppDatabase.fromHtml("<small>"+getString(StringRes.searchInCategory)+"</small>"));
		else
			searchField.setHint(
					AppDatabase.fromHtml("<small>"+getString(StringRes.searchEverywhere)+"</small>"));
	
		pickerField = (EditText)findViewById(IdRes.pickerField);
		// Raw input type 0 means no text input type is set for this field.
		pickerField.setRawInputType(0);
		pickerField.addTextChangedListener(new PickerTextWatcher(this));
		pickerField.setOnClickListener(new PickerClickListener(this));
		
		storageSpinner = (Spinner)findViewById(IdRes.storageSpinner);
		storageSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

		filterPanel = (LinearLayout)findViewById(IdRes.filterPanel);
		// The entry panel starts disabled and hidden until an item is chosen.
		setPanelEnabled(false, filterPanel);
		quantityField = (EditText)findViewById(IdRes.quantityField);

		scrollView = (ScrollView)findViewById(IdRes.scrollView);
		infoText = (TextView)findViewById(IdRes.infoText);
		detailsContainer = (LinearLayout) findViewById(IdRes.detailsContainer);
		historyPanel = (LinearLayout) findViewById(IdRes.historyPanel);
		tableLayout = (TableLayout) findViewById(IdRes.tableLayout);
		
		lookupButton = (Button)findViewById(IdRes.lookupButton);
		lookupButton.setOnClickListener(new LookupButtonListener(this));		
		selectionButton = (Button)findViewById(IdRes.selectionButton);
		selectionButton.setOnClickListener(new SelectionButtonListener(this));

		// кнопка склада
		storageButton = (Button)findViewById(IdRes.storageButton);
		// The codes, names and GUIDs come from three queries with the same ORDER BY Name, so index
		// i refers to the same storage in each array.
		if (this.storageGuid!=null) {
			ss = AppDatabase.queryString(this, "SELECT Name FROM CATALOG_STORAGE WHERE GUID="+quoted(storageGuid));
			if (ss!=null)
				storageButton.setText(ss);		
			else 
				storageButton.setText("...");
			
			final int[] iFilters = AppDatabase.queryIntColumn(this,"SELECT Code FROM CATALOG_STORAGE ORDER BY Name");
			final String[] sFilters = AppDatabase.queryColumn(this,"SELECT Name FROM CATALOG_STORAGE ORDER BY Name");
			final String[] sFilterGuids = AppDatabase.queryColumn(this,"SELECT GUID FROM CATALOG_STORAGE ORDER BY Name");
			
	    	final StorageChoiceListener rb = new StorageChoiceListener(this, iFilters, sFilterGuids, sFilters);
			storageButton.setOnClickListener(new StorageButtonListener(this,sFilters,rb));
		} else {
			storageButton.setVisibility(View.GONE);
		}
		
		promotionsButton = (Button)findViewById(IdRes.promotionsButton);
		// A first row with NULL GUID and sort key '' sorts ahead of every promotion and stands for
		// all promotions.
		if (AppDatabase.queryInteger(this,"SELECT COUNT(*) FROM CATALOG_PROMOTIONS")>0) {
			String sql = "SELECT NULL, '"+getString(StringRes.allPromotions)+
					"' AS Name, '' AS Sort UNION SELECT GUID, Name, Name AS Sort FROM CATALOG_PROMOTIONS ORDER BY Sort";
			String[][] pidFilters = AppDatabase.queryRows(this,sql);
			PromotionChoiceListener pa = new PromotionChoiceListener(this, pidFilters);
			promotionsButton.setOnClickListener(new PromotionsButtonListener(this,pidFilters, pa));
		} else {
			promotionsButton.setVisibility(View.GONE);
		}
		
		actionButton1 = (Button)findViewById(IdRes.actionButton1);
		actionButton1.setOnClickListener(new ActionButton1Listener(this));
		actionButton2 = (Button)findViewById(IdRes.actionButton2);
		actionButton2.setOnClickListener(new ActionButton2Listener(this));
		actionButton3 = (Button)findViewById(IdRes.actionButton3);
		actionButton3.setOnClickListener(new ActionButton3Listener(this));
		actionButton4 = (Button)findViewById(IdRes.actionButton4);
		actionButton4.setOnClickListener(new ActionButton4Listener(this));
		actionButton5 = (Button)findViewById(IdRes.actionButton5);
		actionButton5.setOnClickListener(new ActionButton5Listener(this));
		actionButton6 = (Button)findViewById(IdRes.actionButton6);
		actionButton6.setOnClickListener(new ActionButton6Listener(this));
		actionButton7 = (Button)findViewById(IdRes.actionButton7);
		actionButton7.setOnClickListener(new ActionButton7Listener(this));
		actionButton8 = (Button)findViewById(IdRes.actionButton8);
		actionButton8.setOnClickListener(new ActionButton8Listener(this));
		actionButton9 = (Button)findViewById(IdRes.actionButton9);
		actionButton9.setOnClickListener(new ActionButton9Listener(this));
		actionButton10 = (Button)findViewById(IdRes.actionButton10);
		actionButton10.setOnClickListener(new ActionButton10Listener(this));
		actionButton11 = (Button)findViewById(IdRes.actionButton11);
		actionButton11.setOnClickListener(new ActionButton11Listener(this));		
		actionButton12 = (Button)findViewById(IdRes.actionButton12);
		actionButton12.setOnClickListener(new ActionButton12Listener(this));
		actionButton13 = (Button)findViewById(IdRes.actionButton13);
		actionButton13.setOnClickListener(new ActionButton13Listener(this));
		actionButton14 = (Button)findViewById(IdRes.actionButton14);
		actionButton14.setOnClickListener(new ActionButton14Listener(this));
		actionButton15 = (Button)findViewById(IdRes.actionButton15);
		actionButton15.setOnClickListener(new ActionButton15Listener(this));

		// Without groups the category tree and its header are hidden and items load at once.
		if (PrefsTrade.isModeWithoutGroup(this)) {
			// дерево категорий скрыто, сразу загружаем товары
			categoryTree.setVisibility(View.GONE);
			findViewById(IdRes.categoryHeader).setVisibility(View.GONE);
			loadItemsAsync(0,null, contractFilter,true);
		} else {
			loadCategoryTree();			
		}
		
		// итог по документу
		Double orderTotal = null;
		if (documentType==StringRes.order) {
			// заказ
			ss = "SELECT SUM(X1.A06-X1.A06*IFNULL(X2.A055,1)*"+Double.toString(this.orderDiscount)+"/100) FROM DOCUMENT_ORDER_PRODUCT AS X1 "+
					"LEFT JOIN CATALOG_NOMENCLATURE AS X2 ON X2.GUID=X1.A01 WHERE X1.DocID="+quoted(this.documentId);
			orderTotal = AppDatabase.queryDouble(this, ss);
		}
		if (documentType==StringRes.productReturn) {
			// возврат
			orderTotal = AppDatabase.queryDouble(this,
					"SELECT SUM(A04*A05) FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE DocID="+quoted(this.documentId));
		} 
		Double total = orderTotal == null ? Double.valueOf(0.0) : orderTotal;
		totalText.setText(getString(StringRes.orderTotal) +": "+priceFormat.format(total).replace(".",","));

		// фильтры
		findViewById(IdRes.headerButton).setOnClickListener(new HeaderButtonListener(this));		
		
		// списки
		final String[] iLabels = new String[] {
				getString(StringRes.itemsRegular),
				getString(StringRes.itemsMarkedA06),
				getString(StringRes.itemsMarkedA07),
				getString(StringRes.itemsMarkedA08),
				getString(StringRes.recentPurchases)				
		};
		// The icon opens the list-filter dialog with the five labels that match filterChecked's
		// indexes.
		ImageView ivList1 = (ImageView)findViewById(IdRes.filterIcon);
		ivList1.setOnClickListener(new FilterIconListener(this,iLabels,ivList1));

		// Stored filter flags are used only if the array has more than four entries, since index 4
		// is read; the icon turns active when a list filter or recent purchases is on.
		boolean[] bb = AppDatabase.getBooleanArray(this, "FilterCheckedItems");
		if (bb.length>4) {
			filterChecked = bb;
			if (AppDatabase.isFilterSet(filterChecked) || filterChecked[4])
				ivList1.setImageResource(DrawableIds.filterActiveIcon);
		}
		bb = AppDatabase.getBooleanArray(this, "HighlightCheckedItems");
		if (bb.length>4) {
			highlightChecked = bb;			
		}
		
		findViewById(IdRes.panelButton).setOnClickListener(new PanelButtonListener(this));
		
		findViewById(IdRes.categoryHeader).setOnClickListener(new CategoryHeaderListener(this));		
		 
		// клавиатура и ввод
		TextView toggleSearchKeyButton = (TextView)findViewById(IdRes.keyboardToggle);
		toggleSearchKeyButton.setOnClickListener(new KeyboardToggleListener(this,toggleSearchKeyButton));
		// When SEARCH_KEYBOARD is 1 the search field accepts only digits and '-', and its toggle
		// shows "1".
		if (AppDatabase.getIntPreference(this, "SEARCH_KEYBOARD") == 1) {
			toggleSearchKeyButton.setText("1");
			searchField.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
			searchField.setTransformationMethod (new SearchTransformationMethod(this));
		}
		
		searchField.setOnFocusChangeListener(new SearchFocusListener(this));
		searchField.setOnTouchListener(new SearchTouchListener(this));

		// положение
		applyPaneLayout(false);
		
		// режим просмотра
		if (viewMode) {
			totalText.setVisibility(View.GONE);
			detailsContainer.removeAllViews();			
			float mDip = getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams linearParams = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.MATCH_PARENT);
			linearParams.setMargins((int)(2.0f*mDip), (int)(2.0f*mDip), (int)(2.0f*mDip), (int)(mDip*5.0f));
		    detailsContainer.setLayoutParams(linearParams);
		    detailsContainer.setPadding(1, 1, 1, 1);
		    detailsContainer.setBackgroundResource(DrawableIds.viewModeBackground);
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    getMenuInflater().inflate(MenuRes.nomenclatureMenu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	    
		boolean result = false;

	    if (item.getItemId() == StringRes.close) {
	        finish();
	        result = true;
	    }

	    // переключатель строки поиска по категории/всем позициям
	    if (item.getItemId() == StringRes.searchInCategory) {
			// The item title always names the opposite action, and a non-empty search is rerun at
			// once so the new scope shows.
			if (AppDatabase.getIntPreference(NomenclatureActivityV2.this, "SEARCH_AT_CATEGORY") == 1) {
				AppDatabase.setIntPreference(this, "SEARCH_AT_CATEGORY", 0);
				item.setTitle(this.getString(StringRes.searchInCategory));
				searchField.setHint(
						AppDatabase.fromHtml("<small>" + getString(StringRes.searchEverywhere) + "</small>"));
			} else {
				AppDatabase.setIntPreference(this, "SEARCH_AT_CATEGORY", 1);
				item.setTitle(this.getString(StringRes.searchEverywhere));
				searchField.setHint(
						AppDatabase.fromHtml("<small>" + getString(StringRes.searchInCategory) + "</small>"));
			}
			String searchText = searchField.getText().toString().trim();
			if (searchText.length() > 0)
				searchNomenclature(searchText, false);
		}
	    
	    // Mode 0 becomes 1 and any other value becomes 0.
	    if (item.getItemId() == StringRes.grouping) {
	    	// тип группировки
	    	int nn = PrefsTrade.getGroupingMode(this);
	    	if ( nn == 0) {
	    		PrefsTrade.setGroupingMode(this, 1);
	    	} else {
	    		PrefsTrade.setGroupingMode(this, 0);
	    	}
	    
	    	// With groups, the category tree is rebuilt and the item tree, entry panel and history
	    	// are cleared until a group is picked again. Without groups, items are reloaded
	    	// directly.
	    	if (!PrefsTrade.isModeWithoutGroup(this)) {
	    		loadCategoryTree();
	    		setPanelEnabled(false,this.filterPanel);
	    		itemTree.setAdapter(null);
	    		historyPanel.setVisibility(View.GONE);
	    	} else {
	    		this.loadItemsAsync(0, null, contractFilter, true);
	    	}
	    	
	        result = true;
	    } else if ((item.getItemId() == StringRes.hideZeroRests) ||
	    		(item.getItemId() == StringRes.showZeroRests)) {
	    	// нулевые остатки
	    	if (item.getItemId() == StringRes.hideZeroRests)
				AppDatabase.setIntPreference(this, "SHOW_ZERO_RESTS", 0);
	    	else
				AppDatabase.setIntPreference(this, "SHOW_ZERO_RESTS", 1);
	    	// The SHOW_ZERO_RESTS change is applied by the same rebuild as the grouping change.
	    	if (!PrefsTrade.isModeWithoutGroup(this)) {
	    		loadCategoryTree();
	    		setPanelEnabled(false,this.filterPanel);
	    		itemTree.setAdapter(null);
	    		historyPanel.setVisibility(View.GONE);
	    	} else {
	    		this.loadItemsAsync(0, null, contractFilter,true);
	    	}
	        result = true;
	    } else if ((item.getItemId() == StringRes.hideLocalHistory) ||
	    		(item.getItemId() == StringRes.showLocalHistory)) {
	    	// локальная история
	    	if (item.getItemId() == StringRes.hideLocalHistory)
				AppDatabase.setIntPreference(this, "SHOW_LOCAL_HISTORY", 0);
	    	else
				AppDatabase.setIntPreference(this, "SHOW_LOCAL_HISTORY", 1);

	    	// The SHOW_LOCAL_HISTORY change is applied by the same rebuild.
	    	if (!PrefsTrade.isModeWithoutGroup(this)) {
	    		loadCategoryTree();
	    		setPanelEnabled(false,this.filterPanel);
	    		itemTree.setAdapter(null);
	    		historyPanel.setVisibility(View.GONE);
	    	} else {
	    		this.loadItemsAsync(0, null, contractFilter,true);
	    	}
	        result = true;
	    } else if (item.getItemId() == StringRes.highlight) {
	    	
	    	// Five labels matching highlightChecked's indexes; the last highlights items already
	    	// in the document.
	    	final String[] rLabels = new String[] {
	    			getString(StringRes.itemsRegular),
	    			getString(StringRes.itemsMarkedA06),
	    			getString(StringRes.itemsMarkedA07),
	    			getString(StringRes.itemsMarkedA08),
	    			getString(StringRes.highlightOrdered)				
	    	};
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setIcon(android.R.drawable.ic_menu_compass);
	    	builder.setTitle(getString(StringRes.highlight));
	    	// The dialog cannot be dismissed by back or outside taps, so it is closed through the
	    	// OK button and its listener.
	    	builder.setCancelable(false);
	    	
	    	builder.setMultiChoiceItems(rLabels,highlightChecked, new HighlightChoiceListener(this));
	    	
		   	builder.setNeutralButton(android.R.string.ok, new HighlightOkListener(this));		    
		   	builder.show();		   	
	    	
			result = true;		
	    }
	    
	    return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppDatabase.writeLog("Подбор закрыт",this);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// спрятать пункты, если установлены соответствующие флаги, показать, если сброшены
	    menu.removeItem(StringRes.hiddenMenuItem);
	    menu.removeItem(StringRes.hiddenMenuItemExtra);
	    
	    MenuItem item = menu.findItem(StringRes.grouping);
	    if (PrefsTrade.getGroupingMode(this)==0) {
	    	item.setTitle(this.getString(StringRes.groupByCategory));
	    } else {
	    	item.setTitle(this.getString(StringRes.groupByParent));	    		    		    	
	    }
	    
	    if (AppDatabase.getIntPreference(this, "SHOW_ZERO_RESTS")==1) {
	    	menu.findItem(StringRes.showZeroRests).setVisible(false);
	    	menu.findItem(StringRes.hideZeroRests).setVisible(true);
	    } else {
	    	menu.findItem(StringRes.showZeroRests).setVisible(true);
	    	menu.findItem(StringRes.hideZeroRests).setVisible(false);
	    }
	    
	    if (AppDatabase.getIntPreference(this, "SHOW_LOCAL_HISTORY")==1) {
	    	menu.findItem(StringRes.showLocalHistory).setVisible(false);
	    	menu.findItem(StringRes.hideLocalHistory).setVisible(true);
	    } else {
	    	menu.findItem(StringRes.showLocalHistory).setVisible(true);
	    	menu.findItem(StringRes.hideLocalHistory).setVisible(false);
	    }
	    
	    item = menu.findItem(StringRes.searchInCategory);
	    if (AppDatabase.getIntPreference(this, "SEARCH_AT_CATEGORY")==1) {
	    	item.setTitle(this.getString(StringRes.searchEverywhere));
	    } else {
	    	item.setTitle(this.getString(StringRes.searchInCategory));	    		    		    	
	    }
	    
	    return true;	
	}
	
	@Override
	public void onResume() {	
		// Opening and closing of the picker are written to the log in onResume and onPause.
		super.onResume();
		AppDatabase.writeLog("Подбор открыт",this);
	}	

}
