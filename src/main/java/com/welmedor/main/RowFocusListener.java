package com.welmedor.main;

import android.view.View;

/**
 * Focus-change handler set on every task row; it keeps the loader but reacts to no focus change.
 */
final class RowFocusListener implements View.OnFocusChangeListener
{
	final TaskTableLoader loader;
	
	RowFocusListener(TaskTableLoader loader)
	{
		this.loader = loader;
	}
	
	public final void onFocusChange(View view,boolean hasFocus) {}
}
