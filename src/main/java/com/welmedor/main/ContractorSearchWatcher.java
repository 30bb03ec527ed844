/*
 * Reacts to edits of the contractor search field once each change is complete. Non-blank text
 * either selects a matching node in the contractor tree or, when the alternative search preference
 * is on, starts a database search through ContractorActivity. Blank text hides and empties the
 * results list. The other two watcher callbacks do nothing.
 */
package com.welmedor.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.welmedor.prefs.PrefsTrade;

import java.util.HashMap;
import java.util.Map;

final class ContractorSearchWatcher implements TextWatcher {
    final ContractorActivity activity;

    ContractorSearchWatcher(ContractorActivity contractorActivity) {
        this.activity = contractorActivity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Whitespace-only input counts as empty; for example "  " trims to length 0 and clears the
        // results.
        if (s.toString().trim().length() > 0) {
            if (!PrefsTrade.isAltSearch(activity)) {
                // Select the first tree node whose label contains the typed text
                for (Map.Entry<String, HashMap<String, Object>> entry : activity.rowData.entrySet()) {
                    String guid = entry.getKey();
                    HashMap<String, Object> values = entry.getValue();
                    // This is a case-insensitive substring match on the trimmed text. When several
                    // labels match, the map's iteration order decides which node is selected.
                    if (((String) values.get("label")).toLowerCase().contains(s.toString().trim().toLowerCase())) {
                        activity.treeAdapter.selectAndRevealNode(guid);
                        activity.treeView.setSelection(activity.treeAdapter.indexOfId(guid));
                        return;
                    }
                }
                // When no label matches, the current tree selection is left unchanged.
                return;
            }
            // With database search, the trimmed text is passed to searchContractors.
            ContractorActivity.searchContractors(activity, s.toString().trim());
            return;
        }
        // Reached only for blank text, so clearing the field also removes any database results
        // shown.
        activity.resultsList.setAdapter(null);
        activity.resultsList.setVisibility(View.GONE);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
