/*
 * Draws the route bitmap cached on the owner, shifting or scaling it to fit the current viewport.
 * It also decides, on each draw, whether a RouteDrawTask must be started for the visible area or
 * told to stop. A task's onProgressUpdate and onPostExecute invalidate the map, which leads back
 * into this draw, so panning, zooming and redrawing form one loop.
 */
package com.selvetec.traker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

final class RouteOverlay extends Overlay
{
	final etap_2_newopenmap owner;
	    
	public RouteOverlay(etap_2_newopenmap owner, Context context)
	{
		super(context);
		
		this.owner = owner;
	}

	@Override
	protected final void draw(Canvas canvas, MapView map, boolean shadow) 
	{
		if (!shadow) 
		{
			GeoPoint topLeft;
			// Viewport corners come from the screen's corner pixels and are compared with the
			// cached corners below.
			topLeft = (GeoPoint) map.getProjection().fromPixels(0, 0);
			
			GeoPoint bottomRight;
			bottomRight = (GeoPoint) map.getProjection().fromPixels(map.getWidth(), map.getHeight());
			
			if (owner.markerBitmap !=null && owner.markerBitmap.isRecycled() == false) 
			{
				Point txPos = new Point();
				
				map.getProjection().toMapPixels(owner.startPoint, txPos);
				
				double dW = Math.abs(owner.endPoint.getLatitudeE6()/1E6 - owner.startPoint.getLatitudeE6()/1E6);
				double dH = Math.abs(owner.endPoint.getLongitudeE6()/1E6 - owner.startPoint.getLongitudeE6()/1E6);
				
				double sW = Math.abs(bottomRight.getLatitudeE6()/1E6 - topLeft.getLatitudeE6()/1E6);
				double sH = Math.abs(bottomRight.getLongitudeE6()/1E6 - topLeft.getLongitudeE6()/1E6);
	
				double delW = dW/sW;
				double delH = dH/sH;
				
				// same span as the cached bitmap: just shift it; otherwise scale it
				if ((double)Math.round((double)(delW*10)) == 10 && (double)Math.round((double)(delH*10)) == 10) 
				{
					Log.v("jdoe", "Panning...");
					canvas.drawBitmap(owner.markerBitmap, txPos.x, txPos.y, null);
				}
				else
				{
					if (delW>0 && delH>0) 
					{
						Log.v("jdoe", "Zooming..."+Double.toString(delW)+" "+Double.toString(delH));
						// Otherwise the bitmap is scaled by the ratios: 720 pixels wide at ratio
						// 1.5 becomes 1080 and is drawn, while ratio 2 gives 1440 and is skipped
						// by the size check.
						int var_width = (int)Math.round(delW*owner.markerBitmap.getWidth());
						int var_height = (int)Math.round(delH*owner.markerBitmap.getHeight());
						Log.v("jdoe", "Scale "+Integer.toString(var_width)+" / "+Integer.toString(var_height));
						if (var_width>0 && var_height>0 && var_width<1081 && var_height<1921) 
						{
							Bitmap scaledBitmap = null;
							
							try 
							{
								scaledBitmap = Bitmap.createScaledBitmap(owner.markerBitmap, var_width, var_height, false);
							} catch (OutOfMemoryError ex) 
							{
								Log.v("jdoe", "Scale OutOfMemoryError");
							}
							
							if (scaledBitmap!=null) 
							{
								canvas.drawBitmap(scaledBitmap, txPos.x, txPos.y, null);
								scaledBitmap.recycle();
							}
						}
					}
				}	
			}
			
			
			// A running task for other corners is only told to stop; a later draw, once it is no
			// longer RUNNING, starts a new one. A running task for the same corners is left alone.
			if (owner.markerBitmap == null || owner.markerBitmap.isRecycled() || topLeft.equals(owner.startPoint) == false || bottomRight.equals(owner.endPoint) == false) 
			{
				if (owner.routeTask != null && owner.routeTask.getStatus()==AsyncTask.Status.RUNNING) 
				{
					if (owner.routeTask.topLeft.equals(topLeft) == false || owner.routeTask.bottomRight.equals(bottomRight) == false) 
					{
						Log.v("jdoe", "Cancel Draw!!");
						owner.routeTask.keepRunning = false;
					}
				}
				else
				{
					Log.v("jdoe", "Full Draw! "+Double.toString(topLeft.getLongitudeE6()/1E6)+" "+Double.toString(topLeft.getLatitudeE6()/1E6));

					owner.routeTask = new RouteDrawTask(owner, topLeft, bottomRight, map.getProjection());
					// The thread pool executor lets this task run alongside other AsyncTasks.
					owner.routeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

		}
	}

}
