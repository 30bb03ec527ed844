/*
 * Shows a report screen whose title is the string resource id passed as the reportId extra. A
 * first start opens a non-cancelable dialog with two DatePickers that are handed to the confirm
 * listener. onSaveInstanceState writes reportId and both dates on every save, even null ones. A
 * restored bundle reruns the task only when both dates are non-null, so a recreation before any
 * period exists opens the dialog again.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Date;

/**
 * Asks for a report period, then runs ReportTask. After recreation with a chosen period it skips the dialog and reruns
 * the task with the saved values.
 */
public class ReportActivity extends Activity{

	/**
	 * A string resource id, used as the title; it is the fallback when the intent has no reportId
	 * extra.
	 */
	int reportId = StringIds2.report_default;
	
	Date fromDate;
	Date toDate;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(LayoutRes.report);
    	
    	this.findViewById(ViewIds.button_back).setOnClickListener(new FinishClickListener(this));
    	
    	TextView titleTextView = (TextView) findViewById(ViewIds.title_text);
    	RelativeLayout headerLayout = (RelativeLayout) findViewById(ViewIds.header_layout);
    	headerLayout.setVisibility(View.VISIBLE);
    	
    	Intent intent = getIntent();
    	if(intent != null){
    		reportId = intent.getIntExtra("reportId", StringIds2.report_default);
    	}
    	// getString throws if reportId is not a valid string resource id.
    	titleTextView.setText(getString(reportId));
    	
    	//отображаем, либо работаем
    	if(savedInstanceState!=null && savedInstanceState.keySet()!=null
    			&& savedInstanceState.getSerializable("fromDateTime")!=null && savedInstanceState.getSerializable("toDateTime")!=null){
    		// The saved reportIntentId overrides the value from the intent.
    		if(savedInstanceState.keySet().contains("reportIntentId")) reportId = savedInstanceState.getInt("reportIntentId");
        	if(savedInstanceState.keySet().contains("fromDateTime")) fromDate = (Date)savedInstanceState.getSerializable("fromDateTime");
        	if(savedInstanceState.keySet().contains("toDateTime")) toDate = (Date)savedInstanceState.getSerializable("toDateTime");
        	(new ReportTask(this, reportId)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromDate, toDate);
    	}
    	else{
    		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    		dialogBuilder.setTitle(getString(StringIds2.select_period));
    		dialogBuilder.setIcon(android.R.drawable.ic_menu_month);
    		
    		LinearLayout layout=new LinearLayout(this);
    		layout.setOrientation(LinearLayout.VERTICAL);
    		layout.setPadding(5, 5, 5, 5);
    		
    		TextView text1=new TextView(this);
    		text1.setTypeface(null, Typeface.BOLD); 
    		text1.setText(getString(StringIds2.date_from));
    		layout.addView(text1);
    		final DatePicker datePicker1=new DatePicker(this); 
    		layout.addView(datePicker1);
    		
    		TextView text2=new TextView(this);
    		text2.setTypeface(null, Typeface.BOLD); 
    		text2.setText(getString(StringIds2.date_to));
    		layout.addView(text2);
    		final DatePicker datePicker2=new DatePicker(this); 
    		layout.addView(datePicker2);
    		
    		// The ScrollView lets both pickers be reached when they do not fit the dialog's
    		// height.
    		ScrollView scrollView = new ScrollView(this);
    		scrollView.addView(layout);
    		dialogBuilder.setView(scrollView);
    		
    		dialogBuilder.setPositiveButton(android.R.string.yes, new ConfirmDatesClickListener(this, datePicker1, datePicker2));
    		dialogBuilder.setNegativeButton(android.R.string.no, new CancelAndFinishClickListener(this));
    		// The dialog cannot be dismissed with back or an outside touch, only with one of its
    		// two buttons.
    		dialogBuilder.setCancelable(false);
    		dialogBuilder.show();
    	}
    	
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt("reportIntentId", reportId);
    	// Null dates are stored too; the restore check in onCreate then falls through to the
    	// dialog.
    	outState.putSerializable("fromDateTime", fromDate);
    	outState.putSerializable("toDateTime", toDate);
    }
}
