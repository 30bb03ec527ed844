/*
 * Handles a long press on a list row. In selection mode the row's GUID goes back through
 * returnNomenclature. Otherwise NomenclatureTableTask starts for it on the thread pool, and the
 * screen switches to a header with the row's name while the results, search field and tree are
 * hidden.
 */
package com.welmedor.main;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welmedor.task.NomenclatureTableTask;

final class NomenclatureItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final NomenclatureActivity activity;
	
	NomenclatureItemLongClickListener(NomenclatureActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> a, View v, int position,
			long id) {
		((SimpleCursorAdapter)a.getAdapter()).getCursor().moveToPosition(position);
		String guid = ((SimpleCursorAdapter)a.getAdapter()).getCursor().getString(0);
		String name = ((SimpleCursorAdapter)a.getAdapter()).getCursor().getString(1);
		
		if (activity.parentId == StringIds2.selectNomenclature) {
			activity.returnNomenclature(guid);
		} else {
			NomenclatureTableTask generateTableTask = new NomenclatureTableTask(activity, guid);
			generateTableTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			TextView header = (TextView) activity.findViewById(ViewIds.nomenclatureHeader);
			// The base header size is measured once, as pixel size divided by density: 24 px at
			// density 1.5 gives 16 sp. It is cached in textSizeSp.
			if (activity.textSizeSp == 0f)
				activity.textSizeSp = (float)((float)header.getTextSize() / activity.getResources().getDisplayMetrics().density);
			// Names longer than 32 characters get 70% of the base size, so 16 sp becomes 11.2 sp.
			if (name.length() > 32)
				header.setTextSize(activity.textSizeSp * 0.7f);
			else
				header.setTextSize(activity.textSizeSp);
			header.setText(name);
			header.setVisibility(View.VISIBLE);
			activity.resultList.setAdapter(null);
			activity.resultList.setVisibility(View.GONE);
			((EditText)activity.findViewById(ViewIds.searchEdit)).setVisibility(View.GONE);
			activity.treeView.setVisibility(View.GONE);
		}
			
		return true;
	}

}
