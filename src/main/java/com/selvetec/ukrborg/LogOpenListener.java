/*
 * Click handler on the plan screen that starts the log activity, building the intent from the
 * plan's application context.
 */
package com.selvetec.ukrborg;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.log;

/**
 * Listener class to open work log
 */
final class LogOpenListener implements View.OnClickListener {
	final agent_ub_plan plan;
	LogOpenListener(agent_ub_plan plan) {
		this.plan=plan;
	}
	
	@Override
	public final void onClick(View v) {
		//открыть журнал
		plan.startActivity(new Intent(plan.getApplicationContext(),log.class));
	} 
}
