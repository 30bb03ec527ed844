/*
 * Click handler that asks the plan screen to show its date picker.
 */
package com.selvetec.ukrborg;

import android.view.View;

final class PlanRefreshListener implements View.OnClickListener {
	final agent_ub_plan plan;
		
		PlanRefreshListener(agent_ub_plan plan) {
			this.plan=plan;
		}
		
		@Override
		public final void onClick(View v) {
			
			agent_ub_plan.showDatePicker(plan);
			
		} 
	}
