/*
 * Background loader that builds the item table for one task. doInBackground queries
 * DOCUMENT_TASK_INFO with its type, answer and contact-person joins, then builds a header row and
 * one TableRow per result, each with a number-and-checkbox cell, row listeners and its own height,
 * and keeps them in fields. onPostExecute swaps the header into taskTable and the body into
 * contentScroll, shows or hides the select and photo images from the task's IsPost and A09 values,
 * and dismisses the spinner dialog that onPreExecute showed. When taskGuid is null, both fields
 * stay null and the old views are not replaced.
 */
package com.welmedor.main;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welmedor.prefs.PrefsTrade;

final class TaskTableLoader extends AsyncTask<Object, Void, String> 
{
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute; it is not cancelable, so the user
	 * waits for the load to end.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Built in doInBackground and attached in onPostExecute; null means there is nothing to
	 * attach.
	 */
	private TableRow headerRow = null;
	private TableLayout bodyTable = null;
	
	/**
	 * Activity whose state the loader and its row listeners read and fill: taskGuid, checkBoxIds,
	 * items, selectButton and the target views.
	 */
	final TaskSecondaryActivity activity;
	
	TaskTableLoader(TaskSecondaryActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
    protected final String doInBackground(Object... arg0) 
	{
		float scale = activity.getResources().getDisplayMetrics().density;
		// Pixels per dp; at density 2, the 3 dp cell padding becomes round(6) = 6 px.
		int padding_in_dp = Math.round(3*scale);

		if(activity.taskGuid != null)
		{
			String[] colHeadText = new String[] {"№","Вид задачи","Результат","Обязательная"};
			// Column widths in dp, one per header text; they add up to 348 dp, which the width
			// check below uses.
			Integer[] colHead = new Integer[] {28,125,120,75};

			// Result columns in order: 0 GUID, 1 type name, 2 answer name or raw A04, 3 PRIORITY,
			// 4 COMMENT, then type A01, type A02, VALUE and PERSON. Columns 1 to 3 are displayed
			// and the last five are read by position, so the SELECT order must not change. Rows
			// whose type has no name are dropped.
			String sqlQuery = "SELECT X1.GUID, X2.Name, ifnull(X3.Name,X1.A04) AS A04, CASE X1.A03 WHEN " + "0" +" THEN " +
	        		  "'Нет'" +" WHEN " + "1" + " THEN " + "'Да'" + " ELSE '?' END AS PRIORITY, X1.A02 AS COMMENT" +
	        		  ", X2.A01, X2.A02, X1.A04 AS VALUE, ifnull(X4.Name,'') AS PERSON FROM " +
	        		  "DOCUMENT_TASK_INFO AS X1 LEFT JOIN DOCUMENT_TASK_INFO_TYPE AS X2 ON X1.A01=X2.GUID LEFT JOIN " +
	        		  "CATALOG_ANSWER AS X3 ON X1.A04=X3.GUID LEFT JOIN CATALOG_CONTACT_PERSONS AS X4 ON " +
	        		  "X1.A10=X4.GUID WHERE X1.DocID=? AND X2.Name NOT NULL";
			
			@SuppressWarnings("deprecation")
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			
	        float totalColumnWidth = 0;
	        
	    	for (int j=0;j<colHead.length; j++)
			{
	    		totalColumnWidth += colHead[j];
			}
	    	
	    	// Tab's width vs. screen's width
	    	if(metrics.widthPixels>totalColumnWidth*scale)
	    	{
	    		//Make task's column dynamically-wide
	    		Integer dynamicLength = (int)(metrics.widthPixels/scale - totalColumnWidth + colHead[1]);
	    		// Example: a 1080 px screen at density 3 is 360 dp, and 1080 > 348 * 3 = 1044, so
	    		// column 1 becomes 360 - 348 + 125 = 137 dp and absorbs the spare 12 dp; on
	    		// narrower screens the widths stay fixed.
	    		colHead[1] = dynamicLength;
	    	}

	        headerRow = new TableRow(activity);
	        headerRow.setGravity(Gravity.CENTER);
	        TextView td;
	        for (int j=0;j<colHeadText.length; j++)
			{
	        	td = new TextView(activity);
				td.setWidth(Math.round(colHead[j]*scale));
				// Header cells are 45 dp tall; from index 2 on, they also get the smaller 10 sp
				// text.
				td.setHeight(Math.round(45*scale));
				if(j>1)
				{
					td.setTextSize(10);
				}
				
				td.setText(colHeadText[j]);
				td.setTextColor(Color.rgb(28, 152, 208));
	            td.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
	            td.setPadding(3,3,3,3);
	            td.setGravity(Gravity.CENTER);
	            td.setBackgroundResource(DrawableRes.headerCell);
	            headerRow.addView(td);
			}

	        bodyTable = new TableLayout(activity);
	        bodyTable.setGravity(Gravity.TOP);

	        if (sqlQuery != null)
	        {
	            SQLiteDatabase db = AppUtils2.dbHelper.getReadableDatabase();
	            Cursor cursor = db.rawQuery(sqlQuery, new String[] {activity.taskGuid});
	            if (cursor != null && cursor.getCount() > 0)
	            {
	            	// One checkbox ID slot per result row; with no rows, the array keeps its
	            	// earlier value.
	            	activity.checkBoxIds = new int[cursor.getCount()];
	            	cursor.moveToFirst();
	                //считывание всех строк из последнего запроса
	                for(int i=0;i<cursor.getCount();i++)
	                {
	            		TableRow row = new TableRow(activity);
			            row.setClickable(true);
			            row.setFocusable(true);
			            row.setBackgroundResource(DrawableRes.tableRow);
			            
			    		int color = Color.BLACK;
			    		int gColumn = cursor.getColumnIndex("A04");
			    		// Text turns green when A04 is non-empty and AppUtils2.isGuid rejects it;
			    		// otherwise it stays black.
			    		if(!cursor.isNull(gColumn) && cursor.getString(gColumn).length()>0 && !AppUtils2.isGuid(cursor.getString(gColumn)))
			    		{
			    			color = Color.rgb(0, 128, 0);
			    		}
				    	
				    	
			        	// Row height in dp from the preferences, with 40 passed in.
			        	int row_height = PrefsTrade.scaleByRowHeight(activity,40);
			        	
			        	//if row height is set to "default" we must calculate it dynamically
			        	if (row_height == 0)
			        	{
				        	//measure the text in order to adjust row height to the largest text of current row
			        		for (int j=1; j<cursor.getColumnCount()-5; j++)
		    				{
		    					//dynamically change row height
		    					TextView textView = new TextView(activity);
		    					textView.setWidth(Math.round(colHead[j]*scale));
					        	textView.setText(cursor.getString(j));
					        	textView.measure(0, 0);
			        			int text_height = textView.getMeasuredHeight();
			        			// Starting from 0, the first measured text wins: a 90 px text at
			        			// density 3 sets row_height to 30 dp, and a taller column later
			        			// raises it again.
			        			if (text_height > row_height*scale)
			        			{
									row_height = Math.round(text_height/scale);
			        			}
		    				}
			        	}
			        	
		        		//create fields for row
			            for (int j=1; j<cursor.getColumnCount()-5; j++)
		            	{
			        		td = new TextView(activity);
			        		// Every cell carries the row GUID as its tag.
			        		td.setTag(cursor.getString(0));
			        		td.setWidth(Math.round(colHead[j]*scale));
			        		td.setHeight(Math.round(row_height*scale)); //set row-height in scale-independent pixels
			        		td.setTextColor(color);

			        		
                    	     // The answer cell turns red when PRIORITY is "Да", the CASE value for
                    	     // A03 = 1, overriding the green or black colour.
                    	     if (j==2 && cursor.getString(cursor.getColumnIndex("PRIORITY")).equalsIgnoreCase("Да")) 
                    	     {
                    	    	 td.setTextColor(Color.RED);
                    	     }
                    	     
		                     td.setGravity(Gravity.LEFT);
		                     td.setBackgroundResource(DrawableRes.tableCell);
		                     td.setPadding(padding_in_dp, 0, 0, 0);
		                     td.setText(cursor.getString(j));
		                   
		                     if(cursor.getColumnName(j).equalsIgnoreCase("A04"))
		                     {
		                    	// A 36-character value containing a dash, left raw because the
		                    	// LEFT JOIN found no answer name, is shown as "-" instead.
		                    	if(!cursor.isNull(j) && cursor.getString(j).length() == 36 && cursor.getString(j).contains("-"))
		                     	{
		                    		td.setText("-");
		                     	}
		                     }
		                     
		                     // Answer and priority cells are centred; the name cell stays
		                     // left-aligned.
		                     if(j==2 || j==3)
		                     {
		                    	 td.setGravity(Gravity.CENTER_HORIZONTAL);
		                     }
		                     
		                     // The number/checkbox cell is added before column 1's cell, so the
		                     // task-type cell is the row's child 1, which TaskRowClickListener reads.
		                     if(j==1)
		                     {
		                    	 //NUMBER OF CURRENT ROW
		                    	 LinearLayout quantityLayout = new LinearLayout(activity);
		                    	 quantityLayout.setTag(cursor.getString(0));
		                    	 quantityLayout.setOrientation(LinearLayout.VERTICAL);
		                    	 quantityLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		                    	 quantityLayout.setBackgroundResource(DrawableRes.tableCell);
		                    	 
		                    	 TextView countHolder = new TextView(activity);
	                    		 countHolder.setTag(cursor.getString(0));
	                    		 // 1-based row number, e.g. "1" for the first result; the number
	                    		 // and the checkbox each take half the row height.
	                    		 countHolder.setText(Integer.toString(i + 1));
	                    		 countHolder.setGravity(Gravity.CENTER_HORIZONTAL);
	                    		 countHolder.setWidth(Math.round(colHead[j-1]*scale));
	                    		 countHolder.setHeight(Math.round((row_height*scale) / 2));
	                    		 countHolder.setPadding(0, 0, 0, 0);
	                    		 countHolder.setTextColor(color);
	                    		 quantityLayout.addView(countHolder);
	                    		
	                    		 //CHECKBOX FOR ROW
	                    		 CheckBox box = new CheckBox(activity);
	                    		 box.setId(666666+i);
	                    		 // IDs are a fixed base plus the row index, and the same values go
	                    		 // into checkBoxIds, whose length ConfirmAllTasksClickListener
	                    		 // reports.
	                    		 activity.checkBoxIds[i] = 666666+i;
	                    		
	                    		 int margin = Math.round(1*scale); 
	                    		 
	                    		 // At density 2 the box is round(56) - 2 = 54 px wide after its 2
	                    		 // px left margin, so it fits inside column 0.
	                    		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
	                    		 (Math.round(colHead[j-1]*scale)-margin, Math.round((row_height*scale) / 2));
	                    		 
	                    		 lp.leftMargin = margin;
	                    		 box.setLayoutParams(lp);
	                    		 box.setButtonDrawable(DrawableRes.checkBoxButton);
	                    		 box.setTag(cursor.getString(0));
	                    		 // Invisible rather than gone, so the box keeps its space in the
	                    		 // cell.
	                    		 box.setVisibility(View.INVISIBLE);
	                    		 // Toggling a box updates the activity's items and the select
	                    		 // button's enabled state.
	                    		 box.setOnCheckedChangeListener
	                    		 (
	                    			new TaskCheckChangeListener(this)
                    			 );
	                    		 
	                    		 quantityLayout.addView(box);
	                    		 
	                    		 row.addView(quantityLayout);
		                     }
		                     row.addView(td);
		            	}
			            
			            //parameters of task:
			            String comment = cursor.getString(cursor.getColumnCount()-5);
			            // The type's A01 value, which the click handler passes on as GUID_TYPE.
			            String taskguid = cursor.getString(cursor.getColumnCount()-4);
			            String a02 = cursor.getString(cursor.getColumnCount()-3);
			            String value = cursor.getString(cursor.getColumnCount()-2);
			            String person = cursor.getString(cursor.getColumnCount()-1);
			            String guid = cursor.getString(0);
			            
			            row.setOnFocusChangeListener
						(
							new RowFocusListener(this)
						);
			            
			            row.setOnClickListener
			            (
		    				new TaskRowClickListener(this, guid,comment,taskguid,value,a02,person)
	    				);
			            
			            row.setOnLongClickListener
		            	(
		            		new ConsumeLongClickListener(this)
    					);
			            
			    		// add row to table layout
		                bodyTable.addView(row, new TableLayout.LayoutParams(
		                LayoutParams.WRAP_CONTENT,
		                LayoutParams.WRAP_CONTENT));
		                
			            //Go to next row:
		                cursor.moveToNext();
	                }// end of for() all rows fetching
	            }
	            // The cursor is closed whether or not it returned rows.
	            if (cursor != null)
	            {
	            	cursor.close();
	            }
	        }
		}		
        
		// The result is always null; onPostExecute works from the fields instead.
		return null;
	}

	@Override
	protected final void onPostExecute (String result)
	{
		super.onPostExecute(result);
    	
		//Set table's header:
		if(headerRow != null)
		{
			// Replaces whatever a previous load put in taskTable with the new header.
			TableLayout header = (TableLayout)activity.findViewById(IdRes.taskTable);
			header.removeAllViews();
			header.setGravity(Gravity.TOP);
			header.addView(headerRow, new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
			));
		}
		//Set table's body:
		if(bodyTable != null)
		{
			// Cleared first so that a reload, such as the one after TaskInfoSaveListener's insert,
			// does not stack a second table.
			activity.contentScroll.removeAllViews();
			activity.contentScroll.addView(bodyTable, new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT
			));
		}

