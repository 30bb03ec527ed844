/*
 * Long-click handler that does nothing but return true, so each long click counts as handled.
 */
package com.welmedor.main;

import android.view.View;

final class ConsumeLongClickListener implements View.OnLongClickListener
{
	final TaskTableLoader loader;
	
	ConsumeLongClickListener(TaskTableLoader loader)
	{
		this.loader = loader;
	}
	
	public final boolean onLongClick(View view) 
	{
		return true;
	}
}
