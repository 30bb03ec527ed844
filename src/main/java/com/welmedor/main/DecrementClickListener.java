package com.welmedor.main;

import android.view.View;

import java.math.BigDecimal;

final class DecrementClickListener implements View.OnClickListener
{
    DecrementClickListener(QuantityOtherActivity activity)
    {
        this.activity = activity;
    }

    final QuantityOtherActivity activity;

    public final void onClick(View view)
    {
        if (this.activity.pendingFocus)
            QuantityOtherActivity.disablePendingFocus(this.activity);

        // Same comma handling as increment. Going below zero is allowed: "0" gives "-1", and a
        // trailing ",0" is trimmed.
        double value;
        try
        {
            value = Double.parseDouble(this.activity.quantityEdit.getText().toString().replace(',', '.'));
        }
        catch (NumberFormatException e)
        {
            return;
        }
        String text = new BigDecimal(Double.toString(value)).subtract(BigDecimal.ONE).toPlainString().replace('.', ',');
        if (text.endsWith(",0"))
            this.activity.quantityEdit.setText(text.substring(0, text.length() - 2));
        else
            this.activity.quantityEdit.setText(text);
    }
}
