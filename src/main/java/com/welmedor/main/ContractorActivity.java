/*
 * Lets the user pick a contractor, either from a tree of groups and contractors or from a flat
 * search result list, and returns the chosen record as the activity result. onCreate reads groups
 * (when "show_group" is true) and then contractors from the local database, feeds parent/child
 * links into a TreeBuilder backed by a TreeStateManager, and stores each node's display data in
 * rowData keyed by GUID. The TreeViewAdapter receives both and draws the tree. searchContractors
 * fills resultsList with matches for a name fragment and is driven by the ContractorSearchWatcher
 * on the search field. returnSelection takes six values in a fixed order, sets RESULT_OK and
 * closes the screen.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import com.welmedor.treeview.TreeBuilder;
import com.welmedor.treeview.TreeModel;
import com.welmedor.treeview.TreeStateManager;
import com.welmedor.treeview.TreeViewAdapter;
import com.welmedor.treeview.TreeViewList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Класс для выбора контрагента
 *
 */
public class ContractorActivity extends Activity {

	/**
	 * Семейство классов, работающих с TreeView
	 */
	TreeViewList treeView;
	
	//Поисковая строка
    private EditText searchField;
	
	//Список результатов
	ListView resultsList;
	
	//Адаптер списка
	TreeViewAdapter treeAdapter;
	
	//Флаг запуска внутри вкладки
	public boolean isInternal = false;

	/**
	 * Set of expanded nodes, handed to the TreeViewAdapter, which works with it while the tree is
	 * shown.
	 */
	private final Set expandedGroups = new HashSet();
	
	/**
	 * Tree state filled by TreeBuilder; contains(id) tells whether a node was already added, which
	 * decides whether a row can attach to its parent.
	 */
	private TreeModel groupChecker = null;
	
	/**
	 * GUID to display map: "label" for every node, "group" = "1" for groups, and for contractors
	 * the optional keys "A08", "A09", "A010", "A015".
	 */
	Map<String, HashMap<String, Object>> rowData = new HashMap<>();
	
