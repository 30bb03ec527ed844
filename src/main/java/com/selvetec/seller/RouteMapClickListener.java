/*
 * Click handler that opens the map activity for a plan. It passes the point and the plan date
 * through the activity's static fields, and the route as an intent extra.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.etap_2_newopenmap;

final class RouteMapClickListener implements View.OnClickListener {
	final seller_plan plan;

	private final double latitude;
	private final double longitude;
	private final String route;
	
	RouteMapClickListener(seller_plan plan, double latitude, double longitude, String route){
		this.plan = plan;
		
		this.latitude = latitude;
		this.longitude = longitude;
		this.route = route;
	}
	
	@Override
	public final void onClick(View v){
		// These statics are shared, so each click overwrites the values left by the previous one.
		etap_2_newopenmap.objectId = -8;
		etap_2_newopenmap.latitude = latitude;
		etap_2_newopenmap.longitude = longitude;
		etap_2_newopenmap.lastMessage = plan.date;

		etap_2_newopenmap.chainEditing = 0;
		
		//start map
		Intent intent = new Intent(plan, etap_2_newopenmap.class);
		intent.putExtra("ROUTE", route);
		plan.startActivity(intent);
	}
}
