/*
 * Loads nomenclature tree data in the background and binds it to the activity's tree view.
 * doInBackground resolves a price type code, and a storage code when a constant equals "1". It
 * builds a quoted GUID list from trade history when a contractor or trade point is given. It then
 * reuses the static NomenclatureActivity.helper when all its settings match and reloads it
 * otherwise. onPreExecute shows a non-cancelable spinner, and onPostExecute wraps helper in a
 * TreeViewAdapter, restores the last item and dismisses the spinner.
 */
package com.welmedor.main;

import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.welmedor.treeview.TreeViewAdapter;

import java.util.HashSet;

final class NomenclatureLoadTask extends AsyncTask<Object, Object, Object> {
	
	final NomenclatureActivity activity;
	private ProgressDialog progressDialog = null;
	
	private NomenclatureLoadTask(NomenclatureActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is never read; this constructor only forwards to the private one.
	 */
	NomenclatureLoadTask(NomenclatureActivity activity, byte flag) {
		this(activity);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// The parameter array must really be a String[]. With two or more entries, the first is
		// the contractor GUID and the second the trade point GUID; with fewer, both stay null.
		String[] guids = (String[]) params;
		String contractorGuid = (guids.length > 1) ? guids[0] : null;
		String tradePointGuid = (guids.length > 1) ? guids[1] : null;
		// -1 stands for no price type or storage when a code is missing or is not an integer.
		int priceType = -1;
		int storageId = -1;
		if (activity.priceTypeGuid != null) {
			String code = AppUtils2.getTableStringValue(activity, "SELECT Code FROM PRICE_TYPE WHERE GUID=" + DatabaseUtils.sqlEscapeString(activity.priceTypeGuid));
			if ((code != null) && AppUtils2.isInteger(code))
				priceType = Integer.parseInt(code);
		}
	
		if ("1".equalsIgnoreCase(AppUtils2.getConstant1C(activity, "63B7D515-CE1D-4F91-B65E-1293495A07E1"))) {
			
			String guid = AppUtils2.getConstant1C(activity, "86BA5DAD-16D0-46B8-9D8D-3EAB2CF08685");
			if (guid == null)
				guid = "";
			// A non-empty LAST_STORAGE preference replaces the constant's storage GUID.
			// StorageSelectedListener writes a setting under the same key.
			String value = PreferenceManager.getDefaultSharedPreferences(activity).getString("LAST_STORAGE", "");
			if ((value != null) && (value.length() > 0))
				guid = value;
			
			if ((guid != null) && (guid.length() > 0)) {
				String code = AppUtils2.getTableStringValue(activity, "SELECT Code FROM CATALOG_STORAGE WHERE GUID=" + DatabaseUtils.sqlEscapeString(guid));
				if ((code != null) && AppUtils2.isInteger(code))
					storageId = Integer.parseInt(code);
			}
		}
		
		String tradeHistoryGuids = null;
		
		if ((guids.length > 1) && ((contractorGuid != null) || (tradePointGuid != null))) {
			
			String filter = "";
			
			// The conditions are joined with OR, so when both GUIDs are given the filter reads
			// A02='c' OR A02='t'.
			if (contractorGuid != null)
				filter = "A02=" + DatabaseUtils.sqlEscapeString(contractorGuid);
			
			if (tradePointGuid != null) {
				if (filter.length() > 0)
					filter += " OR ";
				filter += "A02=" + DatabaseUtils.sqlEscapeString(tradePointGuid);
			}			

			// The SQL literal ''',''' is the separator quote-comma-quote, so A04 values a and b
			// come back as a','b. The outer quotes below turn that into 'a','b'.
			tradeHistoryGuids = AppUtils2.getTableStringValue(activity, "SELECT group_concat(A04,''',''') FROM CATALOG_TRADE_HISTORY WHERE " + filter);
			
			if (tradeHistoryGuids != null && tradeHistoryGuids.length() > 0)
				tradeHistoryGuids = "'" + tradeHistoryGuids + "'";
			else {
				publishProgress(new String[] {activity.getString(StringIds2.noTradeHistory)});
				// When there is no history, a toast is published and the list becomes '', so
				// loadTreeData still receives a quoted value.
				tradeHistoryGuids = "''";
			}
		}

		// The static helper is kept only if every setting it was loaded with equals the current
		// one and its filter GUIDs match, ignoring case. Any difference, or no helper yet, reloads
		// it via loadTreeData.
		if ((NomenclatureActivity.helper == null) || !(
				(NomenclatureActivity.helper.parentId == activity.parentId) &&
				(NomenclatureActivity.helper.showGroups == activity.showGroups) &&
				(NomenclatureActivity.helper.showZeroRests == activity.showZeroRests) &&
				(NomenclatureActivity.helper.priceType == priceType) &&
				(NomenclatureActivity.helper.storageId == storageId) &&
				(NomenclatureActivity.helper.viewMode == activity.viewMode) &&
				AppUtils2.arraysEqualIgnoreCase(NomenclatureActivity.helper.filterGuids, guids))
				)
			NomenclatureActivity.helper = AppUtils2.loadTreeData(activity, activity.parentId, activity.showGroups, activity.showZeroRests, activity.viewMode,
				tradeHistoryGuids, priceType, storageId, guids);
		return null;
	}
	
	@Override
    protected void onPostExecute(Object res) {
        super.onPostExecute((Integer)res);

        if (NomenclatureActivity.helper != null) {
			TreeViewAdapter lla = new TreeViewAdapter(activity, new HashSet<String>(), NomenclatureActivity.helper.nodes, NomenclatureActivity.helper.rows);
			activity.treeView.setAdapter(lla);
			
			// When the intent carries lastNomenclatureGUID, that node is revealed and scrolled to.
			String guid = activity.getIntent().getStringExtra("lastNomenclatureGUID");
			if (guid != null) {
				lla.selectAndRevealNode(guid);
				activity.treeView.setSelection(lla.indexOfId(guid));
			}
			
			activity.treeView.refresh();
        }
        
    	// Any exception thrown while dismissing the spinner is ignored.
    	try {
    		if (progressDialog != null)
    			progressDialog.dismiss();
    	} catch (Exception e2) {
    		//ничего
    	}
    }
    
    @Override
    protected void onPreExecute() {
 	   super.onPreExecute();
 	   progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getString(StringIds2.loading) + "...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    @Override
    protected void onProgressUpdate(Object... values) {
    	String[] result = (String[]) values;
 	   	super.onProgressUpdate(result);
 	   	// Only a non-empty first string is shown as a toast.
 	   	if (result.length > 0 && result[0].length() > 0)
 	   		AppUtils2.showToast(activity, result[0], true);
    }

}
