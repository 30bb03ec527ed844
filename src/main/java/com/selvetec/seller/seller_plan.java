/*
 * Shows the trading points planned for one day and builds the dialogs used to act on those
 * entries. onCreate reads the day from the curDate intent extra into date. loadDayPlan then marks
 * entries visited that day, queries the plan joined with clients_tt and binds the result to the
 * list through PlanCursorAdapter. The static methods build dialogs for picking another day,
 * choosing an action for an entry, showing a point's details and picking a meeting date, and each
 * dialog hands the user's choice to a listener class. The query text and the action list vary with
 * home.serverIndex.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.home;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class seller_plan extends Activity {

	private View compassButton = null;
	private TextView dateLabel = null;
	private ListView planList = null;
	private ImageView daySelectorView = null;	
	/**
	 * Holds the plan day as yyyy-MM-dd. loadDayPlan splits it on '-' and compares it with
	 * strftime('%Y-%m-%d') output and with plan_log.pTime, so any other format either fails or
	 * matches nothing.
	 */
	public String date;

	/**
	 * Builds a date dialog for point ttCode. The heading joins the transfer_meet text, forTTName
	 * and ttCode's own name in parentheses. The picker starts one day after the device's current
	 * date, and Yes passes the picker, todayDate, context and ttCode to DatePickerConfirmListener.
	 */
	public static void showMeetDateDialog(Context context, String ttCode, String forTTName, String todayDate) {
		AlertDialog.Builder dateDialog = new AlertDialog.Builder(context);
		dateDialog.setTitle(context.getString(R.string.trade_export_date));
		dateDialog.setIcon(R.drawable.user_manage);

		// The escaped code is matched exactly. A missing point
		// gives an empty name.
		String toTTName = AppUtils.queryString(AppUtils.tradeDbHelper, "SELECT name FROM clients_tt WHERE cod = " + DatabaseUtils.sqlEscapeString(ttCode) + " LIMIT 1");
		if (toTTName == null) {
			toTTName = "";
		}
		
		LinearLayout dateLayout = new LinearLayout(context);
		dateLayout.setOrientation(LinearLayout.VERTICAL);
		dateLayout.setPadding(5, 5, 5, 5);

		TextView topLabel = new TextView(context);
		topLabel.setTypeface(null, Typeface.BOLD);
		topLabel.setPadding(5, 0, 5, 5);
		topLabel.setText(context.getString(R.string.transfer_meet) + " " + forTTName + " (" + toTTName + ")");
		dateLayout.addView(topLabel);

		// Get today date
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, +1); // добавить 1 день

		DatePicker datePicker = new DatePicker(context);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		dateLayout.addView(datePicker);

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(dateLayout);

		dateDialog.setView(scrollView);

		dateDialog.setPositiveButton(android.R.string.yes, new DatePickerConfirmListener(datePicker, todayDate, context,  ttCode));
		dateDialog.setNegativeButton(android.R.string.no, new AlertCancelListener());
		dateDialog.show();
	}

	/**
	 * Builds a read-only details dialog for one point. Every value is inserted through
	 * Html.fromHtml, so markup inside a value is rendered rather than shown as text. Optional rows
	 * appear only when their values qualify, and the only button is No, wired to
	 * DialogCancelListener.
	 */
	public static void showTradeInfoDialog(Context context, String cod, String name, String tradeNetInfo, String address, Double longitude,
			Double latitude, Double radius, String comment, final String needToVisitInfo, String timeInfo, String taskInfo) {
		AlertDialog.Builder tradeDialog = new AlertDialog.Builder(context);
		tradeDialog.setTitle(context.getString(R.string.tt));
		tradeDialog.setIcon(R.drawable.message);

		// Layout
		LinearLayout tradeLayout = new LinearLayout(context);
		tradeLayout.setOrientation(LinearLayout.VERTICAL);
		tradeLayout.setPadding(5, 5, 5, 5);

		// A 1-pixel green line placed after the task row, between the fixed fields and the
		// optional comment, coordinates and radius.
		final View separator = new View(context);
		separator.setBackgroundColor(Color.GREEN);
		separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));

		TextView topLabel = new TextView(context);
		topLabel.setTypeface(null, Typeface.BOLD);
		topLabel.setText(context.getString(R.string.trade_need_to_visit) + ": " + needToVisitInfo);
		tradeLayout.addView(topLabel);

		TextView tradeTimeLabel = new TextView(context);
		tradeTimeLabel.setText(Html.fromHtml("<b>" + context.getString(R.string.layout_main_time) + "</b>: " + timeInfo));
		tradeLayout.addView(tradeTimeLabel);
		
		TextView tradeCodeLabel = new TextView(context);
		tradeCodeLabel.setText(Html.fromHtml("<b>" + context.getString(R.string.tt_code) + "</b>: " + cod));
		tradeLayout.addView(tradeCodeLabel);

		TextView tradeNameLabel = new TextView(context);
		tradeNameLabel.setText(Html.fromHtml("<b>" + context.getString(R.string.trade_edit_name) + "</b>: " + name));
		tradeLayout.addView(tradeNameLabel);

		TextView tradeNetLabel = new TextView(context);
		tradeNetLabel.setText(Html.fromHtml("<b>" + context.getString(R.string.trade_net) + "</b>: " + tradeNetInfo));
		tradeLayout.addView(tradeNetLabel);

		TextView addressLabel = new TextView(context);
		addressLabel.setText(Html.fromHtml("<b>" + context.getString(R.string.address) + "</b>: " + address));
		tradeLayout.addView(addressLabel);

		if (taskInfo != null) {
			TextView taskLabel = new TextView(context);
			// Mask 15 is Linkify.ALL, so web addresses, e-mail addresses, phone numbers and map
			// addresses in the text become links.
			taskLabel.setAutoLinkMask(15);
			taskLabel.setText(Html.fromHtml("<b>" + context.getString(R.string.task) + "</b>: " + taskInfo));
			tradeLayout.addView(taskLabel);
		}

		tradeLayout.addView(separator);

		if ((comment != null) && (comment.length() > 0)) {
			TextView commentLabel = new TextView(context);
			commentLabel.setAutoLinkMask(15);
			commentLabel.setText(Html.fromHtml("<b>" + context.getString(R.string.comment) + "</b>: " + comment));
			tradeLayout.addView(commentLabel);
		}

		// Both coordinates must be positive, so a point stored with 0, the value used for missing
		// coordinates, or with any negative coordinate shows no GPS row. "#.0000" keeps four
		// decimals, e.g. 37.61753 gives 37.6175.
		if ((latitude != null) && (longitude != null) && (latitude > 0) && (longitude > 0)) {
			final DecimalFormat decFormat = new DecimalFormat("#.0000");
			TextView gpsCoordLabel = new TextView(context);
			gpsCoordLabel.setText(Html.fromHtml("<b>" + context.getString(R.string.info_clear_log_gps) + "</b>: " + decFormat.format(longitude)
					+ " / " + decFormat.format(latitude)));
			tradeLayout.addView(gpsCoordLabel);
		}

		// intValue truncates, so a radius of 150.7 is shown as 150.
		if ((radius != null) && (radius > 0)) {
			TextView radiusLabel = new TextView(context);
			radiusLabel.setText(Html.fromHtml("<b>" + context.getString(R.string.radius) + "</b>: " + radius.intValue() + " ("
					+ context.getString(R.string.radius_trade_search_units) + ")"));
			tradeLayout.addView(radiusLabel);
		}

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(tradeLayout);

		tradeDialog.setView(scrollView);
		tradeDialog.setNegativeButton(android.R.string.no, new DialogCancelListener());
		tradeDialog.show();
	}

	// Lets the user pick another day of the plan
	static void showDaySelectDialog(seller_plan activity) {
		AlertDialog.Builder dayDialog = new AlertDialog.Builder(activity);
		dayDialog.setTitle(activity.getString(R.string.trade_export_date));
		dayDialog.setIcon(android.R.drawable.ic_menu_month);

		// The picker starts at the device's current day, not at the plan day held in date; OK
		// hands the picker to PlanDateListener.
		Calendar calendar = Calendar.getInstance();
		DatePicker datePicker = new DatePicker(activity);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

		dayDialog.setView(datePicker);
		dayDialog.setPositiveButton(android.R.string.ok, new PlanDateListener(activity, datePicker));
		dayDialog.setNegativeButton(android.R.string.cancel, null);
		dayDialog.show();
	}

	// Offers the actions available for a plan entry
	static void showActionSelectDialog(seller_plan activity, int planId, int status, String ttCode, String planDate) {
		AlertDialog.Builder actionDialog = new AlertDialog.Builder(activity);
		actionDialog.setTitle(activity.getString(R.string.dialog_select));
		actionDialog.setIcon(R.drawable.message);

		RadioGroup actionGroup = new RadioGroup(activity);
		RadioButton mapButton = new RadioButton(activity);
		RadioButton mapRouteButton = new RadioButton(activity);
		RadioButton workButton = new RadioButton(activity);
		RadioButton howToReachButton = new RadioButton(activity);
		RadioButton infoButton = new RadioButton(activity);
		RadioButton transferButton = new RadioButton(activity);
		RadioButton deliveryButton = new RadioButton(activity);

		mapButton.setText(activity.getString(R.string.dialog_map));
		// Only the first character of the dialog_route_other text is lowercased before it goes in
		// parentheses, so a text "Route" gives "(route)".
		String routeOther = activity.getString(R.string.dialog_route_other);
		mapRouteButton.setText(activity.getString(R.string.dialog_map) + " (" + Character.toLowerCase(routeOther.charAt(0))
				+ activity.getString(R.string.dialog_route_other).substring(1) + ")");
		workButton.setText(activity.getString(R.string.trade_work_with_tt));
		if (home.serverIndex == 26) {
			workButton.setText(activity.getString(R.string.trade_work_with_tt) + " (" + activity.getString(R.string.client) + ")");
		}
		howToReachButton.setText(activity.getString(R.string.how_to_reach));
		infoButton.setText(activity.getString(R.string.additional_information));
		transferButton.setText(activity.getString(R.string.transfer_meet));
		deliveryButton.setText(activity.getString(R.string.delivery_confirmed));

		// The order of addView sets the on-screen order. howToReach appears only when
		// AppUtils.getLastLocation() returns a value; buttons left out are still passed to
		// PlanActionListener.
		actionGroup.addView(infoButton);
		actionGroup.addView(mapButton);
		actionGroup.addView(mapRouteButton);
		if (AppUtils.getLastLocation() != null) {
			actionGroup.addView(howToReachButton);
		}
		actionGroup.addView(workButton);
		// The serverIndex 26 query in loadDayPlan yields pStatus 3 and 4 by adding 3 when the
		// point's comment matches, so 0 becomes 3 and 1 becomes 4.
		if ((status == 3) || (status == 4)) {
			actionGroup.addView(transferButton);
		}
		if (status == 4) {
			actionGroup.addView(deliveryButton);
		}

		actionDialog.setView(actionGroup);
		actionDialog.setPositiveButton(android.R.string.ok, new PlanActionListener(activity, mapButton, mapRouteButton, howToReachButton, ttCode,
				workButton, infoButton, planId, planDate, transferButton, deliveryButton));
		actionDialog.setNegativeButton(android.R.string.cancel, null);
		actionDialog.show();
	}

	/**
	 * Refreshes the screen for date in three steps: mark entries done, query the plan, then bind
	 * it or report an empty day. It uses compassButton, dateLabel and planList, so onCreate must
	 * bind them before calling it.
	 */
	public final void loadDayPlan() {
		
		// Reverses yyyy-MM-dd into dd.MM.yyyy for the label.
		String planDate = date.split("-")[2] + "." + date.split("-")[1] + "." + date.split("-")[0];
		dateLabel.setText(getString(R.string.trade_need_to_visit) + " " + planDate);
		
		// group_concat returns one comma-separated string of the distinct point codes logged that
		// day, or null when there are none.
		String doneScanned = AppUtils.queryString(AppUtils.tradeDbHelper,
				"SELECT group_concat(DISTINCT cod_clients_tt) FROM trade_log WHERE cod_clients_tt IS NOT NULL AND strftime('%Y-%m-%d',sTime)="
				+ DatabaseUtils.sqlEscapeString(date) + ";");
		if (doneScanned == null) doneScanned = "";
		
		String doneByRoute = AppUtils.queryString(AppUtils.tradeDbHelper,
				"SELECT group_concat(DISTINCT cod_clients_tt) FROM cost_route_points WHERE cod_clients_tt IS NOT NULL AND strftime('%Y-%m-%d',pTime)="
				+ DatabaseUtils.sqlEscapeString(date) + ";");
		// Route codes are appended after a comma, e.g. "A1,B2" and "C3" give "A1,B2,C3". A code
		// that appears in both lists does no harm in the IN list below.
		if ((doneByRoute!=null) && (doneByRoute.length()>0)) {
			if (doneScanned.length()>0) {
				doneScanned=doneScanned+","; 
			}
			doneScanned = doneScanned + doneByRoute; 
		}		
		
		if (doneScanned.length()>0) {
			StringBuilder tOk = new StringBuilder();
			// Limit -1 keeps empty pieces instead of dropping trailing ones. Each code is escaped
			// with sqlEscapeString, giving e.g. 'A1','B2','C3'.
			for (String doneCode : doneScanned.split(",", -1)) {
				if (tOk.length() > 0) {
					tOk.append(',');
				}
				tOk.append(DatabaseUtils.sqlEscapeString(doneCode));
			}
			// Only entries still at status 0 for this day move to 1; rows with any other status
			// are left as they are.
			final String sql = "UPDATE plan_log SET pStatus=1 WHERE pStatus=0 AND cod_clients_tt IN (" + tOk + ") AND pTime=?;";
			AppUtils.tradeDbHelper.getWritableDatabase().execSQL(sql, new Object[] { date });
		}
		
		// The LEFT JOIN acts as an inner join, because WHERE clients_tt.fid>0 fails for rows with
		// no matching point. tradenet shows the name with the trade net code in parentheses when
		// the two differ, otherwise whichever is not null. task appends a newline and "HH:MM -
		// HH:MM" in local time, or just the address when either time is null.
		String dayPlanSQL = "SELECT plan_log.fid as _id,"
				+ " CASE WHEN clients_tt.name<>clients_tt.tradenet_cod THEN clients_tt.name||' ('||clients_tt.tradenet_cod||')' ELSE IFNULL(clients_tt.name,clients_tt.tradenet_cod) END AS tradenet,"
				+ " clients_tt.adress_full||IFNULL('\n'||strftime('%H:%M',plan_log.pFromTime,'localtime')||' - '||strftime('%H:%M',plan_log.pToTime,'localtime'),'') AS task,"
				+ " plan_log.pStatus AS pStatus, plan_log.cod_clients_tt AS cod_clients_tt, IFNULL(plan_log.info,'') AS info, IFNULL(plan_log.route,'') AS route,"
				+ " IFNULL(clients_tt.longitude,0) AS longitude, IFNULL(clients_tt.latitude,0) AS latitude"
				+ " FROM plan_log LEFT JOIN clients_tt ON clients_tt.cod = plan_log.cod_clients_tt"
				+ " WHERE clients_tt.fid>0 AND plan_log.pTime=? ORDER BY plan_log.info,plan_log.pFromTime,clients_tt.name";
		if (home.serverIndex == 26) {
			// SQLite's LIKE(X,Y) tests Y LIKE X. A code starting with the seven-character prefix
			// shows the name plus the code from its eighth character on. pStatus is raised by 3
			// when the comment matches either pattern, and entries sort by start time only.
			dayPlanSQL = "SELECT plan_log.fid as _id,"
					+ " CASE WHEN LIKE('$LoanWF%',clients_tt.cod)>0 THEN clients_tt.name||' '||SUBSTR(clients_tt.cod,8) ELSE IFNULL(clients_tt.name,clients_tt.tradenet_cod) END AS tradenet,"
					+ " clients_tt.adress_full||IFNULL('\n'||strftime('%H:%M',plan_log.pFromTime,'localtime')||' - '||strftime('%H:%M',plan_log.pToTime,'localtime'),'') AS task,"
					+ " CASE WHEN LIKE('%MPPIL%',clients_tt.comment)>0 OR LIKE('%DeliveryWF%',clients_tt.comment)>0 THEN (plan_log.pStatus+3) ELSE plan_log.pStatus END AS pStatus,"
					+ " plan_log.cod_clients_tt AS cod_clients_tt, IFNULL(plan_log.info,'') AS info, IFNULL(plan_log.route,'') AS route,"
					+ " IFNULL(clients_tt.longitude,0) AS longitude, IFNULL(clients_tt.latitude,0) AS latitude"
					+ " FROM plan_log LEFT JOIN clients_tt ON clients_tt.cod = plan_log.cod_clients_tt"
					+ " WHERE clients_tt.fid>0 AND plan_log.pTime=? ORDER BY plan_log.pFromTime,clients_tt.name";
		} else if (home.serverIndex == 36) {
			// Times are shifted by the Kiev offset minus the device's raw offset, in seconds,
			// before 'localtime' is applied. With Kiev at +2 h plus 1 h daylight saving and a
			// device raw offset of +2 h, the shift is (10800000 - 7200000) / 1000 = 3600 seconds.
			// Daylight saving is taken for the current moment, not the plan day, and the device's
			// own daylight saving is not subtracted.
			final TimeZone kievTz = TimeZone.getTimeZone("Europe/Kiev");
			long kievOffset = kievTz.getRawOffset() + (kievTz.inDaylightTime(new Date(System.currentTimeMillis())) ? kievTz.getDSTSavings():0);
			long devOffset = TimeZone.getDefault().getRawOffset();
			dayPlanSQL = "SELECT plan_log.fid as _id,"
					+ " CASE WHEN LIKE('$LoanWF%',clients_tt.cod)>0 THEN clients_tt.name||' '||SUBSTR(clients_tt.cod,8) ELSE IFNULL(clients_tt.name,clients_tt.tradenet_cod) END AS tradenet,"
					+ " clients_tt.adress_full||IFNULL('\n'||strftime('%H:%M',datetime(plan_log.pFromTime,'"+(kievOffset-devOffset)/1000 +" seconds'),'localtime')||' - '||strftime('%H:%M',datetime(plan_log.pToTime,'"+(kievOffset-devOffset)/1000 +" seconds'),'localtime'),'') AS task,"
					+ " plan_log.pStatus AS pStatus," 
					+ " plan_log.cod_clients_tt AS cod_clients_tt, IFNULL(plan_log.info,'') AS info, IFNULL(plan_log.route,'') AS route,"
					+ " IFNULL(clients_tt.longitude,0) AS longitude, IFNULL(clients_tt.latitude,0) AS latitude"
					+ " FROM plan_log LEFT JOIN clients_tt ON clients_tt.cod = plan_log.cod_clients_tt"
					+ " WHERE clients_tt.fid>0 AND plan_log.pTime=? ORDER BY plan_log.pFromTime,clients_tt.name";
		}
		
		// The day is bound as a parameter and must equal plan_log.pTime exactly.
		Cursor planCursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(dayPlanSQL, new String[] { date });
		if ((planCursor != null) && (planCursor.getCount() > 0)) {
			// The cursor must sit on the first row before that row's route and coordinates are
			// read below. startManagingCursor ties the cursor's lifecycle to this activity.
			planCursor.moveToFirst();
			startManagingCursor(planCursor);

			// The four columns map, in order, to each row's name, text, image and info views.
			String[] tradeTableColumnNames = new String[] { "tradenet", "task", "pStatus", "info" };
			PlanCursorAdapter planAdapter = new PlanCursorAdapter(this, this, planCursor, tradeTableColumnNames, new int[] {
					R.id.contactEntryName, R.id.contactEntryText, R.id.imageView1, R.id.contactEntryInfo });
			planList.setAdapter(planAdapter);
			planList.setOnItemClickListener(new PlanItemClickListener(this, planDate));
						
			// The compass button uses the first row's route and coordinates, and it is shown only
			// when that route is non-empty.
			double longitude = planCursor.getDouble(planCursor.getColumnIndex("longitude"));
			double latitude = planCursor.getDouble(planCursor.getColumnIndex("latitude"));
			String route = planCursor.getString(planCursor.getColumnIndex("route"));
			if ((route != null) && (route.length() > 0)) {
				compassButton.setVisibility(View.VISIBLE);
				compassButton.setOnClickListener(new RouteMapClickListener(this, latitude, longitude, route));
			} else {
				compassButton.setOnClickListener(null);
				compassButton.setVisibility(View.GONE);
			}

		} else {
			// An empty cursor is closed here because it is not managed. The list is cleared and a
			// centered toast is shown, with its offsets half the defaults.
			if (planCursor != null) {
				planCursor.close();
			}
			planList.setAdapter(null);
			Toast longToast = Toast.makeText(this, getString(R.string.trade_no_tasks_at) + " " + planDate, Toast.LENGTH_LONG);
			longToast.setGravity(Gravity.CENTER, longToast.getXOffset() / 2, longToast.getYOffset() / 2);
			longToast.show();
			compassButton.setOnClickListener(null);
			compassButton.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_plan);
		compassButton = findViewById(R.id.imageCompass);
		dateLabel = (TextView) findViewById(R.id.plan_date);
		planList = (ListView) findViewById(R.id.planListExt);
		// The curDate extra must be present in yyyy-MM-dd form, because loadDayPlan splits it at
		// once.
		date = getIntent().getStringExtra("curDate");
		loadDayPlan();		
		daySelectorView = (ImageView) findViewById(R.id.imageView_daySelector);
		daySelectorView.setOnClickListener(new PlanClickListener(this));
		findViewById(R.id.imageGoogle).setOnClickListener(new RouteClickListener(this));
	}

}
