/*
 * Saves the value chosen in the job result screen into the matching DOCUMENT_TASK_INFO row,
 * broadcasts "refresh_jobs" and always closes the screen. The value comes from whichever control
 * is visible, and if both are visible the text field wins because it is read last. Nothing is
 * written when the value or guid is null.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

final class FilterSaveListener implements View.OnClickListener {
	final JobResultActivity activity;
	
	FilterSaveListener(JobResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		String value = null;
		if (activity.statusSpinner.getVisibility() == View.VISIBLE) {
			if (activity.statusSpinner.getAdapter() instanceof CatalogAdapter) {
				// A catalog-backed spinner stores the selected item's GUID; any other spinner
				// stores its displayed text.
				value = String.valueOf(((SpinnerItem) activity.statusSpinner.getSelectedItem()).getGuid());
			} else {
				value = activity.statusSpinner.getSelectedItem().toString();
			}
		}
		if (activity.valueEdit.getVisibility() == View.VISIBLE) {
			// Single quotes are replaced by asterisks before the value is stored.
			value = activity.valueEdit.getText().toString().replace('\'', '*');
		}
		if (value != null && activity.guid != null) {
			AppUtils2.dbHelper.getWritableDatabase().execSQL("UPDATE DOCUMENT_TASK_INFO SET A04=?" + 
					" WHERE GUID=?", new Object[] { value, String.valueOf(activity.guid) });
			//сообщить об изменении данных задачи
			Intent localIntent = new Intent("refresh_jobs");
			localIntent.putExtra("tab", Strings.jobs);
			activity.sendBroadcast(localIntent);
		}
		activity.finish();
	}
}
