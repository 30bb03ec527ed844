/*
 * Button handler that leaves the table screen for the home screen and closes the table screen.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.selvetec.traker.home;

final class HomeButtonClickListener implements View.OnClickListener {
	final seller_table table;
	
	HomeButtonClickListener(seller_table table){
		this.table = table;
	}
	
	@Override
	public final void onClick(View v) {	
		// goes to main menu screen ("home")
		Intent i = new Intent(table.getApplicationContext(), home.class);
		// If home is already in the task, the activities above it are closed instead of a new copy
		// being stacked on top.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		table.startActivity(i);
		
		// closes window
		table.finish();
	}
}
