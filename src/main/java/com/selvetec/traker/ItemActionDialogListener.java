/*
 * On a tap in the task list, reads the tapped row from the adapter's cursor and shows a dialog of
 * actions for that task. The chosen index goes to a TaskMenuClickListener together with the task
 * id, form id and action labels.
 */
package com.selvetec.traker;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

final class ItemActionDialogListener implements AdapterView.OnItemClickListener
{
	final task_main activity;

	ItemActionDialogListener(final task_main activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> adapterView, final View v, final int n, final long n2)
	{
		Cursor cursor = ((SimpleCursorAdapter)adapterView.getAdapter()).getCursor();
		// Moves the adapter's cursor to the tapped row; column 0 of that row is the id handed to
		// the menu listener.
		cursor.moveToPosition(n);
		int fid = cursor.getInt(0);
		// A null column 6 or 8 is read as 0. With formFid 0 the form entry is left out of the
		// menu.
		int formFid = 0;
		if (!cursor.isNull(6))
			formFid = cursor.getInt(6);

		int status = 0;
		if (!cursor.isNull(8))
			status = cursor.getInt(8);

		Context context = v.getContext();
		ArrayList<String> actions = new ArrayList();
		actions.add(context.getString(R.string.view));
		if (formFid > 0)
			actions.add(context.getString(R.string.form));

		actions.add(context.getString(R.string.photo_create));
		// The mark-completed entry is added only when column 4 is 0, so the dialog shows two to
		// four entries.
		if (cursor.getInt(4) == 0)
			actions.add(context.getString(R.string.mark_completed));

		AlertDialog.Builder actionsDialog = new AlertDialog.Builder(context);
		String[] actionsArray = actions.toArray(new String[actions.size()]);
		actionsDialog.setTitle(context.getString(R.string.task));
		// The shown array is built from this same list, so a clicked index matches its position in
		// the list passed along.
		actionsDialog.setItems(actionsArray, new TaskMenuClickListener(this, fid, context, actions, formFid));
		actionsDialog.show();
	}
}
