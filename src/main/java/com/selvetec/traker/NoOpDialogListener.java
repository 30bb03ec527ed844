/*
 * Does nothing when its dialog button is clicked. The stored activity reference is never read.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {		    
	
	final etap_2_report activity;
	
	NoOpDialogListener(final etap_2_report act) {
		this.activity = act;
	} // NoOpDialogListener()		    
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {} // onClick()
	
} // class NoOpDialogListener
