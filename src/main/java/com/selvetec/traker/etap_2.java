/*
 * Shows the current login's tracked objects in an expandable list grouped by group_x, and its
 * alarm events in a second list. Both lists are read from the local SQLite database through
 * AppUtils.dbHelper and rebuilt by refreshLists, which runs on every onResume. Groups flagged
 * group_hide=1 in group_list are left out of the list, and showGroupFilterDialog offers those
 * flags for editing. onCreate starts a 500 ms Timer running RefreshTask and registers a receiver
 * for the com.refresh.ui action; onDestroy cancels and unregisters them. Static helpers build the
 * object-action, report and map-source dialogs, and openMapEntry turns a chosen entry name into
 * static map settings before starting a map activity.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import com.selvetec.sync.ActivityHost;
import geo.tiles.TileMath;

public class etap_2 extends Activity {
	
	Handler handler = null;
	/**
	 * Runs RefreshTask every 500 ms. A null value means nothing is scheduled: startTracking checks
	 * for it, and the stop menu item and onDestroy set it back to null after cancelling.
	 */
	Timer timer = null;
	/**
	 * Backs the group adapter. It is kept so refreshLists can close the previous cursor before
	 * replacing it and onDestroy can close the last one.
	 */
	private Cursor groupCursor = null;
	/**
	 * Set only on API 23 and above, where the events cursor is not passed to startManagingCursor.
	 * It must then be closed by hand on the next refresh or in onDestroy.
	 */
	private Cursor eventsCursor = null;
	ExpandableListView contactListView = null;
	ListView eventsListView = null;
	private TextView lastTimeView = null;
	ImageView groupSelectorView;
	TextView pageTitleView;
	
	/**
	 * Data URI sent with ACTION_VIEW when the external-app entry is picked in openMapEntry.
	 */
	public static String defaultGeoUri = "geo:33,55";
	/**
	 * Integer group positions that refreshLists expands again after rebuilding the adapter. When
	 * null, the single group is expanded only if exactly one exists.
	 */
	public static List expandedGroups = null;
	/**
	 * Set by showMapDialog to the dialog it shows; each call replaces the reference.
	 */
	public static Dialog mapDialog = null;
	
	/**
	 * groupNames and groupChecked are parallel arrays for the filter dialog, holding a name and a
	 * shown flag for each group. The one-element defaults stay in place when the query returns no
	 * rows or throws.
	 */
	CharSequence[] groupNames = {"-"};
	boolean[] groupChecked = {true};
	
	/**
	 * Created in onResume and cancelled and cleared in onPause, so it exists only while the
	 * activity is in the foreground.
	 */
	Toast hintToast = null;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
	 * unregisterReceiver throws.
	 */
	private BroadcastReceiver refreshReceiver = new UpdateReceiver(this);
	
	//экранирование кавычек для подстановки в SQL-строку
	private static String sqlEscape(String value) {
		// Doubling each single quote lets a value sit inside a quoted SQL literal, so it's becomes
		// it''s. String.valueOf turns null into the text null instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * The neutral OK button hands the activity to ClearStatusListener; the dialog is built and
	 * shown in one call.
	 */
	static void showAlert(etap_2 activity, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getString(R.string.alert_alert));
		alert.setMessage(message);
		alert.setNeutralButton("OK", new ClearStatusListener(activity));
		alert.show();
	}
	
	final void showGroupFilterDialog() {
		//читаем группы из БД и заполняем метки и чекбоксы
		try {
			// Distinct group names for this login, sorted and capped at 500 rows; each row becomes
			// one dialog entry.
			Cursor cursor = AppUtils.dbHelper.getReadableDatabase().rawQuery(
					"SELECT group_x FROM SOAP_GetAllObjects " +
					"WHERE login='" + sqlEscape(prefs.getServerLogin(getApplicationContext())) + "' " +
					"GROUP BY group_x ORDER BY group_x ASC LIMIT 500;", null);
			// The arrays are replaced only when rows exist, so an empty result leaves the earlier
			// or default arrays in the dialog.
			if (cursor != null && cursor.getCount() > 0) {
				groupNames = new CharSequence[cursor.getCount()];
				groupChecked = new boolean[cursor.getCount()];
				cursor.moveToFirst();
				for (int i=0; i < cursor.getCount(); i++) {
					groupNames[i] = cursor.getString(0); 
					// Runs one count query per group. Any hidden row unchecks the box, so a count
					// of 2 gives false and 0 gives true.
					Cursor c = AppUtils.dbHelper.getReadableDatabase().rawQuery(
							"SELECT COUNT(*) FROM group_list WHERE group_hide=1 AND group_name='" + sqlEscape(cursor.getString(0)) + "';", null);
					c.moveToFirst();
					if (c.getInt(0) > 0) groupChecked[i] = false; else groupChecked[i] = true;
					c.close();
					cursor.moveToNext();
				}
			}
			if (cursor != null) cursor.close();
		} catch (Exception e) {}
		//создаем диалог
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.seeGroup));
		// The dialog receives the arrays the loop just filled. Both listeners get the activity,
		// which holds those arrays.
		alert.setMultiChoiceItems(groupNames, groupChecked, new GroupCheckListener(this));
		alert.setPositiveButton("OK", new SaveGroupsListener(this));
		alert.create().show();
	}
	
	//диалог выбора действия для объекта
	static void showObjectMenu(etap_2 activity, String objectName) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		String title = activity.getString(R.string.dialog_select);
		String mapLabel = activity.getString(R.string.dialog_map);
		String reportLabel = activity.getString(R.string.dialog_report);
		String sensorLabel = activity.getString(R.string.sensor_value);
		String refreshLabel = activity.getString(R.string.dialog_refresh_this);
		// The label is the map text, a fixed provider name and, in parentheses, the route-other
		// text with its first letter lower-cased, so Other becomes other.
		String otherMapLabel = activity.getString(R.string.dialog_map) + " Google ("
				+ Character.toLowerCase(activity.getString(R.string.dialog_route_other).charAt(0))
				+ activity.getString(R.string.dialog_route_other).substring(1) + ")";
		alert.setTitle(title);
		RadioGroup group = new RadioGroup(activity);
		RadioButton mapButton = new RadioButton(activity);
		RadioButton reportButton = new RadioButton(activity);
		RadioButton refreshButton = new RadioButton(activity);
		RadioButton sensorButton = new RadioButton(activity);
		RadioButton otherMapButton = new RadioButton(activity);
		mapButton.setText(mapLabel);
		reportButton.setText(reportLabel);
		refreshButton.setText(refreshLabel);
		sensorButton.setText(sensorLabel);
		otherMapButton.setText(otherMapLabel);
		// Disabled when either last coordinate stored by etap_2_newopenmap is exactly 0.0, which
		// is treated as no known position.
		if (etap_2_newopenmap.lastLatitude == 0.0 || etap_2_newopenmap.lastLongitude == 0.0) {
			otherMapButton.setEnabled(false);
		}
		group.addView(mapButton);
		group.addView(otherMapButton);
		group.addView(reportButton);
		group.addView(sensorButton);
		group.addView(refreshButton);
		// The ScrollView keeps every option reachable on short screens.
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(group);
		alert.setView(scroll);
		alert.setPositiveButton(activity.getString(android.R.string.ok),
				new SelectActionListener(activity, mapButton, reportButton, refreshButton, sensorButton, otherMapButton, objectName));
		alert.setNegativeButton(R.string.menu_exit, new DialogCloseListener(activity));
		alert.show();
	}
	
	final void startTracking() {
		// Sends command extra 99 to etap_2_service only when it is not connecting, and resets
		// lastRequestTime to 0 before the service starts.
		if (!etap_2_service.connecting) {
			Intent scanIntent = new Intent(this, etap_2_service.class);
			scanIntent.putExtra("command", 99); //старт
			etap_2_service.lastRequestTime = 0;
			startService(scanIntent);
			//старт обновления интерфейса
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new RefreshTask(this), 1, 500);
			}
		} else {
			// While connecting, only a centered short toast appears and the service is not started
			// again.
			Toast hintToast = Toast.makeText(this, "\u0423\u0436\u0435 \u0437\u0430\u043f\u0443\u0449\u0435\u043d\u043e!", Toast.LENGTH_SHORT);
			hintToast.setGravity(Gravity.CENTER, hintToast.getXOffset() / 2, hintToast.getYOffset() / 2);
			hintToast.show();
		}
	}
	
	//диалог выбора отчета
	static void showReportDialog(etap_2 activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		String title = activity.getString(R.string.dialog_select_report);
		String mileageLabel = activity.getString(R.string.dialog_report_probeg);
		String parkingLabel = activity.getString(R.string.dialog_report_parking);
		String fuelLabel = activity.getString(R.string.dialog_report_fuel);
		String fuelingLabel = activity.getString(R.string.dialog_report_fueling);
		String alarmLabel = activity.getString(R.string.dialog_report_alarm);
		String sensorLabel = activity.getString(R.string.dialog_report_sens);
		alert.setTitle(title);
		RadioGroup group = new RadioGroup(activity);
		RadioButton mileageButton = new RadioButton(activity);
		RadioButton parkingButton = new RadioButton(activity);
		RadioButton fuelButton = new RadioButton(activity);
		RadioButton fuelingButton = new RadioButton(activity);
		RadioButton alarmButton = new RadioButton(activity);
		RadioButton sensorButton = new RadioButton(activity);
		mileageButton.setText(mileageLabel);
		parkingButton.setText(parkingLabel);
		fuelButton.setText(fuelLabel);
		fuelingButton.setText(fuelingLabel);
		alarmButton.setText(alarmLabel);
		sensorButton.setText(sensorLabel);
		// When controlServers is 2 or above 3, the sensor report stays enabled and both fuel
		// reports are disabled. Any other value, for example 1 or 3, disables only the sensor
		// report.
		if (prefs.getControlServers(activity.getApplicationContext()) != 2 && prefs.getControlServers(activity.getApplicationContext()) <= 3) {
			sensorButton.setEnabled(false);
		} else {
			fuelButton.setEnabled(false);
			fuelingButton.setEnabled(false);
		}
		group.addView(mileageButton);
		group.addView(parkingButton);
		group.addView(fuelButton);
		group.addView(fuelingButton);
		group.addView(alarmButton);
		group.addView(sensorButton);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(group);
		alert.setView(scroll);
		// ReportTypeListener receives all six buttons and the activity.
		alert.setPositiveButton("OK", new ReportTypeListener(activity, mileageButton, parkingButton, fuelButton, fuelingButton, alarmButton, sensorButton));
		alert.setNegativeButton(R.string.menu_exit, new DialogDismissListener(activity));
		alert.show();
	}
	
	//заполнение списков значениями из БД
	public final void refreshLists() {
		// Comma-separated quoted list of hidden group names, such as 'A','B'. It stays empty when
		// no group is hidden.
		String deletedGroups = "";
		
		try {
			//обновление времени обновления данных
			Cursor cursor = AppUtils.dbHelper.getReadableDatabase().rawQuery(
					"SELECT pTime FROM SOAP_GetAllObjects " +
					"WHERE login='" + sqlEscape(prefs.getServerLogin(getApplicationContext())) + "' " +
					"ORDER BY pTime DESC LIMIT 1;", null);
			// The newest pTime for the login. An empty result or a null value leaves the previous
			// label text.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				if (!cursor.isNull(0)) lastTimeView.setText(cursor.getString(0));
			}
			cursor.close();
			
			//вывод списка зарегистрированных объектов
			Cursor c = AppUtils.dbHelper.getReadableDatabase().rawQuery(
					"SELECT group_name " +
					"FROM group_list " +
					"WHERE group_hide=1 " +
					"GROUP BY group_name;", null);
			//удаленные группы заносим в еще одну строку
			if (c.getCount() > 0) {
				c.moveToFirst();
				for (int i=0; i < c.getCount(); i++) {
					// Each name is quoted and escaped with a trailing comma, so two rows A and B
					// give 'A','B', before trimming.
					if (!c.isNull(0)) deletedGroups += ("'" + sqlEscape(c.getString(0)) + "',");
					c.moveToNext();
				}
			}
			c.close();
			// Drops the final comma, so 'A','B', becomes 'A','B'.
			if (deletedGroups.endsWith(",")) deletedGroups = deletedGroups.substring(0, deletedGroups.length() - 1);
			// The same list is stored in the static etap_2_service.lastResult.
			etap_2_service.lastResult = deletedGroups;
			
			if (groupCursor != null) groupCursor.close();
			// One row per group, with an ID aliased as _id, which the cursor adapter requires.
			// With no hidden groups the clause reads NOT IN (), which SQLite accepts as excluding
			// nothing.
			String query = "SELECT ID AS _id, group_x " +
					"FROM SOAP_GetAllObjects " +
					"WHERE group_x NOT IN (" + deletedGroups + ") " +
					"AND login='" + sqlEscape(prefs.getServerLogin(getApplicationContext())) + "' " +
					"GROUP BY group_x ORDER BY group_x ASC LIMIT 500;";
			groupCursor = AppUtils.dbHelper.getReadableDatabase().rawQuery(query, null);
			if (groupCursor.getCount() > 0) {
				groupCursor.moveToFirst();
				// Group rows bind group_x, and child rows bind name, pWhere and image; binding
				// goes through GroupViewBinder.
				GroupCursorAdapter adapter2 = new GroupCursorAdapter(this, 
						getApplicationContext(), 
						groupCursor, 
						new String[] {"group_x"}, 
						new int[] {R.id.contactGroupName}, 
						new String[] {"name", "pWhere", "image"},
						new int[] {R.id.contactEntryName, R.id.contactEntryText, R.id.imageView1});
				adapter2.setViewBinder(new GroupViewBinder());
				contactListView.setAdapter(adapter2);
				//раскрываем список либо до последнего состояния, либо если группа одна - то эту группу
				try {
					// The inner catch stops a failed expansion from aborting the refresh or
					// reaching the logged outer catch.
					if (expandedGroups != null) {
						for (int i=0; i < expandedGroups.size(); i++) contactListView.expandGroup(((Integer) expandedGroups.get(i)).intValue());
					} else if (contactListView.getExpandableListAdapter().getGroupCount() == 1) {
						contactListView.expandGroup(0);
					}
				} catch (Exception e) {}
			} else {
				// With no visible groups the adapter is cleared, so no rows from the old, now
				// closed cursor stay on screen.
				contactListView.setAdapter((ExpandableListAdapter) null);
			}
			
		} catch (Exception exc) {
			// A failure anywhere in the group part is logged with code 187, and the events list
			// below is still refreshed.
			gps_service.sendLog("\u041e\u0448.\u0441\u043f\u0438\u0441\u043a\u0430: " + exc.getLocalizedMessage(), 187);
		}
		//обновление списка уведомлений
		try {
			// label is the optional probe name with a colon, then the message and avto_number.
			// message is the begin time as dd.mm HH:MM; because concatenating NULL yields NULL,
			// IFNULL drops the dash part when date_end is null. After that comes a new line with
			// the address, or with value when the address is null.
			String query = "SELECT fid AS _id, "
					+ "((CASE WHEN length(IFNULL(probe_name,''))>0 THEN probe_name||': ' ELSE '' END)||"
					+ "message||' '||avto_number) AS label, "
					+ "(strftime('%d.%m %H:%M',date_begin)||IFNULL(' - '||strftime('%d.%m %H:%M',date_end),'')||"
					+ "IFNULL('\n'||address,IFNULL('\n'||value,''))) AS message, priority, avto_id, longitude, latitude, avto_number "
					+ "FROM SOAP_AlarmTable WHERE "
					+ "login='" + sqlEscape(prefs.getServerLogin(getApplicationContext())) + "' "
					+ "ORDER BY date_begin DESC LIMIT 500;";
			Cursor cursor = AppUtils.dbHelper.getReadableDatabase().rawQuery(query, null);
			// Below API 23 the activity manages this cursor's lifecycle. From 23 the cursor is
			// kept in eventsCursor and closed by hand.
			if (android.os.Build.VERSION.SDK_INT < 23) startManagingCursor(cursor);
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(getApplicationContext(), 
					R.layout.contact_entry_v2, 
					cursor, 
					new String[] {"label", "message", "priority"}, 
					new int[] {R.id.contactEntryName, R.id.contactEntryText, R.id.imageView1});
			// Icons for the priority column are bound through SensorIconBinder.
			adapter.setViewBinder(new SensorIconBinder());
			eventsListView.setAdapter(adapter);
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				// The old cursor is closed only after the list holds the new adapter, so the view
				// never points at a closed cursor.
				if (eventsCursor != null) eventsCursor.close();
				eventsCursor = cursor;
			}
		} catch (Exception exc) {
			gps_service.sendLog("\u041e\u0448.\u0441\u043e\u0431\u044b\u0442\u0438\u0439: " + exc.getLocalizedMessage(), 0);
		}
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.etap_2_v2);
		// Server URLs are set up before any view or background task is created.
		etap_2_service.setServerUrls(this);
		//быстрые ссылки для списков
		contactListView = (ExpandableListView) findViewById(R.id.contactListExt);
		lastTimeView = (TextView) findViewById(R.id.last_time);
		eventsListView = (ListView) findViewById(R.id.eventsList);
		// Taps and long taps on events go to separate listeners, each given the activity.
		eventsListView.setOnItemClickListener(new ObjectClickListener(this));
		eventsListView.setOnItemLongClickListener(new MapLaunchListener(this));
		pageTitleView = (TextView) findViewById(R.id.textView_PageTitle);
		//быстрые ссылки для кнопок
		ImageView bHome = (ImageView) findViewById(R.id.imageViewLogo);
		bHome.setOnClickListener(new HomeButtonListener(this));
		// A serverIndex of 34 swaps in a different logo and bar image.
		if (home.serverIndex == 34) {
			bHome.setImageResource(R.drawable.icon_sheriff);
			((ImageView) findViewById(R.id.imageView_barLon)).setImageResource(R.drawable.bar_sheriff);
		}
		findViewById(R.id.imageView2).setOnClickListener(new ButtonClickListener(this));
		findViewById(R.id.imageView_menu).setOnClickListener(new MenuClickListener(this));
		groupSelectorView = (ImageView) findViewById(R.id.imageView_GroupSelector);
		groupSelectorView.setOnClickListener(new SecondaryClickListener(this));
		ImageView groupSwitchView = (ImageView) findViewById(R.id.imageView_Switch);
		groupSwitchView.setOnClickListener(new ViewToggleListener(this));
		//слушатели экспандер-списка
		contactListView.setOnGroupExpandListener(new ExpandedGroupTracker(this));
		contactListView.setOnGroupCollapseListener(new GroupCollapseListener(this));
		contactListView.setOnChildClickListener(new ChildClickListener(this));
		
		//старт обновления интерфейса
		handler = new Handler();
		// The first refresh runs after 1 ms, then every 500 ms until cancelled.
		timer = new Timer();
		timer.schedule(new RefreshTask(this), 1, 500);
		//регистрация получателя событий обновления интерфейса
		if (Build.VERSION.SDK_INT >= 33) registerReceiver(refreshReceiver, new IntentFilter("com.refresh.ui"), Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(refreshReceiver, new IntentFilter("com.refresh.ui"));
		//если логин не введен, то выводим сообщение
		if (!home.controllerEnabled || 
				prefs.getServerLogin(getApplicationContext()).length() == 0 || 
				prefs.getServerLogin(getApplicationContext()).equals("-")) {
			AppUtils.showMessage(this, "\n" + getString(R.string.no_user_name) + "\n", true);
			if (home.serverIndex != 34) this.finish();
		} else {
			//если нажата кнопка оповещений
			Intent launchIntent = getIntent();
			if (launchIntent != null && launchIntent.getAction() != null) {
				// An EVENT action simulates a tap on the switch view.
				if (launchIntent.getAction().equalsIgnoreCase("EVENT")) groupSwitchView.performClick();
			}
			//запуск фоновой задачи
			if (getIntent().getIntExtra("lite", 0) == 0) {
				if (home.serverIndex != 34) new ActivityHost(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.menu_etap2, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver, both cursors and the timer, so RefreshTask stops firing after the
		// activity is gone.
		unregisterReceiver(refreshReceiver);
		//освободка ресурсов перед выходом
		if (groupCursor != null) groupCursor.close();
		if (eventsCursor != null) eventsCursor.close();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retval = true;

    // Menu ids are string resource ids. Unmatched ids return false so the framework goes on
    // handling them.
    switch (item.getItemId()) {
    case R.string.groups: {
    	showGroupFilterDialog();
    	break;
    }
    case R.string.menu_refresh: {
    	startTracking();
      break;
    }
    case R.string.service_2_stop: {
    	// Stops the UI refresh first, then the service. connecting is cleared by hand so
    	// startTracking and onPrepareOptionsMenu see the stopped state at once.
    	if (timer != null) {
				timer.cancel();
				timer = null;
			}
    	stopService(new Intent(this, etap_2_service.class));
    	etap_2_service.connecting = false;
      break;
    }
    case R.string.events: {
    	// Toggles between the groups and events views; the title and group selector follow the
    	// groups list.
    	if (contactListView.getVisibility() == View.VISIBLE) {
    		pageTitleView.setText(getString(R.string.events));
    		contactListView.setVisibility(View.GONE);
    		groupSelectorView.setVisibility(View.GONE);
    		eventsListView.setVisibility(View.VISIBLE);
    	} else {
    		pageTitleView.setText(getString(R.string.home_control));
    		eventsListView.setVisibility(View.GONE);
    		contactListView.setVisibility(View.VISIBLE);
    		groupSelectorView.setVisibility(View.VISIBLE);
    	}
    	break; 
    }
    case R.string.menu_preferences: {
    	startActivity(new Intent(this, prefs_control.class));
      break;
    }
    default: {
      retval = false;
    }
    }

    return retval;
  }
  
  @Override
	protected void onPause() {
		super.onPause();
		//убираем тост при уходе с активити
		if (hintToast != null) {
			// Cancelling the toast keeps it from staying on screen after the user leaves.
			hintToast.cancel();
			hintToast = null;
		}
	}
	
  @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    try {
			// Relies on at least four items in menu_etap2 order; an index error is caught and the
			// menu is still shown. Item 0 always stays enabled and its label names the view it
			// switches to.
			if (contactListView.getVisibility() == View.VISIBLE) {
				menu.getItem(0).setTitle(getString(R.string.events));
				menu.getItem(0).setIcon(android.R.drawable.ic_dialog_alert);
			} else {
				menu.getItem(0).setTitle(getString(R.string.home_control));
				menu.getItem(0).setIcon(android.R.drawable.ic_menu_view);
			}
			// When stopped, items 1 and 3 are enabled and 2 is disabled. While connecting, the
			// pattern is reversed.
			if (!etap_2_service.connecting) {
				//запуск
				menu.getItem(0).setEnabled(true);
				menu.getItem(1).setEnabled(true);
				menu.getItem(2).setEnabled(false);
				menu.getItem(3).setEnabled(true);
			} else {
				//стоп
				menu.getItem(0).setEnabled(true);
				menu.getItem(1).setEnabled(false);
				menu.getItem(2).setEnabled(true);
				menu.getItem(3).setEnabled(false);
			}
			//надстройки меню для сервера 34
			if (home.serverIndex == 34 && menu.findItem(R.string.menu_preferences) == null) 
				menu.add(0, R.string.menu_preferences, 0, getString(R.string.menu_preferences)).setIcon(android.R.drawable.ic_menu_preferences);
		} catch (Exception e) {}
    return true;
  }
  
  @Override
	protected void onResume() {
		super.onResume();
		// Built once for each foreground period with placeholder text.
		if (hintToast == null) {
			hintToast = Toast.makeText(this, "!", Toast.LENGTH_SHORT);
			hintToast.setGravity(Gravity.CENTER, hintToast.getXOffset() / 2, hintToast.getYOffset() / 2);
		}
		// Every return to the foreground rebuilds both lists.
		refreshLists();
	}
	
	public static void showMapDialog(final Context c) {
		mapDialog = new Dialog(c);
		mapDialog.setTitle(c.getString(R.string.dialog_map));
		mapDialog.setContentView(R.layout.dialog_map);
		((CheckBox) mapDialog.findViewById(R.id.checkBox1)).setText(c.getString(R.string.map_choice));
		ListView mapList = (ListView) mapDialog.findViewById(R.id.listView1);
		
		// Each entry is a map of EntryName, EntryDesc and EntryIcon. The EntryName text is the key
		// openMapEntry matches, so a changed literal must change there too.
		List items = new ArrayList();
    //для любых пользователей
    Map item = null;
    item = new HashMap();
		item.put("EntryName", "OpenStreetMap");
		item.put("EntryDesc", c.getString(R.string.map_about_openstreetmap));
		item.put("EntryIcon", R.drawable.map_open);
		items.add(item);
		
		item = new HashMap();
		item.put("EntryName", "Visicom");
		item.put("EntryDesc", c.getString(R.string.map_about_visicom));
		item.put("EntryIcon", R.drawable.map_visicom);
		items.add(item);
		
		//отрисовка гугла и бинга - если есть файл google.xml
		boolean isTilesAllowed = false;
		try {
			File therm = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/selvetec/google.xml");
			if (therm.exists()) isTilesAllowed = true; else isTilesAllowed = false;
		} catch (Exception e) {
			isTilesAllowed = false;
		}
		
		if (isTilesAllowed) {
			item = new HashMap();
			item.put("EntryName", "Google");
			item.put("EntryDesc", c.getString(R.string.map_about_google));
			item.put("EntryIcon", R.drawable.map_google);
			items.add(item);
			
			item = new HashMap();
			item.put("EntryName", "Bing");
			item.put("EntryDesc", c.getString(R.string.map_about_bing));
			item.put("EntryIcon", R.drawable.map_bing);
			items.add(item);
			
		}
		
		item = new HashMap();
		item.put("EntryName", "Off-line maps (.sqlitedb)");
		item.put("EntryDesc", c.getString(R.string.map_about_locus));
		item.put("EntryIcon", R.drawable.map_locus);
		items.add(item);
		
		item = new HashMap();
		item.put("EntryName", "Off-line Yandex maps (.sqlitedb)");
		item.put("EntryDesc", c.getString(R.string.map_about_locus));
		item.put("EntryIcon", R.drawable.map_yandex);
		items.add(item);
		
		item = new HashMap();
		item.put("EntryName", c.getString(R.string.dialog_route_other));
		item.put("EntryDesc", c.getString(R.string.map_about_other));
		item.put("EntryIcon", R.drawable.map_other);
		items.add(item);
		
		mapList.setAdapter(new SimpleAdapter(c, 
				items, 
				R.layout.contact_entry_v2, 
				new String[] {"EntryName", "EntryDesc", "EntryIcon"}, 
				new int[] {R.id.contactEntryName, R.id.contactEntryText, R.id.imageView1}));
		// ContactPickListener receives the context and handles list taps.
		mapList.setOnItemClickListener(new ContactPickListener(c));
		mapDialog.show();
	}
	
	public static void openMapEntry(String entryName, Context c) {
		// Matches names by exact content; an unmatched name does nothing. projectionMode and
		// mapSource are static settings read after launch, so they are set before startActivity.
		// For example, the offline Yandex entry sets projection 1 and source 2.
		if (entryName.contentEquals("Google")) {
			c.startActivity(new Intent(c, etap_2_map.class));
		} else if (entryName.contentEquals("Bing")) {
			TileMath.projectionMode = 0;
			etap_2_newopenmap.mapSource = 1;
			c.startActivity(new Intent(c, etap_2_newopenmap.class));
		} else if (entryName.contentEquals("OpenStreetMap")) {
			TileMath.projectionMode = 0; //обыкновенные
			etap_2_newopenmap.mapSource = 0;
			c.startActivity(new Intent(c, etap_2_newopenmap.class));
		} else if (entryName.contentEquals("Off-line maps (.sqlitedb)")) {
			TileMath.projectionMode = 0; //обыкновенные
			etap_2_newopenmap.mapSource = 2;
			c.startActivity(new Intent(c, etap_2_newopenmap.class));
		} else if (entryName.contentEquals("Off-line Yandex maps (.sqlitedb)")) {
			TileMath.projectionMode = 1; //яндекс
			etap_2_newopenmap.mapSource = 2;
			c.startActivity(new Intent(c, etap_2_newopenmap.class));
		} else if (entryName.contentEquals(c.getString(R.string.dialog_route_other))) {
			// Leaves the choice of map to another app through ACTION_VIEW with defaultGeoUri.
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setData(Uri.parse(etap_2.defaultGeoUri));
			c.startActivity(intent);
		} else if (entryName.contentEquals("Visicom")) {
			TileMath.projectionMode = 0;
			etap_2_newopenmap.mapSource = 3;
			// The map opens at once only when the stored agreement state for this entry is 1.
			// Otherwise the agreement is shown, with OpenMapListener as its callback.
			if (AppUtils.getEulaState(c, entryName) == 1) {
				c.startActivity(new Intent(c, etap_2_newopenmap.class));
			} else {
				OpenMapListener lz = new OpenMapListener(c, entryName); 
				AppUtils.showEula(c, 
						c.getString(R.string.layout_eula_title) + " " + entryName,
						"https://api.visicom.ua/ru/docs/maps-agreement",
						lz);
			}
		}
	}
	
}
