/*
 * Checkbox handler that adds or removes the box's tag GUID in the activity's items, then enables
 * selectButton only while items is not empty.
 */
package com.welmedor.main;

import android.widget.CompoundButton;

final class TaskCheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
	final TaskTableLoader loader;
	
	TaskCheckChangeListener(TaskTableLoader loader)
	{
		this.loader = loader;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
	{
		// The tag is the row GUID set by the loader; a box without a tag would throw here.
		String guid = buttonView.getTag().toString();
		
		if(!isChecked)
		{
			loader.activity.items.remove(guid);
		}
		else
		{
			loader.activity.items.add(guid); 
		}
		
		if(loader.activity.items.size()>0)
		{
			loader.activity.selectButton.setEnabled(true);
		}
		else
		{
			loader.activity.selectButton.setEnabled(false);
		}
	}
}
