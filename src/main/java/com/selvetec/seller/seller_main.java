/*
 * Drives the main trade screen: a grid menu of actions, dialogs that list reference tables and
 * data-exchange options, and the dispatch of chosen items to background sync, upload and report
 * tasks. The grid's entries are rebuilt on create and on every resume from the server index, the
 * trade preferences and the active cost-accounting route. sendPhotos turns photo_log rows whose
 * files still exist into UploadItem arrays and routes them to SOAP, email, FTP or file upload
 * according to the photo target preference. The static helpers take the activity as a parameter,
 * and the listener classes are built with it. Static flags set elsewhere are read and cleared in
 * onResume, and photoUri is kept across recreation so a camera result can still be resolved.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.selvetec.seller.async.WorkUploadTask;
import com.selvetec.sync.ActivityHost;
import com.selvetec.sync.CostSyncTask;
import com.selvetec.sync.TradeLoadTask;
import com.selvetec.sync.FileUploadTask;
import com.selvetec.sync.FormSyncTask;
import com.selvetec.sync.FtpUploadTask;
import com.selvetec.sync.GoodsSyncTask;
import com.selvetec.sync.StringPair;
import com.selvetec.sync.PhotoSaveTask;
import com.selvetec.sync.SoapUploadTask;
import com.selvetec.sync.UploadItem;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.TradeDbHelper;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.photo;
import com.selvetec.traker.prefs;
import com.selvetec.traker.prefs_trade;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class seller_main extends Activity
{
	/**
	 * Target of the current camera capture, set by AppUtils.takePhoto in onCreate. It is saved in
	 * onSaveInstanceState and restored in onCreate, so a photo result that arrives after the
	 * activity was recreated still finds its file. The video result may replace it with the
	 * returned data URI.
	 */
	Uri photoUri;
	/**
	 * Shared handle to the most recent manual or data-exchange dialog; each show call overwrites
	 * it with a new Dialog.
	 */
	public static Dialog dialog = null;

	/**
	 * rebuildMenu stores its argument in forceRebuild. sendReportByMail starts true and gates the
	 * XLS mail step of sendDayReport.
	 */
	boolean forceRebuild = false, sendReportByMail = true;
	
	/**
	 * When set, the next onResume on servers 26 or 36 offers to upload pending photos. onResume
	 * clears it on every pass, whatever the server.
	 */
	public static boolean pendingPhotoCheck = false;	
	/**
	 * Honoured only when the server index is 26, and cleared right after AppUtils.startSync is
	 * called.
	 */
	public static boolean needsSync = false;
	
	/**
	 * Assigned in onCreate before the first buildMenu call; buildMenu dereferences it, so it must
	 * not run earlier.
	 */
	private GridView gridView = null;
	private MainMenuAdapter adapter = null;
	private AdapterView.OnItemClickListener gridItemClickListener = null;

	DialogInterface.OnClickListener dialogClickListener = new DinnerToggleListener(this);

	/**
	 * The date is built as the unpadded year plus two-digit month and day, so (0, 0, 0) gives
	 * "0-00-00". Either the exported XML files are uploaded, or, when neither export produced a
	 * file, WorkUploadTask runs instead. Mailing needs day > 0, so the zero call from the upload
	 * menu never mails.
	 */
	final void sendDayReport(int year, int month, int day)
	{
		DecimalFormat formatter = new DecimalFormat("00");
		String reportDate = Integer.toString(year) + "-" + formatter.format(month) + "-" + formatter.format(day);		
		// Exports only trade points with isUser > 0, joined to their trade network name, into
		// clients_tt_new.xml. A null return means no file was produced, and that file is then left
		// out of the upload.
		String ttReport = TradeDbHelper.exportTableToXml(
			"SELECT clients_tt.cod, clients_tt.name, tradenet.name AS client, clients_tt.adress_full, clients_tt.longitude, clients_tt.latitude, clients_tt.contact, clients_tt.phones, clients_tt.comment FROM clients_tt LEFT JOIN tradenet ON clients_tt.tradenet_cod = tradenet.cod WHERE clients_tt.isUser > 0;",
			TradeDbHelper.tradeDirPath + "clients_tt_new.xml",
			"points", "tt"
		);
		String monitoringReport = TradeDbHelper.exportMonitoringToXml(reportDate);
		List<String> attachments = new ArrayList<String>();
		if (ttReport != null)
			attachments.add(ttReport);
		if (monitoringReport != null)
			attachments.add(monitoringReport);
		// With one or two exported files, FileUploadTask gets them all under the "upload_works"
		// tag. WorkUploadTask runs only when both exports returned null.
		if (attachments.size() > 0)
		{
			new FileUploadTask(this, true, attachments.toArray(new String[attachments.size()])).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "upload_works");
			if (prefs.getTextNotification(this))
				AppUtils.showNotice(this, "Хочу выгрузить " + Integer.toString(attachments.size()) + " файл(а) по заказам/мониторингу");
		}
		else
			new WorkUploadTask(this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The recipient setting may hold several addresses separated by commas and is split on
		// them. A value with no "@" skips the mail, as does a null XLS export.
		if (sendReportByMail && day > 0)
		{
			String reportXls = TradeDbHelper.exportTradeFactToXls(this, reportDate);
			String recipientEmail = prefs.getEmailList(this);
			if (reportXls != null && recipientEmail.contains("@")) AppUtils.sendMail(this, recipientEmail.contains(",") ? recipientEmail.split(",") : new String[] {recipientEmail}, "SkyReport " + reportDate, "отчет за " + reportDate, new String[] {reportXls});
		}
	}

	/**
	 * The city option is preselected. On OK, RadioChoiceClickListener receives all three buttons
	 * and the caller's mode; Cancel only closes the dialog.
	 */
	static void showWorkRegionDialog(seller_main activity, int mode)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getString(R.string.specify_region_of_work));
		RadioGroup optionGroup = new RadioGroup(activity);
		RadioButton optionCity = new RadioButton(activity), optionRegion = new RadioButton(activity), optionBoth = new RadioButton(activity);
		optionCity.setText(activity.getString(R.string.city));
		optionRegion.setText(activity.getString(R.string.region));
		optionBoth.setText(activity.getString(R.string.city) + " + " + activity.getString(R.string.region));
		optionGroup.addView(optionCity);
		optionGroup.addView(optionRegion);
		optionGroup.addView(optionBoth);
		alert.setView(optionGroup);
		optionCity.setChecked(true);
		alert.setPositiveButton(android.R.string.ok, new RadioChoiceClickListener(activity, optionCity, optionRegion, optionBoth, mode));
		alert.setNegativeButton(android.R.string.cancel, null);
		alert.show();
	}

	/**
	 * Each entry is a map whose three keys match the SimpleAdapter "from" array below. Clients,
	 * trade points and media are always listed, with media last. Calls appear only when call
	 * logging is enabled, cost accounting only when that preference is on, and the products entry
	 * is swapped for application status on servers 26 and 36. The labels shown here are the
	 * strings onManualItemSelected compares against.
	 */
	static void showManualDialog(seller_main activity, Context context)
	{
		dialog = new Dialog(context);
		dialog.setTitle(context.getString(R.string.trade_manual));
		dialog.setContentView(R.layout.trade_dialog_select);
		ListView listView = (ListView) dialog.findViewById(R.id.listView1);
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("EntryName", context.getString(R.string.trade_clients));
		entry.put("EntryDesc", context.getString(R.string.trade_clients_desc));
		entry.put("EntryIcon", R.drawable.user_manage);
		entries.add(entry);
		entry = new HashMap<String, Object>();
		entry.put("EntryName", context.getString(R.string.trade_tt));
		entry.put("EntryDesc", context.getString(R.string.trade_tt_desc));
		entry.put("EntryIcon", R.drawable.home);
		entries.add(entry);
		if (prefs_trade.isLogCalls(context))
		{
			entry = new HashMap<String, Object>();
			entry.put("EntryName", context.getString(R.string.calls));
			entry.put("EntryDesc", context.getString(R.string.calls_log));
			entry.put("EntryIcon", R.drawable.message);
			entries.add(entry);
		}
		// Servers 26 and 36 show the application-status list instead of products. The same split
		// appears in showDataExchangeDialog and in buildMenu.
		if (home.serverIndex != 26 && home.serverIndex != 36)
		{
			entry = new HashMap<String, Object>();
			entry.put("EntryName", context.getString(R.string.trade_products));
			entry.put("EntryDesc", context.getString(R.string.trade_products_desc));
			entry.put("EntryIcon", R.drawable.calculator);
			entries.add(entry);
		}
		else
		{
			entry = new HashMap<String, Object>();
			entry.put("EntryName", context.getString(R.string.status_of_application));
			entry.put("EntryDesc", context.getString(R.string.transfer_to_server));
			entry.put("EntryIcon", R.drawable.document_edit);
			entries.add(entry);
		}
		if (prefs_trade.useCostAccounting(context))
		{
			entry = new HashMap<String, Object>();
			entry.put("EntryName", context.getString(R.string.cost_accounting));
			entry.put("EntryDesc", context.getString(R.string.routing_sheet));
			entry.put("EntryIcon", R.drawable.shoppingcart_checkout);
			entries.add(entry);
		}
		entry = new HashMap<String, Object>();
		entry.put("EntryName", context.getString(R.string.media));
		entry.put("EntryDesc", context.getString(R.string.video) + ", " + context.getString(R.string.photo_awaiting_unloading).toLowerCase());
		entry.put("EntryIcon", R.drawable.camera);
		entries.add(entry);
		// The keys map to view ids in order: name to contactEntryName, description to
		// contactEntryText, and icon resource to imageView1.
		listView.setAdapter(new SimpleAdapter(context, entries, R.layout.contact_entry_list_with_icon,
			new String[] { "EntryName", "EntryDesc", "EntryIcon" },
			new int[] { R.id.contactEntryName, R.id.contactEntryText, R.id.imageView1 }));
		listView.setOnItemClickListener(new ContactNameClickListener(activity, context));
		dialog.show();
	}

	/**
	 * Dispatches by comparing the tapped label with localized strings from showDataExchangeDialog.
	 * Load and photo use exact matches, while cost, forms and status use contains. The goods count
	 * covers rows whose GUID begins with "00000001-0000-". A nonzero count puts a confirm dialog
	 * in front of loading or photo upload, and it sends upload straight to GoodsSyncTask.
	 */
	static void onExchangeItemSelected(seller_main activity, String item)
	{
		if (item.contentEquals(activity.getString(R.string.load_data)))
		{
			// One StringPair is made per configured file name, each read from tradeDirPath.
			String[] files = AppUtils.splitItems(prefs_trade.useEncryption(activity));
			StringPair[] loadItems = new StringPair[files.length];
			for (int i = 0; i < files.length; i++)
				loadItems[i] = new StringPair(files[i], TradeDbHelper.tradeDirPath + files[i]);
			TradeLoadTask loadTask = new TradeLoadTask(activity, loadItems);
			Integer newGoods = AppUtils.queryInt(AppUtils.tradeDbHelper, "SELECT COUNT(*) FROM goods WHERE GUID like '00000001-0000-%'");
			// A count of 3 turns "()" in the alert text into "(3)". The load task is built first
			// so the confirm listener can start it later; the return stops it from also starting
			// now.
			if (newGoods != null && newGoods > 0)
			{
				TaskRunClickListener confirmListener = new TaskRunClickListener(activity, loadTask);
				AppUtils.showConfirmDialog(activity, activity.getString(R.string.goods_dict_alert).replace("()", "(" + Integer.toString(newGoods) + ")"), confirmListener, null, R.drawable.folder);
				return;
			}
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return;
		}
		if (item.contentEquals(activity.getString(R.string.photo)))
		{
			Integer newGoods = AppUtils.queryInt(AppUtils.tradeDbHelper, "SELECT COUNT(*) FROM goods WHERE GUID like '00000001-0000-%'");
			if (newGoods != null && newGoods > 0)
			{
				SellerMainReloadListener confirmListener = new SellerMainReloadListener(activity);
				AppUtils.showConfirmDialog(activity, activity.getString(R.string.goods_photo_alert).replace("()", "(" + Integer.toString(newGoods) + ")"), confirmListener, null, R.drawable.photo);
			}
			else
				activity.sendPhotos(prefs_trade.getPhotoTarget(activity) == 4 ? new Integer[] {0, 2, 3, 99} : new Integer[] {0, 2, 3});
		}
		else if (item.contentEquals(activity.getString(R.string.upload_data)))
		{
			int newGoods = AppUtils.queryInt(AppUtils.tradeDbHelper, "SELECT COUNT(*) FROM goods WHERE GUID like '00000001-0000-%'");
			// Goods go first. Otherwise, any monitoring rows open the report dialog, and with
			// neither, sendDayReport(0, 0, 0) uploads without mailing.
			if (newGoods > 0)
			{
				new GoodsSyncTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				if (prefs.getTextNotification(activity))
					AppUtils.showNotice(activity, "Хочу выгрузить " + Integer.toString(newGoods) + " новых товара");
			}
			else if (AppUtils.queryInt(AppUtils.tradeDbHelper, "SELECT COUNT(*) FROM monitoring") > 0)
				activity.showReportDialog();
			else
				activity.sendDayReport(0, 0, 0);
		}
		else if (item.contains(activity.getString(R.string.cost_accounting)))
			new CostSyncTask(activity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else if (item.contains(activity.getString(R.string.sync_forms_data)))
			new FormSyncTask(activity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else if (item.contains(activity.getString(R.string.status_of_application)))
			new SoapUploadTask(activity, true, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Every branch but products opens seller_table with a query, matching headers and the trade
	 * database name. Each header array has exactly as many entries as its query has columns, for
	 * example 8 for trade points and 7 for calls, so this pairing must be kept when a query
	 * changes. The checks are separate ifs, but the labels differ, so one tap opens at most one
	 * screen.
	 */
	static void onManualItemSelected(seller_main activity, String item, Context context)
	{
		Intent intent = new Intent(context, seller_table.class);
		if (item.contentEquals(context.getString(R.string.trade_tt)))
		{
			intent.putExtra("query", "SELECT fid,tradenet_cod,name,adress_full,comment,cod,CAST(latitude AS TEXT),CAST(longitude AS TEXT) FROM clients_tt ORDER BY tradenet_cod, adress_full ASC");
			intent.putExtra("headers", new String[] { "ID", activity.getString(R.string.net), activity.getString(R.string.trade_edit_name), activity.getString(R.string.address), activity.getString(R.string.trade_edit_comment), activity.getString(R.string.tt_code), activity.getString(R.string.layout_latitude), activity.getString(R.string.layout_longitude) });
			intent.putExtra("dbname", "selvetec_trade.db");
			context.startActivity(intent);
		}
		if (item.contentEquals(context.getString(R.string.trade_clients)))
		{
			intent.putExtra("query", "SELECT fid,cod,name FROM tradenet ORDER BY name ASC");
			intent.putExtra("headers", new String[] { "ID", "Код сети", "Торговая сеть" });
			intent.putExtra("dbname", "selvetec_trade.db");
			context.startActivity(intent);
		}
		if (item.contentEquals(context.getString(R.string.media)))
		{
			intent.putExtra("query", "SELECT fid,pTime,comment,pPath,cod_clients_tt FROM photo_log ORDER BY fid ASC");
			intent.putExtra("headers", new String[] { "ID", "Время", "Комментарий", "Файл", "ТТ" });
			intent.putExtra("dbname", "selvetec_trade.db");
			context.startActivity(intent);
		}
		if (item.contentEquals(context.getString(R.string.calls)))
		{
			// Times are formatted in local time. call_type 0 and 1 and is_send 0 and 1 map to
			// their two labels, and any other value shows "?".
			intent.putExtra("query", "SELECT fid,phone,strftime('%H:%M:%S %d-%m-%Y',time_ring,'localtime'),strftime('%H:%M:%S %d-%m-%Y',time_start,'localtime'),strftime('%H:%M:%S %d-%m-%Y',time_end,'localtime'),CASE call_type WHEN 0 THEN 'Исх.' WHEN 1 THEN 'Вход.' ELSE '?' END AS call_type,CASE is_send WHEN 0 THEN 'Нет' WHEN 1 THEN 'Да' ELSE '?' END AS is_send FROM call_log ORDER BY fid ASC");
			intent.putExtra("headers", new String[] { "ID", "Номер", "Нач. звонка", "Нач. разг.", "Конец разг.", "Тип звонка", "Передан" });
			intent.putExtra("dbname", "selvetec_trade.db");
			context.startActivity(intent);
		}
		if (item.contentEquals(context.getString(R.string.trade_products)))
			context.startActivity(new Intent(activity.getApplicationContext(), seller_goods.class));
		if (item.contentEquals(context.getString(R.string.cost_accounting)))
		{
			intent.putExtra("query", "SELECT T1.fid,strftime('%d.%m %H:%M',T1.pTime,'localtime'),IFNULL(T2.adress_full,'-'),T1.route_cost,T1.mileage,T1.fuel_cost,T1.comment FROM cost_route_points AS T1 LEFT JOIN clients_tt AS T2 ON T2.cod=T1.cod_clients_tt ORDER BY T1.fid DESC");
			String currency = context.getString(R.string.grn);
			// Server 36 labels amounts in tenge; every other server uses grn.
			if (home.serverIndex == 36)
				currency = context.getString(R.string.tenge);
			intent.putExtra("headers", new String[] { "ID", "Дата", "ТТ", "Затраты, " + currency, "Пробег, " + currency, "Цена топл., " + currency, "Коментарий" });
			intent.putExtra("dbname", "selvetec_trade.db");
			// Asks the table screen to right-align cells, since most columns here are numbers.
			intent.putExtra("is_right_align", true);
			context.startActivity(intent);
		}
		if (item.contentEquals(context.getString(R.string.status_of_application)))
		{
			intent.putExtra("query", "SELECT id,insert_time,address,comment,dealNo,deliveryCode FROM iloan_log ORDER BY id ASC");
			intent.putExtra("headers", new String[] { "ID", "Время", "Адрес", "Комментарий", "ИК", "Статус" });
			intent.putExtra("dbname", "selvetec_trade.db");
			context.startActivity(intent);
		}
	}

	// фото без кода ТТ по очереди привязываем к точкам, после чего выгружаем
	static void assignPhotoPoints(seller_main activity, UploadItem[] photoItems, int start)
	{
		// Scans from start for the first item with no trade point code and hands only that index
		// to PhotoTtSelectTask. For codes [A, null, B, null] and start 0, the task gets index 1.
		// Only when no null code remains does it call sendPhotos, which re-reads photo_log rather
		// than using photoItems.
		for (int i = start; i < photoItems.length; i++)
		{
			if (photoItems[i].code == null)
			{
				new PhotoTtSelectTask(activity, photoItems, i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				return;
			}
		}
		activity.sendPhotos(new Integer[] {0, 2, 3});
	}

	/**
	 * The labels listed here must match the strings onExchangeItemSelected compares, because the
	 * item click listener passes them on for dispatch. Load data and photo are always present.
	 * Upload data is replaced by application status on servers 26 and 36, and cost accounting and
	 * forms appear only when their preferences are enabled.
	 */
	static void showDataExchangeDialog(seller_main activity, Context context)
	{
		dialog = new Dialog(context);
		dialog.setTitle(context.getString(R.string.trade_data_exchange));
		dialog.setContentView(R.layout.trade_dialog_select);
		ListView listView = (ListView) dialog.findViewById(R.id.listView1);
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("EntryName", context.getString(R.string.load_data));
		entry.put("EntryDesc", context.getString(R.string.trade_data_exchange_clients_desc) + "/" + context.getString(R.string.product).toLowerCase());
		entry.put("EntryIcon", R.drawable.mail_receive);
		entries.add(entry);
		if (home.serverIndex != 26 && home.serverIndex != 36)
		{
			entry = new HashMap<String, Object>();
			entry.put("EntryName", context.getString(R.string.upload_data));
			entry.put("EntryDesc", context.getString(R.string.trade_data_exchange_order_desc) + "/" + context.getString(R.string.monitoring).toLowerCase() + "/" + context.getString(R.string.product).toLowerCase());
			entry.put("EntryIcon", R.drawable.mail_send);
			entries.add(entry);
		}
		else
		{
			entry = new HashMap<String, Object>();
			entry.put("EntryName", context.getString(R.string.status_of_application));
			entry.put("EntryDesc", context.getString(R.string.transfer_to_server));
			entry.put("EntryIcon", R.drawable.mail_send);
			entries.add(entry);
		}
		entry = new HashMap<String, Object>();
		entry.put("EntryName", context.getString(R.string.photo));
		// Target 4 also uploads type 99 items, so the description names video too.
		if (prefs_trade.getPhotoTarget(activity) == 4)
			entry.put("EntryDesc", context.getString(R.string.trade_data_exchange_photo_desc) + ", " + context.getString(R.string.video).toLowerCase());
		else
			entry.put("EntryDesc", context.getString(R.string.trade_data_exchange_photo_desc));
		entry.put("EntryIcon", R.drawable.mail_send);
		entries.add(entry);
		if (prefs_trade.useCostAccounting(context))
		{
			entry = new HashMap<String, Object>();
			entry.put("EntryName", context.getString(R.string.cost_accounting));
			entry.put("EntryDesc", context.getString(R.string.routing_sheet));
			entry.put("EntryIcon", R.drawable.mail_send);
			entries.add(entry);
		}
		if (prefs_trade.useForms(activity))
		{
			entry = new HashMap<String, Object>();
			entry.put("EntryName", context.getString(R.string.sync_forms_data));
			entry.put("EntryDesc", context.getString(R.string.loading_forms_and_question));
			entry.put("EntryIcon", R.drawable.notification_done);
			entries.add(entry);
		}
		listView.setAdapter(new SimpleAdapter(context, entries, R.layout.contact_entry_v2,
			new String[] { "EntryName", "EntryDesc", "EntryIcon" },
			new int[] { R.id.contactEntryName, R.id.contactEntryText, R.id.imageView1 }));
		listView.setOnItemClickListener(new ContactItemClickListener(activity));
		dialog.show();
	}

	/**
	 * Does nothing beyond logging when the tracker preference is off or home.trackerEnabled is
	 * false. A missing fine-location permission on API 23+ is only logged and does not stop the
	 * restart. Any Throwable from that check is swallowed.
	 */
	static void restartGpsSearch(seller_main activity)
	{
		if (!prefs.getUseTracker(activity))
			gps_timer.logAsync("Трекер откл. в настройках!", 0);
		else if (!home.trackerEnabled)
			gps_timer.logAsync("Трекер запрещен!", 0);
		else
		{
			try
			{
				if (Build.VERSION.SDK_INT >= 23 && activity.checkPermission("android.permission.ACCESS_FINE_LOCATION", android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED)
					gps_timer.logAsync("GPS запрещен приложению!", 0);
			}
			catch (Throwable ex)
			{
			}
			// The service is stopped before its static fix, cell and retry state is reset, so
			// AppUtils.startTracker brings it up with no prior fix history and an immediate GPS
			// query time.
			activity.stopService(new Intent(activity, gps_service.class));
			gps_service.lastGpsFixTime = 0L;
			gps_service.cellHistory = new ArrayList<>();
			gps_service.lastFixTime = 0L;
			gps_service.lastCellTime = 0L;
			gps_service.gpsRequested = false;
			gps_service.nextGpsQueryTime = 0L;
			gps_service.gpsFailCount = 0;
			gps_service.retryAttempts = 0;
			gps_timer.logAsync("Принуд. поиск GPS (рестарт агент)", 0);
			AppUtils.startTracker(activity);
		}
	}

	/**
	 * Public transport is preselected. Only the car button goes to the listener, which is enough
	 * to tell the two choices apart.
	 */
	static void showTravelMethodDialog(seller_main activity)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getString(R.string.travel_method));
		RadioGroup optionGroup = new RadioGroup(activity);
		RadioButton optionPublicTransport = new RadioButton(activity), optionCar = new RadioButton(activity);
		optionPublicTransport.setText(activity.getString(R.string.public_transport));
		optionCar.setText(activity.getString(R.string.car));
		optionGroup.addView(optionPublicTransport);
		optionGroup.addView(optionCar);
		alert.setView(optionGroup);
		optionPublicTransport.setChecked(true);
		alert.setPositiveButton(android.R.string.ok, new RadioModeClickListener(activity, optionCar));
		alert.setNegativeButton(android.R.string.cancel, null);
		alert.show();
	}

	static void showExportDateDialog(seller_main activity)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getString(R.string.trade_export_date));
		alert.setIcon(R.drawable.mail_send);
		Calendar now = Calendar.getInstance();
		DatePicker datePicker = new DatePicker(activity);
		// Preset to today with no change listener. DayReportDateListener reads the picker when OK
		// is pressed.
		datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
		alert.setView(datePicker);
		alert.setPositiveButton(android.R.string.ok, new DayReportDateListener(activity, datePicker));
		alert.setNegativeButton(android.R.string.cancel, null);
		alert.show();
	}
	
	/**
	 * Icons and titles are kept as two parallel lists, and each change touches both at the same
	 * position so entry i keeps its icon and its title. The build starts from an adapter made with
	 * null arrays, then switches to a fixed six-entry set for servers 26, 36 and 37. The
	 * cost-accounting route edits come next, and the optional entries last. Since every call
	 * starts from scratch, repeated calls from onResume do not pile up entries.
	 */
	public final void buildMenu()
	{
		adapter = new MainMenuAdapter(this, this, null, null);
		
		if (home.serverIndex == 26 || home.serverIndex == 36 || home.serverIndex == 37)
		{
			Integer[] menuIcons = new Integer[] { R.drawable.file_edit, R.drawable.folder, R.drawable.message, R.drawable.diskette, R.drawable.mail, R.drawable.application };
			Integer[] menuTitles = new Integer[] { R.string.trade_work_with_tt, R.string.trade_manual, R.string.plan, R.string.trade_data_exchange, R.string.messages, R.string.trade_setting };
			adapter = new MainMenuAdapter(this, this, menuIcons, menuTitles);
		}
		if (prefs_trade.useCostAccounting(this))
		{
			// -1 selects the start-route layout: no work-with-TT entry, start route, and no
			// cost-accounting entry. Any other id adds work-with-TT at the front, finish route,
			// and cost accounting.
			int activeRoute = TradeDb.getActiveRouteId();
			// динамически меняем меню в зависимости от статуса маршрута
			List<Integer> selectedIcons = new ArrayList<Integer>();
			selectedIcons.addAll(Arrays.asList(adapter.getIconIds()));
			if (activeRoute == -1)
			{
				if (selectedIcons.contains(R.drawable.file_edit))
					selectedIcons.remove(Integer.valueOf(R.drawable.file_edit));
				// Inserting at size - 1 places the entry just before the last one. In a six-entry
				// list it lands at index 5 and the old last entry moves to index 6.
				selectedIcons.add(selectedIcons.size() - 1, R.drawable.shoppingcart_checkout);
			}
			else
			{
				if (!selectedIcons.contains(R.drawable.file_edit))
					selectedIcons.add(0, R.drawable.file_edit);
				selectedIcons.add(selectedIcons.size() - 1, R.drawable.shoppingcart_remove);
			}
			List<Integer> selectedTitles = new ArrayList<Integer>();
			selectedTitles.addAll(Arrays.asList(adapter.getTitleIds()));
			if (activeRoute == -1)
			{
				if (selectedTitles.contains(R.string.trade_work_with_tt))
					selectedTitles.remove(Integer.valueOf(R.string.trade_work_with_tt));
				selectedTitles.add(selectedTitles.size() - 1, R.string.start_route);
			}
			else
			{
				if (!selectedTitles.contains(R.string.trade_work_with_tt))
					selectedTitles.add(0, R.string.trade_work_with_tt);
				selectedTitles.add(selectedTitles.size() - 1, R.string.finish_route);
			}

			if (activeRoute == -1)
			{
				if (selectedIcons.contains(R.drawable.document_edit))
					selectedIcons.remove(Integer.valueOf(R.drawable.document_edit));
				if (selectedTitles.contains(R.string.cost_accounting))
					selectedTitles.remove(Integer.valueOf(R.string.cost_accounting));
			}
			else
			{
				if (!selectedIcons.contains(R.drawable.document_edit))
					selectedIcons.add(selectedIcons.size() - 1, R.drawable.document_edit);
				if (!selectedTitles.contains(R.string.cost_accounting))
					selectedTitles.add(selectedTitles.size() - 1, R.string.cost_accounting);
			}
			adapter = new MainMenuAdapter(this, this, selectedIcons.toArray(new Integer[selectedIcons.size()]), selectedTitles.toArray(new Integer[selectedTitles.size()]));
		}

		List<Integer> selectedIcons = new ArrayList<Integer>();
		selectedIcons.addAll(Arrays.asList(adapter.getIconIds()));
		List<Integer> selectedTitles = new ArrayList<Integer>();
		selectedTitles.addAll(Arrays.asList(adapter.getTitleIds()));

		// пункт в меню "Новая ТТ"
		if (!prefs_trade.isUseNewTt(this) || home.serverIndex == 26 || home.serverIndex == 36)
		{
			if (selectedIcons.contains(R.drawable.new_tt))
				selectedIcons.remove(Integer.valueOf(R.drawable.new_tt));
			if (selectedTitles.contains(R.string.new_tt))
				selectedTitles.remove(Integer.valueOf(R.string.new_tt));
		}
		else
		{
			if (!selectedIcons.contains(R.drawable.new_tt))
				selectedIcons.add(selectedIcons.size() - 2, R.drawable.new_tt);
			if (!selectedTitles.contains(R.string.new_tt))
				selectedTitles.add(selectedTitles.size() - 2, R.string.new_tt);
		}
		if (!prefs_trade.isUseNewGoods(this) || home.serverIndex == 26 || home.serverIndex == 36)
		{
			if (selectedIcons.contains(R.drawable.file_add))
				selectedIcons.remove(Integer.valueOf(R.drawable.file_add));
			if (selectedTitles.contains(R.string.new_product))
				selectedTitles.remove(Integer.valueOf(R.string.new_product));
		}
		else
		{
			if (!selectedIcons.contains(R.drawable.file_add))
				selectedIcons.add(selectedIcons.size() - 2, R.drawable.file_add);
			if (!selectedTitles.contains(R.string.new_product))
				selectedTitles.add(selectedTitles.size() - 2, R.string.new_product);
		}
		if (!prefs_trade.useForms(this) || home.serverIndex == 26 || home.serverIndex == 36)
		{
			if (selectedIcons.contains(R.drawable.user_manage))
				selectedIcons.remove(Integer.valueOf(R.drawable.user_manage));
			if (selectedTitles.contains(R.string.survey))
				selectedTitles.remove(Integer.valueOf(R.string.survey));
		}
		else
		{
			if (!selectedIcons.contains(R.drawable.user_manage))
				selectedIcons.add(selectedIcons.size() - 2, R.drawable.user_manage);
			if (!selectedTitles.contains(R.string.survey))
				selectedTitles.add(selectedTitles.size() - 2, R.string.survey);
		}
		if (!prefs_trade.isFastPhoto(this) || home.serverIndex == 26 || home.serverIndex == 36 || home.serverIndex == 37)
		{
			if (selectedIcons.contains(R.drawable.camera))
				selectedIcons.remove(Integer.valueOf(R.drawable.camera));
			if (selectedTitles.contains(R.string.photo_create))
				selectedTitles.remove(Integer.valueOf(R.string.photo_create));
		}
		else
		{
			if (!selectedIcons.contains(R.drawable.camera))
				selectedIcons.add(selectedIcons.size() - 2, R.drawable.camera);
			if (!selectedTitles.contains(R.string.photo_create))
				selectedTitles.add(selectedTitles.size() - 2, R.string.photo_create);
		}
		if (!prefs_trade.isFastVideo(this) || home.serverIndex == 26 || home.serverIndex == 36 || home.serverIndex == 37)
		{
			if (selectedIcons.contains(R.drawable.camera_video))
				selectedIcons.remove(Integer.valueOf(R.drawable.camera_video));
			if (selectedTitles.contains(R.string.create_video))
				selectedTitles.remove(Integer.valueOf(R.string.create_video));
		}
		else
		{
			if (!selectedIcons.contains(R.drawable.camera_video))
				selectedIcons.add(selectedIcons.size() - 2, R.drawable.camera_video);
			if (!selectedTitles.contains(R.string.create_video))
				selectedTitles.add(selectedTitles.size() - 2, R.string.create_video);
		}
		adapter = new MainMenuAdapter(this, this, selectedIcons.toArray(new Integer[selectedIcons.size()]), selectedTitles.toArray(new Integer[selectedTitles.size()]));
		// Replaces the grid's adapter; gridView must already be assigned.
		gridView.setAdapter(adapter);
	}

	public final void rebuildMenu(boolean forceLowRes)
	{
		forceRebuild = forceLowRes;
		buildMenu();
	}
	
	/**
	 * Selected columns in order: 0 path, 1 trade point code, 2 date, 3 longitude, 4 latitude, 5
	 * capture epoch, 6 comment, 7 goods GUID, 8 current epoch, 9 photo_type, 10 task_id. A row is
	 * excluded only when its comment is photo911 and its code also starts with $LoanWF. Rows are
	 * read newest first. noRC counts usable items that lack a code, and the SOAP route asks about
	 * them before uploading.
	 */
	public final void sendPhotos(Integer[] photoTypes)
	{
		List<UploadItem> photoList = new ArrayList<UploadItem>();
		Cursor photoCursor = null;
		int noRC = 0;
		try
		{
			String query = "SELECT pPath,cod_clients_tt,strftime('%Y-%m-%d',pTime),longitude,latitude,strftime('%s',pTime),comment,goods_guid,strftime('%s','now'),photo_type,task_id FROM photo_log WHERE (comment <> 'photo911' OR cod_clients_tt NOT LIKE '$LoanWF%') AND photo_type IN (" + TextUtils.join(",", photoTypes) + ") ORDER BY fid DESC";
			photoCursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(query, null);
			if (photoCursor != null && photoCursor.getCount() > 0)
			{
				photoCursor.moveToFirst();
				for (int i = 0; i < photoCursor.getCount(); i++)
				{
					if (!photoCursor.isNull(0) && photoCursor.getString(0).length() > 0)
					{
						File photoFile = new File(photoCursor.getString(0));
						// Only existing readable regular files become UploadItems. Rows whose file
						// is missing are handled in the else branch, and rows with an empty path
						// are skipped silently.
						if (photoFile.exists() && photoFile.canRead() && !photoFile.isDirectory())
						{
							UploadItem upi = new UploadItem(photoCursor.getString(0), "image");
							if (!photoCursor.isNull(1))
								upi.code = photoCursor.getString(1);
							else
								noRC++;
							if (!photoCursor.isNull(3))
								upi.latitude = photoCursor.getDouble(3);
							if (!photoCursor.isNull(4))
								upi.longitude = photoCursor.getDouble(4);
							upi.timestamp = photoCursor.getInt(5);
							if (!photoCursor.isNull(6))
								upi.prefix = photoCursor.getString(6);
							if (!photoCursor.isNull(7))
								upi.note = photoCursor.getString(7);
							upi.attempts = photoCursor.getInt(9);
							upi.kind = photoCursor.getInt(10);
							photoList.add(upi);
						}
						else
						{
							// Without storage, nothing is deleted and the row stays for a later
							// try.
							if (AppUtils.isStorageAvailable())
							{
								if (home.serverIndex == 26 || home.serverIndex == 36 || home.serverIndex == 37)
								{
									// On servers 26, 36 and 37 a missing file is deleted only
									// after 86400 seconds. With an age of 3600, the log reports
									// (86400 - 3600) / 60 = 1380 minutes left, worked out in
									// integer division before Math.round. Other servers delete at
									// once.
									int fileAge = photoCursor.getInt(8) - photoCursor.getInt(5);
									if (fileAge > 86400)
									{
										AppUtils.deletePhoto(photoCursor.getString(0));
										gps_timer.logAsync("Фото АБ " + photoFile.getName() + " удалено, т.к. недоступно более 24ч", 0);
									}
									else
										gps_timer.logAsync("Фото АБ " + photoFile.getName() + " недоступно, удаление через " + Integer.toString(Math.round((86400 - fileAge) / 60)) + " мин.", 0);
								}
								else
								{
									AppUtils.deletePhoto(photoCursor.getString(0));
									gps_timer.logAsync("Фото " + photoFile.getName() + " удалено, т.к. более недоступно", 0);
								}
							}
							else
								gps_timer.logAsync("Фото " + photoFile.getName() + " недоступно, нет SD/ROM", 0);
						}
					}
					photoCursor.moveToNext();
				}
			}
		}
		catch (Exception ex)
		{
			gps_timer.logAsync("Ош.mySendImagesToServer: " + ex.getLocalizedMessage(), 0);
		}
		// The cursor is closed after the catch, so it is released even when reading a row threw.
		if (photoCursor != null)
			photoCursor.close();
		UploadItem[] photoItems = photoList.toArray(new UploadItem[photoList.size()]);
		if (prefs.getTextNotification(this))
			AppUtils.showNotice(this, "Хочу выгрузить " + Integer.toString(photoItems.length) + " фото");
		if (photoItems.length > 0)
		{
			// Channel 0 uploads only when a network is available, channel 1 uploads regardless,
			// and any other channel value shows the no-network message.
			if ((prefs_trade.getPhotoTransferChannel(this) == 0
						&& AppUtils.isNetworkAvailable(this)
				) || prefs_trade.getPhotoTransferChannel(this) == 1
				)
			{
				int uploadTarget = prefs_trade.getPhotoTarget(this);
				// On servers 26 and 36, a call for exactly type 1 is forced to the email route
				// (3), whatever the target preference is.
				switch ((home.serverIndex == 26 || home.serverIndex == 36) && photoTypes.length == 1 && photoTypes[0] == 1
						? 3
						: uploadTarget)
				{
					case 1:
						// When every item has a code, SOAP upload starts directly. Otherwise the
						// count replaces "xxx" in the warning, and OK and No lead to different
						// listeners that both receive the items.
						if (noRC == 0)
							new SoapUploadTask(this, true, photoItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
						{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
							alertDialog.setTitle(getString(R.string.alert_alert));
							alertDialog.setMessage(getString(R.string.photo_without_tt_error).replace("xxx", Integer.toString(noRC)));
							alertDialog.setPositiveButton(android.R.string.ok, new ItemClickListener(this, photoItems));
							alertDialog.setNegativeButton(android.R.string.no, new ExecuteTaskClickListener(this, photoItems));
							alertDialog.show();
						}
						break;

					case 2:
						break;

					case 3:
						// EMAIL
						String mailText = "ID автора: " + gps_service.lastStatus + "\r\n";
						ArrayList<Uri> uris = new ArrayList<Uri>();
						for (UploadItem upi : photoItems)
						{
							uris.add(Uri.fromFile(new File(upi.path)));
							mailText += "Имя файла: " + (new File(upi.path)).getName() + "\r\n";
							if (upi.prefix != null)
								mailText += "Комментарий: " + upi.prefix + "\r\n";
							if (upi.code != null)
								mailText += "TT: " + upi.code + "\r\n";
							if (upi.note != null)
								mailText += "GUID: " + upi.note + "\r\n";
						}
						DeleteSelectedListener deleteListener = new DeleteSelectedListener(this, photoItems);
						AppUtils.showConfirmDialog(this, getString(R.string.delete_photo_to_app) + "?", deleteListener, null, 0);
						Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
						sendIntent.setType("image/jpeg");
						sendIntent.putExtra(Intent.EXTRA_EMAIL, prefs_trade.getEmailAddress(this).split(","));
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[PHOTO] " + gps_service.lastStatus);
						sendIntent.putExtra(Intent.EXTRA_TEXT, mailText);
						sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						startActivity(sendIntent);
						break;

					case 4:
						new FtpUploadTask(this, photoItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;

					default:
						new FileUploadTask(this, photoItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;
				}
			}
			else
				AppUtils.showMessage(this, getString(R.string.layout_main_network_none) + " " + getString(R.string.layout_main_network_wifi), true);
		}
		else
		{
			// On servers 26 and 36 an empty result for a list that starts with type 0 retries once
			// with only type 1. That retry's list begins with 1, so it cannot recurse again.
			if ((home.serverIndex == 26 || home.serverIndex == 36) && photoTypes.length > 0 && photoTypes[0] == 0)
			{
				// фото типа 0 нет, пробуем выгрузить фото типа 1
				sendPhotos(new Integer[] {1});
				return;
			}
			String warningMessage = getString(R.string.trade_data_exchange_nophoto);
			if (!AppUtils.isStorageAvailable())
				warningMessage += "\r\n" + getString(R.string.no_sd_card);
			AppUtils.showMessage(this, warningMessage, true);
		}
	}

	/**
	 * The mail checkbox sits inside the radio group but is not one of its radio choices, and it
	 * starts unchecked. "Today" is preselected, and DateChoiceListener receives all three views.
	 */
	public final void showReportDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.dialog_select_report));
		alert.setIcon(R.drawable.mail_send);
		RadioGroup optionGroup = new RadioGroup(this);
		RadioButton optionYesterday = new RadioButton(this), optionDateSelector = new RadioButton(this);
		CheckBox cbSendMail = new CheckBox(this);
		cbSendMail.setChecked(false);
		optionYesterday.setText(getString(R.string.trade_export_today));
		optionDateSelector.setText(getString(R.string.trade_export_date));
		cbSendMail.setText(getString(R.string.send_other) + "?");
		optionGroup.addView(optionYesterday);
		optionGroup.addView(optionDateSelector);
		optionGroup.addView(cbSendMail);
		alert.setView(optionGroup);
		optionYesterday.setChecked(true);
		alert.setPositiveButton(android.R.string.ok, new DateChoiceListener(this, cbSendMail, optionYesterday, optionDateSelector));
		alert.setNegativeButton(android.R.string.cancel, null);
		alert.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent uri)
	{
		gps_timer.logAsync("Конец съемки [" + Integer.toString(requestCode) + ", " + Integer.toString(resultCode) + "]", 0);
		// Request 1337 is the photo capture. The saved photoUri either opens the comment dialog or
		// is saved directly by PhotoSaveTask, depending on the comment preference.
		if (requestCode == 1337 && resultCode == RESULT_OK)
		{
			gps_timer.logAsync("Удачное фото", 0);
			if (prefs_trade.isPhotoComments(this))
				AppUtils.showPhotoComment(this, photoUri, null, null, 0);
			else
				new PhotoSaveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.getPhotoPath(photoUri, this));
		}
		else if (requestCode == 200 && resultCode == RESULT_OK)
		{
			// For video (request 200), the URI returned in the result replaces photoUri when
			// present; otherwise the previously stored URI is used.
			if (uri != null && uri.getData() != null)
				photoUri = uri.getData();
			File videoFile = AppUtils.getVideoFile(photoUri, this);
			if (videoFile != null)
			{
				gps_timer.logAsync("Удачное видео " + videoFile.getName(), 0);
				if (prefs_trade.isPhotoComments(this))
					AppUtils.showVideoComment(this, videoFile);
				else
					AppUtils.saveVideo(this, videoFile, getString(R.string.video));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_main);
		// Restored before anything else so a pending camera result can find its target.
		if (savedInstanceState != null) photoUri = savedInstanceState.getParcelable("photoUri");

		ImageView menuButton = (ImageView)findViewById(R.id.imageView_Log);
		if (home.menuV2)
			menuButton.setImageResource(R.drawable.menu_v2);
		menuButton.setOnClickListener(new HomeClickListener(this));

		View logo = findViewById(R.id.imageView_logoInfo);
		logo.setOnClickListener(new JournalClickListener(this));
		logo.setOnLongClickListener(new PrefsLongClickListener(this));
		
		if (home.tradeEnabled && home.serverIndex != 26 && home.serverIndex != 36)
		{
			View imageViewMt = findViewById(R.id.imageViewMt);
			imageViewMt.setVisibility(View.VISIBLE);
			imageViewMt.setOnClickListener(new JournalClickListener(this));
		}
		
		// gridView is assigned before buildMenu, which sets the adapter on it.
		gridView = (GridView) findViewById(R.id.gridViewTrade);
		buildMenu();
		gridItemClickListener = new MenuItemClickListener(this);
		gridView.setOnItemClickListener(gridItemClickListener);

		// A "photo" action goes straight to capture. Photo target 1 shows a toast and closes, and
		// a non-default camera interface hands off to the photo activity and closes. Otherwise the
		// built-in camera starts and its target URI is kept, and the rest of onCreate still runs.
		if ("photo".equals(getIntent().getAction()))
		{
			if (prefs_trade.getPhotoTarget(this) == 1)
			{
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.widget_disable_info), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				finish();
				return;
			}
			if (prefs_trade.getCameraInterface(this) != 0)
			{
				startActivity(new Intent(getApplicationContext(), photo.class));
				finish();
				return;
			}
			photoUri = AppUtils.takePhoto(this);
		}

		// A "lite" extra other than 0 skips ActivityHost and runs only CheckDinnerTask.
		if (getIntent().getIntExtra("lite", 0) == 0)
		{
			new ActivityHost(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new CheckDinnerTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		if (home.serverIndex == 26 || home.serverIndex == 36)
		{
			// On servers 26 and 36 a repeating broadcast to seller_timer fires 500 ms after
			// creation and then every 300000 ms (5 minutes). ELAPSED_REALTIME does not wake the
			// device. Because each creation builds the same PendingIntent, the new alarm replaces
			// the old one instead of adding another.
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(this, seller_timer.class), PendingIntent.FLAG_IMMUTABLE);
			((AlarmManager)getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500, 300000, pi);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_trade, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// An UPLOAD_NOW extra on a redelivered intent starts an interactive SOAP upload with no
		// photo items.
		if (intent.getBooleanExtra("UPLOAD_NOW", false))
		{
			new SoapUploadTask(seller_main.this, true, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the preferences id is handled here; any other id returns false so default handling
		// proceeds.
		switch(item.getItemId())
		{
			case R.string.menu_preferences:
				AppUtils.openActivity(this, prefs_trade.class);
				return true;
		}
		return false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override protected void onResume()
	{
		super.onResume();
		// Rebuilt on every resume so preference changes and route status show up without
		// recreating the activity.
		buildMenu();
		if (pendingPhotoCheck && (home.serverIndex == 26 || home.serverIndex == 36))
		{
			// Counts photo_log rows with a non-empty path. A nonzero count asks before syncing;
			// zero starts SOAP upload with false as its second argument, unlike the true used by
			// the menu actions.
			Integer photoCount = AppUtils.queryInt(AppUtils.tradeDbHelper, "SELECT COUNT(*) FROM photo_log WHERE LENGTH(pPath) > 0");
			if (photoCount != null && photoCount > 0)
			{
				String photoCountString = Integer.toString(photoCount);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(getString(R.string.trade_data_exchange_photo_desc));
				alertDialog.setIcon(R.drawable.mail_send);
				if (photoCountString != null)
					alertDialog.setMessage(getString(R.string.trade_data_exchange_photo_desc) + " (" + photoCountString + " " + getString(R.string.photo).toLowerCase() + ") ?");
				else
					alertDialog.setMessage(getString(R.string.trade_data_exchange_photo_desc) + "?");
				alertDialog.setPositiveButton(android.R.string.ok, new SyncConfirmListener(this));
				alertDialog.setNegativeButton(android.R.string.no, new ConfirmClickListener(this));
				alertDialog.show();
			}
			else
				new SoapUploadTask(this, false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// Runs only inside the pending-photo branch, sending command 9 to etap_2_service when
			// autoreport is enabled.
			if (prefs_trade.isAutoreportServer(this))
			{
				Intent serviceIntent = new Intent(this, etap_2_service.class);
				serviceIntent.putExtra("command", 9);
				startService(serviceIntent);
			}
		}		
		else if (needsSync && home.serverIndex == 26)
		{
			AppUtils.startSync(this);
			needsSync = false;
		}
		// Cleared on every resume, so the photo prompt shows at most once per setting of the flag.
		pendingPhotoCheck = false;
		
		// A server update interval above 0 restarts timed sync on every resume.
		if (prefs.getServerUpdateInterval(this) > 0)
			AppUtils.startTimedSync(this);
	}
}