	/*
	 * Функция поиска контрагентов по части наименования
	 * @param activity Экран выбора контрагента
	 * @param query Строка поиска ('*' заменяется на '%')
	 */
	static void searchContractors(ContractorActivity activity, String query) {
		// The upper-cased query is matched anywhere in NameUpper, single quotes are doubled, and
		// every '*' becomes the SQL wildcard; "ab*c" yields LIKE '%AB%C%'. GUID is aliased as _id
		// because SimpleCursorAdapter requires a column named _id.
		String sql = "SELECT T1.GUID as _id, T1.Name AS name, ifnull(T2.Name,'') AS cat, T1.A08, T1.A09, T1.A010, T1.A015  FROM CATALOG_CONTRACTORS AS T1 LEFT JOIN CATALOG_CONTRACTORS_GROUP AS T2 ON T1.GrpID0=T2.GUID WHERE "
				+ ("T1.NameUpper LIKE '%" + query.toUpperCase().replaceAll("'", "''") + "%'").replace('*', '%')
				+ " ORDER BY T1.Name";
		Cursor cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery(sql, null);
		// An empty result hides the list (GONE) and drops its adapter, so only the tree remains
		// visible.
		if ((cur != null) && (cur.getCount() > 0)) {
			activity.resultsList.setVisibility(View.VISIBLE);
			cur.moveToFirst();
			// The managed cursor stays open for the adapter and its lifecycle is tied to the
			// activity, so it is not closed here.
			activity.startManagingCursor(cur);
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, R.layout.contractor_search_item, cur,
					new String[]{"name", "cat"}, new int[]{R.id.contractor_item_name, R.id.contractor_item_category});
			activity.resultsList.setAdapter(adapter);
			activity.resultsList.setOnItemClickListener(new ContractorItemClickListener(activity));
			activity.resultsList.setOnItemLongClickListener(new ContractorItemLongClickListener(activity));
		} else {
			if (cur != null) cur.close();
			activity.resultsList.setAdapter(null);
			activity.resultsList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Expects at least six values in the order GUID, Name, A08, A09, A010, A015; fewer throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void returnSelection(String... data) {
		Intent data1 = new Intent();
		
		data1.putExtra("GUID", data[0]);
		data1.putExtra("Name", data[1]);
		data1.putExtra("A08", data[2]);
		data1.putExtra("A09", data[3]);
		data1.putExtra("A010", data[4]);
		data1.putExtra("A015", data[5]);
		
		// FilterActivity reads the "Name" and "GUID" extras of this result under request code 1.
		setResult(RESULT_OK, data1);
		finish();
	}
	
	/*
	 * Функция инициализации экрана
	 * @param savedInstanceState Параметры инициализации
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contractor_list);
		
		final View sGroupView = findViewById(R.id.contractor_search_layout);
		sGroupView.requestFocus();
		
		groupChecker = new TreeStateManager();
		
		TreeBuilder treeBuilder = new TreeBuilder(groupChecker);
		
		//Строим дерево клиентов
		Cursor cur = null;
		
		// Defaults to true, so groups are shown unless the caller turns them off.
		final boolean itemsWithGroup = getIntent().getBooleanExtra("show_group", true);
		// Counts root groups only; contractors never add to it, so with groups off it stays 0.
		int roots = 0;
		
		if (itemsWithGroup) {
			cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery("SELECT GUID, ParId, Name FROM CATALOG_CONTRACTORS_GROUP LIMIT 5000;", null);
			if ((cur != null) && (cur.getCount() > 0)) {
				cur.moveToFirst();
				
				String id = null;
				String parid = null;
				String name = null;
				
				for (int i = 0; i < cur.getCount(); i++) {
					id = cur.getString(0);
					parid = cur.getString(1);
					name = cur.getString(2);
					
					// A group becomes a child only if its parent row was already read; a parent
					// that comes later in the cursor, or is missing, makes this group a root.
					if (parid != null && parid.length() > 0 && groupChecker.contains(parid)) {
						treeBuilder.addChild(parid, id);
					} else {
						treeBuilder.addRoot(id);
						roots++;
					}
					
					HashMap tmp = new HashMap();
					tmp.put("label", name);
					// The "group" flag marks group nodes in rowData; contractor entries never
					// carry this key.
					tmp.put("group", "1");
					rowData.put(id, tmp);
					
					cur.moveToNext();
				}
			}
			if ((cur != null) && (!cur.isClosed())) {
				cur.close();
			}
		}
		
		// At most 5000 contractors are loaded, the same cap as for groups.
		cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery("SELECT GUID, GrpID0, Name, A08, A09, A010, A015 FROM CATALOG_CONTRACTORS LIMIT 5000;", null);
		if ((cur != null) && (cur.getCount() > 0)) {
			cur.moveToFirst();
			
			String id = null;
			String parid = null;
			String name = null;
			String a8 = null;
			String a9 = null;
			int a10 = 0;
			double a15 = 0d;
			
			for (int i = 0; i < cur.getCount(); i++) {
				id = cur.getString(0);
				parid = cur.getString(1);
				name = cur.getString(2);
				a8 = cur.getString(3);
				a9 = cur.getString(4);
				a10 = cur.getInt(5);
				a15 = cur.getDouble(6);
				
				// Without groups, the group link is dropped so every contractor becomes a root.
				if (!itemsWithGroup) {
					parid = null;
				}
				
				// A contractor is nested only under a group that was loaded into the tree;
				// otherwise it is a root.
				if (parid != null && parid.length() > 0 && groupChecker.contains(parid)) {
					treeBuilder.addChild(parid, id);
				} else {
					treeBuilder.addRoot(id);
				}
				
				HashMap tmp = new HashMap();
				tmp.put("label", name);
				// Attributes are stored only when meaningful: A08 and A09 when non-empty, A010
				// only when it equals 1 (stored as "1"), A015 only when positive (12.5 is stored
				// as "12.5").
				if (a8 != null && a8.length() > 0) {
					tmp.put("A08", a8);
				}
				if (a9 != null && a9.length() > 0) {
					tmp.put("A09", a9);
				}
				if (a10 == 1) {
					tmp.put("A010", Integer.toString(a10));
				}
				if (a15 > 0) {
					tmp.put("A015", Double.toString(a15));
				}
				rowData.put(id, tmp);
				
				cur.moveToNext();
			}
		}
		if ((cur != null) && (!cur.isClosed())) {
			cur.close();
		}
		
		treeView = (TreeViewList)findViewById(R.id.contractor_treeList);
		treeAdapter = new TreeViewAdapter(this, expandedGroups, rowData, groupChecker);
		
		//Сворачиваем все узлы, если корневая группа не одна
		if (roots != 1) {
			// Exactly one root group keeps the tree as built; with several roots, or with groups
			// off, every node starts collapsed.
			treeAdapter.collapseAll();
		}
		
		treeView.setAdapter(treeAdapter);
		treeView.refresh();
		
		//Проверяем, запущены ли мы внутри вкладки
		isInternal = getIntent().getBooleanExtra("internal", false);
		// Inside a tab, the search layout is hidden, so only the tree is used there.
		if (isInternal) {
			((RelativeLayout)findViewById(R.id.contractor_search_layout)).setVisibility(View.GONE);
		}
		
		//Реализация поиска
		resultsList = (ListView)findViewById(R.id.contractor_results_list);
		
		searchField = (EditText)findViewById(R.id.contractor_search_field);
    	searchField.addTextChangedListener(new ContractorSearchWatcher(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.trip_marker_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu item id is compared with a string resource id; only that item closes the
		// screen, and other items are left to the default handling.
		if (item.getItemId() == R.string.menu_quit_option) {
			finish();
			return true;
		} else {
			return false;
		}
	}
}
