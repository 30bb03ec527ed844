/*
 * Row click handler that opens JobResultActivity for one task entry. It passes the GUID, comment,
 * type GUID, value, A02 and person captured when the loader built the row.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

final class TaskRowClickListener implements View.OnClickListener
{
	final TaskTableLoader loader;
	private final String guid,comment,guidType,value,a02,person;
	
	TaskRowClickListener(TaskTableLoader loader,String guid, String comment, String guidType , String value, String a02, String person)
	{
		this.loader = loader;
		this.guid = guid;
		this.comment = comment;
		this.guidType = guidType;
		this.value = value;
		this.a02 = a02;
		this.person = person;
	}
	
	public final void onClick(View view) 
	{
		Intent intent = new Intent(loader.activity.getApplicationContext(), JobResultActivity.class);
		intent.putExtra("GUID", guid);
		// The displayed name comes from the row's child at index 1, because child 0 is the
		// number-and-checkbox cell, so the view must be the TableRow itself.
		intent.putExtra("Name",((TextView)((TableRow)view).getChildAt(1)).getText().toString());
		intent.putExtra("Comment", comment);
		intent.putExtra("GUID_TYPE", guidType);
		intent.putExtra("VALUE",value);
		intent.putExtra("A02", a02);
		intent.putExtra("PERSON", person);
		loader.activity.startActivity(intent);
	}
}
