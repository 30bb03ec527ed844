/*
 * Reloads the task_main message list each time the search text changes, passing the activity and
 * the trimmed text; the before and on-change callbacks do nothing.
 */
package com.selvetec.traker;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher
{
	final task_main activity;

	SearchTextWatcher(final task_main activity)
	{
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(final Editable s)
	{
		this.activity.refreshMessageList(this.activity, s.toString().trim());
	}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
	{
	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count)
	{
	}
}
