/*
 * Hosts the agent's main tile menu. onCreate builds the grid and wires its click listeners, and
 * starts a background ActivityHost task unless the lite extra is set; each onResume starts
 * LastEventLoader. Three static helpers open list dialogs (exchange, tables and actions) on the
 * shared dialog field. Matching handlers turn the chosen entry text into a sync or media upload
 * task, a seller_table view with a fixed query, or the search and job screens. rebuildTiles
 * reshapes the grid from the JobState status, so session must be set before it runs.
 */
package com.selvetec.ukrborg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selvetec.seller.seller_table;
import com.selvetec.sync.ActivityHost;
import com.selvetec.sync.UbTaskSync;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_agent_ub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class agent_ub_main extends Activity {
	
	private GridView gridView = null;
	/**
	 * Replaced whole by rebuildTiles; its current icon and label arrays are the starting point for
	 * the next rebuild.
	 */
	private MenuGridAdapter gridAdapter = null;
	private AdapterView.OnItemClickListener gridClickListener = null;
	/**
	 * Holds whichever selection dialog was opened last; each show method overwrites it and
	 * clearDialog sets it back to null.
	 */
	Dialog dialog = null;
	/**
	 * Created fresh in onCreate; its status decides the tiles in rebuildTiles and the new-job
	 * branch in onActionSelected.
	 */
	public JobState session;
	
	/**
	 * Fills a list dialog with two entries, sync and media; the entry names are the strings
	 * onExchangeSelected later looks for in the chosen item.
	 */
	static void showExchangeDialog(agent_ub_main activity, Context context) {
		activity.dialog = new Dialog(context);
		activity.dialog.setTitle(context.getString(R.string.trade_data_exchange));
		activity.dialog.setContentView(R.layout.trade_dialog_select);
		ListView listView = (ListView)activity.dialog.findViewById(R.id.listView1);
		
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("EntryName", context.getString(R.string.sync));
		entry.put("EntryDesc", context.getString(R.string.tasks));
		entry.put("EntryIcon", R.drawable.mail_receive);
		entries.add(entry);
		
		Map<String, Object> entry1 = new HashMap<String, Object>();
		entry1.put("EntryName", context.getString(R.string.media));
		entry1.put("EntryDesc", context.getString(R.string.trade_data_exchange_photo_desc));
		entry1.put("EntryIcon", R.drawable.mail_send);
		entries.add(entry1);
		
		// The from keys and to ids pair by position: EntryName goes to the name view, EntryDesc to
		// the text view, and the drawable id in EntryIcon to the image.
		listView.setAdapter(new SimpleAdapter(context, entries, R.layout.contact_entry_v2,
				new String[] { "EntryName", "EntryDesc", "EntryIcon" },
				new int[] { R.id.contactEntryName, R.id.contactEntryText, R.id.imageView1 }));
		listView.setOnItemClickListener(new ExchangeItemClickListener(activity));
		activity.dialog.show();
	}
	
	/**
	 * Matches with contains, not equality, and the two checks are independent, so a text holding
	 * both strings starts both tasks and a text holding neither starts nothing. Both tasks go to
	 * the thread pool executor, so they can run alongside other AsyncTasks instead of queuing on
	 * the serial one.
	 */
	static void onExchangeSelected(agent_ub_main activity, String item) {
		if (item.contains(activity.getString(R.string.sync)))
			(new UbTaskSync(activity, true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		
		if (item.contains(activity.getString(R.string.media)))
			(new UploadMediaTask(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	
	/**
	 * Matches the item exactly with contentEquals. The three branches share one Intent and each
	 * fills query, headers and dbname for seller_table, so an item matching no branch starts no
	 * activity.
	 */
	static void openTable(String item, Context context) {
		Intent intent = new Intent(context, seller_table.class);
		
		if (item.contentEquals(context.getString(R.string.business))) {
			intent.putExtra("query", "SELECT id, user_debt_id, debtor FROM tasks_ub_debt ORDER BY debtor ASC");
			// Three headers for the three selected columns; in every branch the header count
			// equals the column count of its query.
			intent.putExtra("headers",
					new String[] { "ID", "Id \u0434\u0435\u043b\u0430",
					"\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435" });
			intent.putExtra("dbname", "selvetec_trade.db");
			context.startActivity(intent);
		}
		
		if (item.contentEquals(context.getString(R.string.plan))) {
			// Seven columns: task id, user task id, debtor name from the left join (null when the
			// debt row is missing), info, comment, and begin and end shown as day-month
			// hour:minute.
			intent.putExtra("query",
					"SELECT t.id,t.user_task_id,d.debtor,t.info,t.comment,strftime('%d-%m %H:%M',t.begin),strftime('%d-%m %H:%M',t.end) FROM tasks_ub AS t LEFT JOIN tasks_ub_debt AS d ON t.debt_id=d.id ORDER BY d.debtor ASC");
			intent.putExtra("headers",
					new String[] { "ID", "Id \u0437\u0430\u0434\u0430\u0447\u0438",
					"\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435", "\u0418\u043d\u0444\u043e",
					"\u041a\u043e\u043c\u0435\u043d\u0442", "\u0412\u0440\u0435\u043c\u044f, c",
					"\u0412\u0440\u0435\u043c\u044f, \u043f\u043e" });
			intent.putExtra("dbname", "selvetec_trade.db");
			context.startActivity(intent);
		}
		
		if (item.contentEquals(context.getString(R.string.media))) {
			// The subquery turns each media row's debt_id into the user-facing debt id, taking at
			// most one row; the six columns match the six headers.
			intent.putExtra("query",
					"SELECT id,(SELECT user_debt_id FROM tasks_ub_debt AS d WHERE d.id=debt_id LIMIT 1),mediatype,strftime('%d-%m %H:%M',stamp),path,comment FROM tasks_ub_media ORDER BY stamp ASC");
			intent.putExtra("headers",
					new String[] { "ID", "Id \u0434\u0435\u043b\u0430", "\u0422\u0438\u043f",
					"\u0412\u0440\u0435\u043c\u044f", "\u041f\u0443\u0442\u044c",
					"\u041a\u043e\u043c\u0435\u043d\u0442\u0430\u0440\u0438\u0439" });
			intent.putExtra("dbname", "selvetec_trade.db");
			context.startActivity(intent);
		}
	}
	
	/**
	 * Only drops the reference; the dialog itself is not dismissed here.
	 */
	static void clearDialog(agent_ub_main activity) {
		activity.dialog = null;
	}
	
	/**
	 * Lists the three table views whose names openTable matches exactly: business, plan and media.
	 */
	static void showManualDialog(agent_ub_main activity, Context context) {
		activity.dialog = new Dialog(context);
		activity.dialog.setTitle(context.getString(R.string.trade_manual));
		activity.dialog.setContentView(R.layout.trade_dialog_select);
		ListView listView = (ListView)activity.dialog.findViewById(R.id.listView1);
		
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("EntryName", context.getString(R.string.business));
		entry.put("EntryDesc", context.getString(R.string.trade_clients_desc));
		entry.put("EntryIcon", R.drawable.user_manage);
		entries.add(entry);
		
		Map<String, Object> entry1 = new HashMap<String, Object>();
		entry1.put("EntryName", context.getString(R.string.plan));
		entry1.put("EntryDesc", context.getString(R.string.tasks));
		entry1.put("EntryIcon", R.drawable.home);
		entries.add(entry1);
		
		Map<String, Object> entry2 = new HashMap<String, Object>();
		entry2.put("EntryName", context.getString(R.string.media));
		entry2.put("EntryDesc", context.getString(R.string.photo)+" "+context.getString(R.string.video));
		entry2.put("EntryIcon", R.drawable.camera);
		entries.add(entry2);
		
		listView.setAdapter(new SimpleAdapter(context, entries, R.layout.contact_entry_v2,
				new String[] { "EntryName", "EntryDesc", "EntryIcon" },
				new int[] { R.id.contactEntryName, R.id.contactEntryText, R.id.imageView1 }));
		listView.setOnItemClickListener(new ManualItemClickListener(activity, context));
		activity.dialog.show();
	}
	
	/**
	 * Each check uses contains and is independent of the others. The new-job branch reads session,
	 * so onCreate must have run first.
	 */
	static void onActionSelected(agent_ub_main activity, String item) {
		if (item.contains(activity.getString(R.string.find_job)))
			activity.startActivity(new Intent(activity.getApplicationContext(), agent_ub_search.class));
		
		if (item.contains(activity.getString(R.string.find_debt))) {
			Intent intent = new Intent(activity.getApplicationContext(), agent_ub_search.class);
			intent.putExtra("is_debt", true);
			activity.startActivity(intent);
		}
		
		if (item.contains(activity.getString(R.string.new_job))) {
			// With a job already in progress, reopen it instead of creating a new one
			if (activity.session.getStatus()==2) {
				JobDialogs.openJobEdit(activity, activity.session.getTaskId());
			} else {
				// Sends task_id 0, unlike the status 2 branch, which passes the current session
				// task id to the job editor.
				Intent intent = new Intent(activity, agent_ub_job.class);
				intent.putExtra("task_id", 0);
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * Offers debt search, job search and a new job; the entry names are the strings
	 * onActionSelected checks.
	 */
	static void showActionDialog(agent_ub_main activity, Context context) {
		activity.dialog = new Dialog(context);
		activity.dialog.setTitle(context.getString(R.string.make_action));
		activity.dialog.setContentView(R.layout.trade_dialog_select);
		ListView listView = (ListView)activity.dialog.findViewById(R.id.listView1);
		
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("EntryName", context.getString(R.string.find_debt));
		entry.put("EntryDesc", context.getString(R.string.find));
		entry.put("EntryIcon", R.drawable.search_blue);
		entries.add(entry);
		
		Map<String, Object> entry1 = new HashMap<String, Object>();
		entry1.put("EntryName", context.getString(R.string.find_job));
		entry1.put("EntryDesc", context.getString(R.string.find));
		entry1.put("EntryIcon", R.drawable.mail_search);
		entries.add(entry1);
		
		Map<String, Object> entry2 = new HashMap<String, Object>();
		entry2.put("EntryName", context.getString(R.string.new_job));
		entry2.put("EntryDesc", context.getString(R.string.new_task));
		entry2.put("EntryIcon", R.drawable.mail_send);
		entries.add(entry2);
		
		listView.setAdapter(new SimpleAdapter(context, entries, R.layout.contact_entry_v2,
				new String[] { "EntryName", "EntryDesc", "EntryIcon" },
				new int[] { R.id.contactEntryName, R.id.contactEntryText, R.id.imageView1 }));
		listView.setOnItemClickListener(new ActionItemClickListener(activity));
		activity.dialog.show();
	}
	
	// Status 1 shows the start-route tile, any other status the finish-route and action tiles; status 2 adds the job tile
	public final void rebuildTiles() {
		// Icons and labels are edited as two parallel lists with the same steps, so index i of one
		// keeps matching index i of the other. set(0) assumes the adapter arrays are not empty.
		List<Integer> list = new ArrayList<Integer>();
		list.addAll(Arrays.asList(gridAdapter.getIcons()));
		
		if (session.getStatus()==1) {
			if (list.contains(R.drawable.message))
				list.remove((Integer)R.drawable.message);
			
			list.set(0, R.drawable.shoppingcart_checkout);
		} else {
			if (!list.contains(R.drawable.message))
				list.add(2,R.drawable.message);
			
			list.set(0, R.drawable.shoppingcart_remove);
		}
		
		// On status 2 the job tile is inserted at index 2 after the action tile was, so the job
		// tile ends at index 2 and the action tile moves to 3. The contains checks keep repeated
		// calls from adding duplicates.
		if (session.getStatus()==2) {
			if (!list.contains(R.drawable.document_edit))
				list.add(2,R.drawable.document_edit);
		} else {
			if (list.contains(R.drawable.document_edit))
				list.remove((Integer)R.drawable.document_edit);
		}
		
		List<Integer> list2 = new ArrayList<Integer>();
		list2.addAll(Arrays.asList(gridAdapter.getLabels()));
		
		if (session.getStatus()==1) {
			if (list2.contains(R.string.make_action))
				list2.remove((Integer)R.string.make_action);
			
			list2.set(0, R.string.start_route);
		} else {
			if (!list2.contains(R.string.make_action))
				list2.add(2,R.string.make_action);
			
			list2.set(0, R.string.finish_route);
		}
		
		if (session.getStatus()==2) {
			if (!list2.contains(R.string.work_with_job))
				list2.add(2,R.string.work_with_job);
		} else {
			if (list2.contains(R.string.work_with_job))
				list2.remove((Integer)R.string.work_with_job);
		}
		
		// The new adapter holds the edited arrays, so the next rebuild starts from this result.
		gridAdapter = new MenuGridAdapter(this,this,list.toArray(new Integer[list.size()]),list2.toArray(new Integer[list2.size()]));
		gridView.setAdapter(gridAdapter);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seller_main);
        
        // Must exist before rebuildTiles or onActionSelected read its status.
        session = new JobState();
        
        ImageView myLog = (ImageView)findViewById(R.id.imageView_Log);
        // With the alternative server flag, the log image is swapped for a menu image; the same
        // click listener is attached either way.
        if (home.useAltServer)
        	myLog.setImageResource(R.drawable.menu_v2);
        myLog.setOnClickListener(new LogOrMenuClickListener(this));
        findViewById(R.id.imageView_logoInfo).setOnClickListener(new HomeClickListener(this));
        
        gridView = (GridView)findViewById(R.id.gridViewTrade);
        gridClickListener = new MenuItemClickListener(this);
        
    	// The ActivityHost task starts only when the lite extra is missing or 0.
    	if (getIntent().getIntExtra("lite", 0)==0)
    		(new ActivityHost(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
        
        // The adapter starts with null arrays; the first tile set is whatever MenuGridAdapter
        // builds from that.
        gridAdapter = new MenuGridAdapter(this,this,null,null);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(gridClickListener);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_trade, menu);
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Only the preferences id is handled and returns true; any other id returns false without
		// calling super.
		switch (item.getItemId()) {
			case R.string.menu_preferences: {
				AppUtils.openActivity(this, prefs_agent_ub.class);
				result = true;
			} break;
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		// LastEventLoader is started again on every resume, not only after creation.
		super.onResume();
		
    	(new LastEventLoader(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Boolean[0]);
		
		// A positive value shows the notice again on every resume for as long as it stays
		// positive.
		if (prefs_agent_ub.getUbNotifyOffGps(this)>0) {
			AppUtils.showNotice(this);
		}
	}
    
}
