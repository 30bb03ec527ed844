package com.selvetec.traker;

import android.content.DialogInterface;

/**
 * Another do-nothing dialog button handler; only the dialog's closing happens.
 */
final class EmptyClickListener2 implements DialogInterface.OnClickListener {
	
	final etap_2_report activity;
	
	EmptyClickListener2(final etap_2_report act){
		this.activity = act;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	} // onClick
	
} // class EmptyClickListener2