		//Update UI:		
		if(activity.taskGuid == null)
		{
			activity.infoView.setVisibility(View.VISIBLE);
			activity.infoView.setText(activity.getString(StringRes.taskNoItems));
			activity.selectImage.setVisibility(View.GONE);
			activity.photoImage.setVisibility(View.GONE);
		}
		else
		{
			activity.infoView.setVisibility(View.GONE);
			//If view is for non-posted task, we can show photo and select-images:
			int[] attributes = AppUtils2.getTableIntRow(activity,"SELECT IsPost, A09 FROM DOCUMENT_TASK WHERE GUID='"+activity.taskGuid+"' LIMIT 1");
			// The images show only for A09 = 0 and IsPost below 2: IsPost 1 with A09 0 shows them,
			// while IsPost 2 hides them, as does any result without exactly two values.
			if(attributes.length == 2 && (attributes[1] == 0 && attributes[0]<2))
			{
				activity.selectImage.setVisibility(View.VISIBLE);
				activity.photoImage.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.selectImage.setVisibility(View.GONE);
				activity.photoImage.setVisibility(View.GONE);
			}
		}
		
        try 
        {
            // Any error from dismissing is swallowed, so it cannot break the finished UI update.
            if (progressDialog != null && progressDialog.isShowing())
	            progressDialog.dismiss();
        }
        catch (Exception ignored) {}
	}
	
	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(activity.getString(StringRes.loadingData));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
