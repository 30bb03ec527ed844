/*
 * Shows the visit plan for the day held in selectedDate and marks as done the plan entries whose
 * trade points were visited that day. loadPlan first reads the distinct client codes logged in
 * trade_log for that day and sets pStatus=1 on the matching plan_log rows. It then lists that
 * day's plan rows with their client's network and address, or shows a toast when there are none.
 * showDateDialog and showTaskActions build the date and per-task dialogs and hand the user's
 * choice to listener classes.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetec.traker.R;
import com.selvetec.traker.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class seller_tasks extends Activity {

	/**
	 * Static, so the chosen day is shared by every instance; the expected format is "YYYY-MM-DD",
	 * and it starts empty.
	 */
	public static String selectedDate = "";
	private ImageView daySelector = null;
	private TextView planDate = null;
	private ListView planList = null;
	
	final void loadPlan()
	{
		// Only a value with three dash-separated parts is shown, reordered as "DD.MM.YYYY";
		// otherwise the raw value is used in the toast and the header text is left unchanged.
		String[] tmp = selectedDate.split("-");
		String _selectedDate = selectedDate;
		if (tmp.length == 3) 
			{
			_selectedDate = tmp[2]+"."+tmp[1]+"."+tmp[0]; 
			planDate.setText(getString(R.string.trade_need_to_visit) + " " + _selectedDate);
			}
		
		// points visited on the selected day are marked as done in the plan
		String codes = "";
		List<Object> codeArgs = new ArrayList<Object>();
		// strftime reduces each log timestamp to its day, so it can be compared with selectedDate.
		Cursor cc = AppUtils.tradeDbHelper.getReadableDatabase()
				.rawQuery("SELECT DISTINCT cod_clients_tt FROM trade_log WHERE " +
						"strftime('%Y-%m-%d',sTime)=?;", new String[] {selectedDate});
		if (cc != null && cc.getCount()>0)
			{
			cc.moveToFirst();
			for (int i = 0; i<cc.getCount();i++)
				{
				if (!cc.isNull(0)) {
					if (codes.length()>0) codes+=",";
					codes+="?";
					codeArgs.add(cc.getString(0));}
				cc.moveToNext();
				}
			}
		if (cc != null) cc.close();

		if (codes.length()>0)
			{
			// The date is appended after the codes because the UPDATE's placeholders list the
			// codes first and pTime last.
			codeArgs.add(selectedDate);
			AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE plan_log SET pStatus=1 " +
					"WHERE cod_clients_tt IN ("+codes+") AND pTime=?;", codeArgs.toArray());
			}

		// The join is a LEFT JOIN, but "clients_tt.fid>0" drops plan rows with no matching client,
		// since their fid is null.
		Cursor c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(
				"SELECT plan_log.fid as _id, " +
				"clients_tt.tradenet_cod AS tradenet, " +
				"clients_tt.adress_full AS task, " +
				"plan_log.pStatus AS pStatus, " +
				"plan_log.cod_clients_tt AS cod_clients_tt " +
				"FROM plan_log LEFT JOIN clients_tt " +
				"ON clients_tt.cod = plan_log.cod_clients_tt " +
				"WHERE clients_tt.fid>0 AND plan_log.pTime=?;", new String[] {selectedDate});
		if (c != null && c.getCount()>0)
			{
			c.moveToFirst();
			// The activity then manages the cursor's lifecycle, so it is not closed here.
			startManagingCursor(c);
			String[] fromTasks = new String[]{"tradenet","task","pStatus"};
			StarCursorAdapter tasks = new StarCursorAdapter(this, this, c, fromTasks,
					new int[] {R.id.contactEntryName, R.id.contactEntryText, R.id.imageView1});	
			planList.setAdapter(tasks);
			planList.setOnItemClickListener(new TaskItemClickListener(this));
			}
		else
			{
			// The adapter is cleared so the list does not keep the previous day's rows.
			if (c != null) c.close();
			planList.setAdapter(null);
			Toast toast = Toast.makeText(this, getString(R.string.trade_no_tasks_at)+" "+_selectedDate, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
            toast.show();
			}
	}

	static void showDateDialog(seller_tasks activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.trade_export_date));
		builder.setIcon(android.R.drawable.ic_menu_month);
		Calendar now = Calendar.getInstance();
		DatePicker picker = new DatePicker(activity);
		// The picker starts on today's date, and the OK listener receives the picker to read the
		// chosen day.
		picker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
		builder.setView(picker);
		builder.setPositiveButton(android.R.string.ok, new DatePickerListener(activity, picker));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	static void showTaskActions(seller_tasks activity, String code)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.dialog_select));
		builder.setIcon(R.drawable.message);
		RadioGroup group = new RadioGroup(activity);
		RadioButton mapButton = new RadioButton(activity);
		RadioButton workButton = new RadioButton(activity);
		RadioButton routeButton = new RadioButton(activity);
		mapButton.setText(activity.getString(R.string.dialog_map));
		workButton.setText(R.string.trade_work_with_tt);
		routeButton.setText(activity.getString(R.string.how_to_reach));
		// a route can only be built when the current position is known
		if (AppUtils.getLastLocation() == null) routeButton.setEnabled(false);
		// The buttons are added in the order map, route, work; the listener gets all three plus
		// the trade point code to tell which was checked.
		group.addView(mapButton);
		group.addView(routeButton);
		group.addView(workButton);
		builder.setView(group);
		builder.setPositiveButton(android.R.string.ok, new VisitDialogListener(activity, mapButton, routeButton, code, workButton));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_tasks);
	    // Both views must be found before loadPlan, which writes to them.
	    planDate = (TextView) findViewById(R.id.plan_date);
	    planList = (ListView) findViewById(R.id.planListExt);
		
	    loadPlan();
		
	    daySelector = (ImageView) findViewById(R.id.imageView_daySelector);
	    daySelector.setOnClickListener(new TasksRefreshClickListener(this));

	    findViewById(R.id.imageAddMessage).setOnClickListener(new OpenLogClickListener(this));
	}

}
