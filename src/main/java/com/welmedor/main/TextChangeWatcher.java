/*
 * Calls QuantityOtherActivity.updateRecommendedOrder after each edit of the watched text; the
 * before-change and during-change callbacks do nothing.
 */
package com.welmedor.main;

import android.text.Editable;
import android.text.TextWatcher;

final class TextChangeWatcher implements TextWatcher
{
    TextChangeWatcher(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void afterTextChanged(Editable editable)
    {
        // Trimming means text made only of whitespace counts as empty and triggers no
        // recalculation.
        String text = editable.toString().trim();
        if (text.length() > 0)
            QuantityOtherActivity.updateRecommendedOrder(this.activity);
    }

    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after)
    {
    }

    public final void onTextChanged(CharSequence sequence, int start, int before, int count)
    {
    }
}
