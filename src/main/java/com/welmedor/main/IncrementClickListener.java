package com.welmedor.main;

import android.view.View;

import java.math.BigDecimal;

final class IncrementClickListener implements View.OnClickListener
{
    IncrementClickListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onClick(View view)
    {
        if (this.activity.pendingFocus)
            QuantityOtherActivity.disablePendingFocus(this.activity);

        // The shown text uses a comma separator, swapped to a dot for parsing. Empty or other
        // non-numeric text throws NumberFormatException, and the tap is then ignored.
        double value;
        try
        {
            value = Double.parseDouble(this.activity.quantityEdit.getText().toString().replace(',', '.'));
        }
        catch (NumberFormatException e)
        {
            return;
        }
        String text = BigDecimal.valueOf(value).add(BigDecimal.ONE).toPlainString().replace('.', ',');
        // A whole value keeps one fraction digit, so 4.0 becomes "4,0", which is trimmed to
        // "4". "4,5" stays.
        if (text.endsWith(",0"))
            this.activity.quantityEdit.setText(text.substring(0, text.length() - 2));
        else
            this.activity.quantityEdit.setText(text);
    }
}
