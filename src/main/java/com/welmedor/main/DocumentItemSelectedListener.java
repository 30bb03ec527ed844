/*
 * Refills the document spinner when the document type changes, but only once a contractor is
 * chosen and the contract spinner holds a CatalogAdapter. Position 0 lists the contractor's
 * DOCUMENT_DEBT rows and position 1 its DOCUMENT_ORDER rows, both matched on A03. Any other
 * position restores the fallback adapter given to the constructor. The placeholder goes first, the
 * old position is reapplied while it is in range, and a single document is selected automatically.
 */
package com.welmedor.main;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

/**
 * При смене типа документа, поставить документы
 */
final class DocumentItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final CashActivity activity;
    private final ArrayAdapter adapter;
    private final SpinnerItem selectedItem;

    DocumentItemSelectedListener(CashActivity activity, ArrayAdapter adapter, SpinnerItem selectedItem) {
        this.activity = activity;
        this.adapter = adapter;
        this.selectedItem = selectedItem;
    }

    @Override
    public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (activity.contractSpinner.getAdapter() instanceof CatalogAdapter && activity.contractorEdit.getTag() != null) {
            CatalogAdapter documentAdapter = null;
            // долги
            String orderPartOf = " " + activity.getString(StringIds2.sum_label).toLowerCase() + " ";
            // Each label is the document number; if the number is null it is DT formatted as
            // day.month.year hour:minute, and if both are null it is a fixed document name. The
            // label continues with the lowercased sum label, the amount column (A07 for debts, A08
            // for orders) and a fixed character.
            if (arg2 == 0) {
                documentAdapter = AppUtils2.createTableAdapter(activity, "DOCUMENT_DEBT", "GUID", "ifnull(DocNumber,ifnull(strftime('%d.%m.%Y %H:%M',DT),'" + activity.getString(StringIds2.debt_document) + "'))||'" + orderPartOf + "'||A07||' " + Character.toString((char) 8372) + "'", "A03=" + DatabaseUtils.sqlEscapeString(activity.contractorEdit.getTag().toString()));
            }
            // заказы
            if (arg2 == 1) {
                documentAdapter = AppUtils2.createTableAdapter(activity, "DOCUMENT_ORDER", "GUID", "ifnull(DocNumber,ifnull(strftime('%d.%m.%Y %H:%M',DT),'" + activity.getString(StringIds2.order_document) + "'))||'" + orderPartOf + "'||A08||' " + Character.toString((char) 8372) + "'", "A03=" + DatabaseUtils.sqlEscapeString(activity.contractorEdit.getTag().toString()));
            }

            if (documentAdapter == null) {
                // Reached for positions other than 0 and 1, or when createTableAdapter returned
                // null.
                activity.documentSpinner.setAdapter(adapter);
            } else {
                // The position is read from the old adapter before it is replaced, so the same
                // slot can be kept.
                int currentItem = activity.documentSpinner.getSelectedItemPosition();
                documentAdapter.addFirst(selectedItem);
                activity.documentSpinner.setAdapter(documentAdapter);
                // For example, if slot 3 was selected and the new list has 3 items, 3 is not above
                // 3, so the selection is not restored.
                if (documentAdapter.getCount() > currentItem) {
                    activity.documentSpinner.setSelection(currentItem);
                }
                // один документ - ставим только один
                if (documentAdapter.getCount() == 2) {
                    activity.documentSpinner.setSelection(1);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
