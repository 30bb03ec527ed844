/*
 * Runnable that builds and shows a toast with the given text and duration, centred on screen.
 */
package com.welmedor.main;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

final class CenteredToastRunnable implements Runnable
{
	private final Context context;
	private final String message;
	private final int duration;
	
	CenteredToastRunnable (Context context, String message, int duration)
	{
		this.context = context;
		this.message = message;
		this.duration = duration;
	}
	
	public final void run()
	{
	    Toast toast = Toast.makeText(context, message, duration);
        // Keeps half of the toast's default x and y offsets, so it sits slightly off exact centre.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
	}
}
