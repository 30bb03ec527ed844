/*
 * Handles the confirm button of a route-cost dialog by reading up to three optional numeric fields
 * (cost, distance covered and fuel price per litre) from the dialog view and recording them as a
 * route point for the host route. If any field fails to parse, it shows an error message, resets
 * the opening screen's toggle and stops before anything is saved. After a successful save it can
 * finish the route and rebuild the main menu. It also adds zero-value points for other clients
 * planned today at the same address, then ends the visit on the screen that opened the dialog.
 */
package com.selvetec.seller;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selvetec.seller.model.ActiveRoute;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.prefs_trade;

final class CostDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    private final InputMethodManager inputMethodManager;
    private final View dialogView;
    private final Context context;
    private final ActiveRoute host;
    /**
     * May be null; then the point has no client and the same-address step below is skipped.
     */
    private final String clientCode;
    /**
     * When true, a successful save also finishes the route identified by host.id.
     */
    private final boolean closeAfter;
    
    CostDialogListener(InputMethodManager inputmethodmanager, View view, Context context1, ActiveRoute seller_main1, String s, boolean flag)
    {
        
        super();
        inputMethodManager = inputmethodmanager;
        dialogView = view;
        context = context1;
        host = seller_main1;
        clientCode = s;
        closeAfter = flag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Runs before any parsing, so the keyboard is toggled even when a later field fails and
        // the method returns early.
        inputMethodManager.toggleSoftInput(2, 0);
        // Each value stays 0.0 when its field is absent from the inflated layout, so one listener
        // serves layouts with any subset of the three fields.
        double cost = 0.0D;
        double distance = 0.0D;
        double fuelCost = 0.0D;
        if (dialogView.findViewById(R.id.editTextCostToPoint) != null)
        {
            EditText eText = (EditText)dialogView.findViewById(R.id.editTextCostToPoint);

            try {
            // Commas become dots so an entry such as "12,5" parses as 12.5; an empty or
            // non-numeric field throws and takes the error path.
            cost = Double.parseDouble(eText.getText().toString().replace(',', '.'));
                }
            catch(Exception ex) 
            {
            	AppUtils.showMessage(context, "\u041E\u0448\u0438\u0431\u043A\u0430 \u0432\u0432\u043E\u0434\u0430 - \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0447\u0438\u0441\u043B\u043E!!!", true);
            	// Resets the toggle on whichever screen type opened the dialog, since nothing is
            	// saved on this path.
            	if(context instanceof seller_zayavka)
            		((seller_zayavka)context).setToggleChecked();
            	else if(context instanceof seller_zayavka_v2)
            		((seller_zayavka_v2)context).checkToggleButton();
            	// Returning here skips the save, so one invalid field discards the values already
            	// parsed from earlier fields.
            	return;
            }
        }
        if (dialogView.findViewById(R.id.editTextDistanceCovered) != null)
        {
            EditText eText = (EditText)dialogView.findViewById(R.id.editTextDistanceCovered);

            try {
            distance = Double.parseDouble(eText.getText().toString().replace(',', '.'));
                }
            catch(Exception ex) 
            {
            	AppUtils.showMessage(context, "\u041E\u0448\u0438\u0431\u043A\u0430 \u0432\u0432\u043E\u0434\u0430 - \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0447\u0438\u0441\u043B\u043E!!!", true);
            	if(context instanceof seller_zayavka)
            		((seller_zayavka)context).setToggleChecked();
            	else if(context instanceof seller_zayavka_v2)
            		((seller_zayavka_v2)context).checkToggleButton();
            	return;
            }
        }
        if (dialogView.findViewById(R.id.editTextCostLiterFuel) != null)
        {
            EditText eText = (EditText)dialogView.findViewById(R.id.editTextCostLiterFuel);

            try {
            fuelCost = Double.parseDouble(eText.getText().toString().replace(',', '.'));
            // The fuel price is written to preferences as a float as soon as it parses, so it is
            // kept even if the route point save below returns false.
            prefs_trade.setFuelCost(context, (float)fuelCost);
                }
            catch(Exception ex) 
            {
            	AppUtils.showMessage(context, "\u041E\u0448\u0438\u0431\u043A\u0430 \u0432\u0432\u043E\u0434\u0430 - \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0447\u0438\u0441\u043B\u043E!!!", true);
            	if(context instanceof seller_zayavka)
            		((seller_zayavka)context).setToggleChecked();
            	else if(context instanceof seller_zayavka_v2)
            		((seller_zayavka_v2)context).checkToggleButton();
            	return;
            }        	
        }
        // Every later step runs only when this save reports success; the last argument is the
        // comment slot, which is empty for this dialog.
        if (TradeDb.saveRoutePoint(host.id, cost, distance, fuelCost, clientCode, null))
        {
            if (closeAfter)
                TradeDb.finishRoute(host.id);
            if (context instanceof seller_main)
                ((seller_main)context).buildMenu();
            if (clientCode != null)
            {
                // Quotes in the code are doubled inside the SQL literal; an unknown client yields
                // a null address and the linking step is skipped.
                String clientAddress = AppUtils.queryString(AppUtils.tradeDbHelper, (new StringBuilder("SELECT adress_full FROM clients_tt WHERE cod='")).append(clientCode.replace("'", "''")).append("'").toString());
                if (clientAddress != null)
                {
                    // Drop a short trailing "(...)" suffix so clients at the same address match
                    int offset = clientAddress.lastIndexOf("(");
                    // Example: "Main St 5 (2)" has '(' at index 10 and length 13, so 13 - 10 = 3 <
                    // 5 and it becomes "Main St 5", also dropping the space before the
                    // parenthesis; longer suffixes are kept.
                    if (offset > 0 && clientAddress.endsWith(")") && clientAddress.length() - offset < 5)
                    {
                        clientAddress = clientAddress.substring(0, offset - 1);
                    }
                    // Finds other clients in today's plan (SQLite date('now')) whose address
                    // starts with the trimmed address; the trailing % makes it a prefix match and
                    // this client is excluded.
                    String sql = (new StringBuilder("SELECT T2.cod FROM plan_log AS T1 LEFT JOIN clients_tt AS T2 ON T1.cod_clients_tt=T2.cod WHERE date(T1.pTime)=date('now') AND T2.adress_full LIKE '")).append(clientAddress.replace("'", "''")).append("%' AND T2.cod<>'").append(clientCode.replace("'", "''")).append("'").toString();
                    String linkedClients[] = AppUtils.queryStrings(AppUtils.tradeDbHelper, sql);
                    for (int i = 0; i < linkedClients.length; i++)
                        if (linkedClients[i] != null)
                            TradeDb.saveRoutePoint(host.id, 0.0D, 0.0D, 0.0D, linkedClients[i], null);

                }
            }
            // Reached only when the main save succeeded, after every linked point has been
            // written.
            if (context instanceof seller_zayavka)
                ((seller_zayavka)context).completeVisit();
            else
                if (context instanceof seller_zayavka_v2)
                    ((seller_zayavka_v2)context).finishWork();
        }
    }
}
