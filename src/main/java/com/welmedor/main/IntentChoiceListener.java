/*
 * Handles the cash/order choice list shown for a route row: item 0 starts the cash intent, item 1
 * the order intent, any other index starts nothing, and the dialog is cancelled in every case.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class IntentChoiceListener implements DialogInterface.OnClickListener {

	final RouteItemClickListener owner;
	
    private final Intent cashIntent;
    private final Intent orderIntent;
     
     
    IntentChoiceListener(RouteItemClickListener aOwner, Intent aCashIntent, Intent aOrderIntent) {
		owner = aOwner;
        cashIntent = aCashIntent;
        orderIntent = aOrderIntent;
     }
     
    public final void onClick(DialogInterface dialog, int btnId){
    	if (btnId==0) {owner.activity.startActivity(cashIntent);}
    	if (btnId==1) {owner.activity.startActivity(orderIntent);}
        dialog.cancel();
      }

}
