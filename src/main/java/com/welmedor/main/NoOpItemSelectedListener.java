/*
 * Spinner selection listener whose two callbacks do nothing; it holds the quantity activity but
 * does not use it in either callback.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

final class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    NoOpItemSelectedListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
    }

    public final void onNothingSelected(AdapterView parent)
    {
    }
}
