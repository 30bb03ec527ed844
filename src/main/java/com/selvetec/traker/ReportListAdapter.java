/*
 * Supplies the report grid with one TextView per cell. Cells come from a flat list in row order,
 * and the first row is the header. items starts as the full list, and ReportListFilter replaces it
 * with the list minus skipped columns. getItem returns null and getItemId 0, so click handling
 * reads activity.reportRows directly.
 */
package com.selvetec.traker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

final class ReportListAdapter extends BaseAdapter implements Filterable {
    
	final etap_2_report activity;
	
	private Context context;
    /**
     * Package-visible so ReportListFilter.publishResults can swap in the filtered list.
     */
    List items;
 
    public ReportListAdapter(final etap_2_report act, final Context c, final List itemsList) {
    	this.activity = act;
    	this.context = c;
    	this.items = itemsList;
    } // ReportListAdapter()
 
    @Override
    public final int getCount() {
        return this.items.size();
    }
 
    @Override
    public final Object getItem(int position) {
        return null;
    }
 
    @Override
    public final long getItemId(int position) {
        return 0;
    }
  
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

    	TextView textView;
    	
        // Layout size and padding are set only on new views; recycled views keep what they had.
        if(convertView == null) {
            textView = new TextView(this.context);
            
            // Report type 1 with any control server setting other than 2, 4, 5, 6 or 22 gets cells
            // that wrap their content; all other cases use a fixed 50 dp height.
            if(etap_2_report.reportType == 1 && prefs.getControlServers(context) != 2 
            		&& prefs.getControlServers(context) != 4 && prefs.getControlServers(context) != 5 
            		&& prefs.getControlServers(context) != 6 && prefs.getControlServers(context) != 22) {
            	
            	textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            
            } // if
            else {
            	int pixelHeight = etap_2_report.dpToPx(50, context);
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pixelHeight));                    
            } // else
            
            final int padding = etap_2_report.dpToPx(1, context); 
            textView.setPadding(padding, padding, padding, padding);
        } // if
        else
            textView = (TextView)convertView;
    	
    	// header cells are bold
    	if(position < (this.activity.columnCount - this.activity.skippedColumns.size()))
    		textView.setTypeface(null, Typeface.BOLD);
    	else
    		textView.setTypeface(null, Typeface.NORMAL);
    	
    	textView.setGravity(Gravity.CENTER); // center text in each cell
    	
    	// Type 99 rows are parsed as HTML and read from activity.reportRows at the same position,
    	// not from items.
    	if(etap_2_report.reportType != 99) 
    		textView.setText((CharSequence) items.get(position));    				                         
		else
			textView.setText(Html.fromHtml((String) activity.reportRows.get(position)), TextView.BufferType.SPANNABLE);
    	
    	// Text is set to black on every bind, whatever the theme's text color.
    	textView.setTextColor(Color.BLACK);        	
    	
        return textView;
    }
    
    @Override
    public final Filter getFilter() {
    
    	// A new filter is built on each call, so no filter state is kept between calls.
    	return new ReportListFilter(this);
     	
    } // getFilter
    
} // class ReportListAdapter
