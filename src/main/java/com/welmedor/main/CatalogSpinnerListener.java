/*
 * Rebuilds the contract spinner of BackProductPrimaryActivity on each item selection it receives.
 * It builds a CatalogAdapter from the CATALOG_CONTRACTS table, filtered by the contractor GUID
 * kept in contractorEdit's tag and by the GUID of the selected organization. It puts the
 * placeholder item at the top of each new list, then either picks the only contract or restores
 * the previous contract choice by GUID.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

final class CatalogSpinnerListener implements AdapterView.OnItemSelectedListener
{
    CatalogSpinnerListener(BackProductPrimaryActivity activity, SpinnerItem placeholderItem)
    {
        this.activity = activity;
        this.placeholderItem = placeholderItem;
    }

    private final SpinnerItem placeholderItem;
    final BackProductPrimaryActivity activity;

    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        // Without a contractor stored in the tag no filter can be built, so the contract list is
        // left as it is.
        if (this.activity.contractorEdit.getTag() != null)
        {
            String organizationGuid = ((SpinnerItem)this.activity.organizationSpinner.getSelectedItem()).getGuid();
            // A02 is matched against the contractor tag and A05 against the organization GUID,
            // both written into the condition string between single quotes.
            CatalogAdapter adapter = AppUtils2.createTableAdapter(this.activity, "CATALOG_CONTRACTS", "GUID", "Name", (new StringBuilder("A02='")).append(this.activity.contractorEdit.getTag().toString()).append("' AND A05='").append(organizationGuid).append("'").toString());
            if (adapter != null)
            {
                // Read before setAdapter replaces the list, because the old selection cannot be
                // recovered once the new adapter is set.
                String selectedGuid = null;
                if (this.activity.contractSpinner.getSelectedItem() != null)
                    selectedGuid = ((SpinnerItem)this.activity.contractSpinner.getSelectedItem()).getGuid();

                adapter.addFirst(this.placeholderItem);
                this.activity.contractSpinner.setAdapter(adapter);
                // A count of 2 means the placeholder plus exactly one contract, so that contract
                // is chosen automatically; otherwise the earlier GUID is looked up in the new
                // list.
                if (adapter.getCount() == 2)
                    this.activity.contractSpinner.setSelection(1);
                else if (selectedGuid != null)
                    this.activity.contractSpinner.setSelection(adapter.indexOfGuid(selectedGuid));
            }
        }
    }

    public final void onNothingSelected(AdapterView parent)
    {
    }
}
