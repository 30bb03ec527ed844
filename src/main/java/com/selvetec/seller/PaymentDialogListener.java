/*
 * Handles the confirm button of a payment dialog. It parses the amount, requires a non-empty
 * comment, and records both as a route point with zero distance and fuel and no client. A bad
 * amount or an empty comment shows an error and saves nothing. Otherwise a message reports whether
 * the save succeeded.
 */
package com.selvetec.seller;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.selvetec.seller.model.ActiveRoute;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

final class PaymentDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    private final View dialogView;
    private final Context context;
    private final ActiveRoute host;
    
    PaymentDialogListener(View view, Context context1, ActiveRoute seller_main1)
    {
        
        super();
        dialogView = view;
        context = context1;
        host = seller_main1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        EditText editText = (EditText)dialogView.findViewById(R.id.editTextPay);
        double cost;
        String comment;
        try
        {
            // Commas become dots, so "7,25" parses as 7.25; empty or non-numeric text throws, and
            // the method returns after the error message.
            cost = Double.parseDouble(editText.getText().toString().replace(',', '.'));
        }
        catch (Exception exception)
        {
            AppUtils.showMessage(context, "\u041E\u0448\u0438\u0431\u043A\u0430 \u0432\u0432\u043E\u0434\u0430 - \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0447\u0438\u0441\u043B\u043E!!!", true);
            return;
        }
        // Single quotes are replaced with double quotes before the length checks and storage.
        comment = ((EditText)dialogView.findViewById(R.id.editTextCostComment)).getText().toString().replace('\'', '"');
        if (comment.length() == 0)
        {
            AppUtils.showMessage(context, "\u041E\u0448\u0438\u0431\u043A\u0430 \u0432\u0432\u043E\u0434\u0430 - \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043A\u043E\u043C\u0435\u043D\u0442\u0430\u0440\u0438\u0439!!!", true);
        }
        else
        {
            // Keeps at most 254 characters, so a 300-character comment is cut to its first 254.
            if (comment.length() > 254)
                comment = comment.substring(0, 254);
            // The amount goes in the cost slot and the comment in the last argument, the slot
            // CostDialogListener leaves null.
            if (TradeDb.saveRoutePoint(host.id, cost, 0.0D, 0.0D, null, comment))
                AppUtils.showMessage(context, context.getString(android.R.string.ok), true);
            else
                AppUtils.showMessage(context, context.getString(R.string.trade_error), true);
        }
    }
}
