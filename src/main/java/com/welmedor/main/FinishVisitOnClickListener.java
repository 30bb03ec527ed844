/*
 * Dialog button handler that closes the visit screen only when the context is a VisitActivity
 * started with the OPEN_CAMERA extra set true. From any other context, or without that flag, the
 * click does nothing.
 */
package com.welmedor.main;

import android.content.Context;
import android.content.DialogInterface;

final class FinishVisitOnClickListener implements DialogInterface.OnClickListener
{
	private final Context context;
	
	FinishVisitOnClickListener(Context context)
	{
		this.context = context;
	}
	
	public final void onClick(DialogInterface dialog,int which)
	{
		// проверяем, не с экрана ли открытия камеры изменяется параметра
	    if(context instanceof VisitActivity && ((VisitActivity)context).getIntent().getBooleanExtra("OPEN_CAMERA", false) == true)
	    {
	    	((VisitActivity)context).finish();
	    }
	}
}
