/*
 * Opens the seller main screen, or agent_ub_main when home.serverIndex is 30, for any broadcast it
 * receives while home.agentEnabled is set; otherwise it shows the trade error message.
 */
package com.selvetec.seller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.home;
import com.selvetec.ukrborg.agent_ub_main;

public class seller_mt_receiver extends BroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
    {
	  if (home.agentEnabled){	
		Intent preIntent = new Intent(context, seller_main.class);
        if (home.serverIndex == 30)
        	preIntent = new Intent(context, agent_ub_main.class);
	    // NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TOP reuses an
	    // existing instance instead of stacking another.
	    preIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(preIntent);
	  } else AppUtils.showMessage(context, context.getString(R.string.trade_error), false);
    }
}
