/*
 * Renders, on a worker thread, a bitmap the size of the map view that holds the stored route,
 * parking markers and object markers, and refreshes the balloon overlay. drawMap does all the
 * drawing and sends status text, snapshots of the partial bitmap and lists of balloon items
 * through publishProgress. onProgressUpdate and onPostExecute then apply these on the UI thread to
 * the owner's fields: markerBitmap, startPoint, endPoint, mapInfoView and overlay 2. The bitmap is
 * tied to the topLeft and bottomRight corners, which RouteOverlay uses to pan or scale it and to
 * stop a task whose corners no longer match.
 */
package com.selvetec.traker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import com.selvetec.balloon.ItemizedBalloonOverlay;

final class RouteDrawTask extends AsyncTask<Object, Object, Object>
{
	final etap_2_newopenmap owner;
	/**
	 * Viewport corners this bitmap is drawn for; they are copied to owner.startPoint and
	 * owner.endPoint whenever a bitmap is handed over, and RouteOverlay compares them with the
	 * current viewport.
	 */
	public GeoPoint topLeft;
	public GeoPoint bottomRight;
	/**
	 * Volatile because RouteOverlay clears it on the UI thread while drawMap reads it on the
	 * worker thread. It is read only at the top of each route segment, so clearing it makes
	 * drawMap return the partly drawn bitmap there; a task already past the route loop runs to the
	 * end.
	 */
	public volatile boolean keepRunning = true;
	
	/**
	 * Used for every geo-to-pixel conversion in drawMap.
	 */
	private MapView.Projection projection;

	public RouteDrawTask(etap_2_newopenmap owner, GeoPoint _topLeft, GeoPoint _bottomRight, MapView.Projection projection ) 
	{
        super();
        this.owner = owner;
        this.topLeft = _topLeft;
        this.bottomRight = _bottomRight;
        this.projection = projection;
    }

	@Override
	protected Object doInBackground(Object... params) 
	{
		// The result is the drawn bitmap, or null when it could not be allocated; onPostExecute
		// handles both.
		return drawMap();
	}

	private Bitmap drawMap()
	{
		Bitmap bmp;
		int i;
        Cursor cur = null;
        
    	try 
    	{
    		// Sized like the map view so projected pixel positions land on it directly; on
    		// OutOfMemoryError the task returns null and the bitmap cached earlier stays in use.
    		bmp = Bitmap.createBitmap(owner.mapView.getWidth(), owner.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        	
		} catch (OutOfMemoryError ex) 
		{
			Log.v("jdoe", "OutOfMemoryError");
			return null;
		}
    	
    	Canvas canvas = new Canvas(bmp);

    	try 
    	{
			if (owner.toDate.length()>0) 
			{
				publishProgress(owner.getString(R.string.drawing_route));
				SQLiteDatabase db_obj = AppUtils.dbHelper.getReadableDatabase();
				// Rows are ordered by fid so that consecutive rows form consecutive segments.
				cur = db_obj.rawQuery("SELECT Lon, Lat, pSpeed FROM SOAP_GetRoute ORDER BY fid ASC;", null);
				if (cur != null) 
				{	
					if (cur.getCount()>0) 
					{	
						double var_distance = 0;
						cur.moveToFirst();
						Paint paint = new Paint();
						paint.setColor(Color.BLUE);
						paint.setStrokeWidth(5);
						paint.setStrokeJoin(Paint.Join.ROUND);
						paint.setStrokeCap(Paint.Cap.ROUND);
						paint.setAntiAlias(true);
						
						// Runs count-1 times; iteration i draws the segment from row i to row i+1,
						// so a single-row route draws nothing.
						for (i = 0; i < cur.getCount()-1; i++) 
						{
							if (!keepRunning) 
							{
								// The cursor is closed here because this early return skips the
								// closes further down.
								if (cur!=null) cur.close();
								return bmp;
							}
							
							try 
							{	
								// Every 50 segments after the first, it publishes percentage text
								// and the bitmap so far; with integer maths, i=100 of 400 rows
								// gives 25%.
								if (i%50 == 0 && i>0) 
								{
									Log.v("jdoe", "publishProgress...1");
									String model = owner.getString(R.string.drawing_route)+" "+ Integer.toString(i*100/cur.getCount())+"%";
									publishProgress(model);
									Log.v("jdoe", "publishProgress...2");
									// drawMap keeps drawing on this same bitmap afterwards, which
									// is why onProgressUpdate copies it.
									publishProgress(bmp);
								}

								// GeoPoint takes microdegrees with latitude first, so column 1
								// (Lat) comes before column 0 (Lon).
								GeoPoint gp1 = new GeoPoint((int) (cur.getDouble(1) * 1E6), (int) (cur.getDouble(0) * 1E6));
								Point startPoint = etap_2_newopenmap.geoToPixel(gp1, projection);

								double Speed_first = cur.getDouble(2);
								double first_Lon = cur.getDouble(0);
								double first_Lat = cur.getDouble(1);
								
								// Stepping here also leaves the cursor on the row the next
								// iteration starts from.
								cur.moveToNext();
								
								GeoPoint gp2 = new GeoPoint((int) (cur.getDouble(1) * 1E6), (int) (cur.getDouble(0) * 1E6));
								Point endPoint = etap_2_newopenmap.geoToPixel(gp2, projection);

								double Speed_second = cur.getDouble(2);
								double second_Lon = cur.getDouble(0);
								double second_Lat = cur.getDouble(1);
								
								// Counts two comparisons of the segment's first point against the
								// viewport corners; the line and arrow are drawn unless both hold,
								// while distance and markers below are handled in every case.
								int outside_scren = 0;
								if (gp1.getLongitudeE6() < topLeft.getLongitudeE6() && gp1.getLongitudeE6() > bottomRight.getLongitudeE6()) outside_scren++;
								if (gp1.getLatitudeE6() < bottomRight.getLatitudeE6() && gp1.getLatitudeE6() > topLeft.getLatitudeE6()) outside_scren++;
								
								if (outside_scren<2) 
								{
									paint.setColor(Color.BLUE);
									// segment colour follows the average speed of its two points
									int currentspeed = (int)((Speed_first + Speed_second)/2);
									if (prefs_maps.getRouteColorMode(owner.getApplicationContext()) == 2)
									{
										if (currentspeed<=6) 
											paint.setColor(Color.argb(255, 0, 128, 0)); //stop
										if (currentspeed>6 && currentspeed<=20) 
											paint.setColor(Color.argb(255, 0, 128, 192)); // slow
										if (currentspeed>20 && currentspeed<=60) 
											paint.setColor(Color.argb(255, 0, 0, 255)); // normal
										if (currentspeed>60 && currentspeed<=90) 
											paint.setColor(Color.argb(255, 255, 128, 0)); // fast
										if (currentspeed>90) 
											paint.setColor(Color.RED); //very fast
									}
									
									if (prefs_maps.getRouteColorMode(owner.getApplicationContext()) == 3)
									{
										if (currentspeed<=6) 
											paint.setColor(Color.argb(255, 0, 162, 232)); //stop
										if (currentspeed>6 && currentspeed<=20) 
											paint.setColor(Color.argb(255, 0, 96, 232)); // slow
										if (currentspeed>20 && currentspeed<=60) 
											paint.setColor(Color.argb(255, 0, 0, 255)); // normal
										if (currentspeed>60 && currentspeed<=90) 
											paint.setColor(Color.argb(255, 0, 0, 225)); // fast
										if (currentspeed>90) 
											paint.setColor(Color.argb(255, 0, 0, 150)); //very fast
									}
									
									canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
									
									// Arrows are drawn only for segments longer than 20 pixels;
									// mode 1 centres one on the segment midpoint, and mode 2 puts
									// a different drawable on the end point.
									if (prefs_maps.getArrowMode(owner.getApplicationContext())>0) 
									{
										if (AppUtils.pixelDistance(startPoint, endPoint)>20) 
										{
											Bitmap arrow = BitmapFactory.decodeResource(owner.getResources(), R.drawable.arrow);

											// Point coordinates are ints, so the midpoint is
											// truncated before widening: x values 3 and 8 give 5.
											double center_x = (endPoint.x + startPoint.x)/2; 
									        double center_y = (endPoint.y + startPoint.y)/2;
											if (prefs_maps.getArrowMode(owner.getApplicationContext())==2) 
											{
												center_x = endPoint.x; 
										        center_y = endPoint.y;
												arrow = BitmapFactory.decodeResource(owner.getResources(), R.drawable.arrow_v2);
											}
									        
									        // Angle in degrees from the screen deltas; because y
									        // grows downward, a segment from (0,0) to (10,10)
									        // gives 45, and postRotate turns the arrow clockwise
									        // by that amount.
									        double angle = Math.atan2((endPoint.y - startPoint.y), (endPoint.x - startPoint.x)) * 180 / Math.PI;
									        float rotation = (float) (angle);
									        
									        int w=arrow.getWidth();
									        int h=arrow.getHeight();

									        Matrix mtx = new Matrix();
									        mtx.postRotate(rotation);

									        // Rotating enlarges the bitmap's bounding box, so the
									        // offsets below use the rotated size to keep the
									        // arrow's middle on the chosen point.
									        Bitmap rotatedBMP = Bitmap.createBitmap(arrow, 0, 0, w, h, mtx, true);

									        canvas.drawBitmap(rotatedBMP, (int)(center_x-rotatedBMP.getWidth()/2), (int)(center_y-rotatedBMP.getHeight()/2), null);
										}
									}
								}
								
								// Distance is summed for every segment, including ones not drawn;
								// NaN results are skipped.
								double dist = AppUtils.distance(first_Lon, first_Lat, second_Lon, second_Lat);
								if(!Double.isNaN(dist)) var_distance=var_distance+dist;
								
								// Start marker on the first point, shifted left 10 dp and up 34
								// dp; at density 2 that is 20 and 68 pixels.
								if (i == 0) 
									canvas.drawBitmap(BitmapFactory.decodeResource(
											owner.getResources(), R.drawable.point_route),
											startPoint.x - (int) (10 * AppUtils.density + 0.5f),
											startPoint.y - (int) (34 * AppUtils.density + 0.5f),
											null);
								
								// On the last iteration, the finish marker and total label go at
								// the start point of the final segment.
								if (i == cur.getCount() - 2) 
								{
									canvas.drawBitmap(BitmapFactory.decodeResource(
											owner.getResources(), R.drawable.finish_route),
											startPoint.x - (int) (10 * AppUtils.density + 0.5f),
											startPoint.y - (int) (34 * AppUtils.density + 0.5f),
											null);
									// A total of 12345 metres shows as "~12.3 km"; a non-empty
									// reportValue is shown in place of the computed sum.
									DecimalFormat df = new DecimalFormat("#0.0");
									if ("".equals(etap_2_service.reportValue)) 
									{
										String lbl_total = "~" + df.format((var_distance/1000))+ " km";
										AppUtils.drawLabel(canvas, lbl_total, Typeface.defaultFromStyle(Typeface.BOLD), Color.argb(255, 255, 174, 201), Color.BLACK, startPoint.x - (int) (20 * AppUtils.density + 0.5f), startPoint.y - (int) (38 * AppUtils.density + 0.5f));
									}
									else 
									{
										String lbl_total = etap_2_service.reportValue + " km";
										AppUtils.drawLabel(canvas, lbl_total, Typeface.defaultFromStyle(Typeface.BOLD), Color.argb(255, 255, 174, 201), Color.BLACK, startPoint.x - (int) (20 * AppUtils.density + 0.5f), startPoint.y - (int) (38 * AppUtils.density + 0.5f));
									}
								}
								
							} catch (Exception e) 
							{
								// A failure in one segment is logged and the loop goes on with the
								// next i.
								String err = "OGM Route: " + e.getLocalizedMessage();
								gps_timer.logAsync(err, 30);
							}
                        }
					}
				}
				
			}	
			
			// Closed before cur is reused for the object query.
			if (cur!=null) cur.close();
		
	        if (etap_2_service.routePoints!=null) 
	        {
	    		// Parking markers need routePoints and are skipped when toDate is "ROUTE" in any
	    		// letter case.
	    		if ("ROUTE".equalsIgnoreCase(owner.toDate)==false) 
	    		{
	    			publishProgress(owner.getString(R.string.drawing_parking));
	                for(ParkingSpot tmp : etap_2_service.routePoints)
					{
						try 
						{
							GeoPoint gp3 = new GeoPoint((int)(tmp.latitude * 1E6), (int)(tmp.longitude * 1E6));
							Point startPoint = etap_2_newopenmap.geoToPixel(gp3, projection);
							
							canvas.drawBitmap(BitmapFactory.decodeResource(
									owner.getResources(), R.drawable.parking),
									startPoint.x - (int) (8 * AppUtils.density + 0.5f),
									startPoint.y - (int) (8 * AppUtils.density + 0.5f),
									null);
							
							AppUtils.drawLabel(canvas, tmp.name, Typeface.defaultFromStyle(Typeface.BOLD), Color.argb(255, 153, 216, 234), Color.BLUE, startPoint.x - (int) (15 * AppUtils.density + 0.5f), startPoint.y + (int) (20 * AppUtils.density + 0.5f));
						} catch (Exception e) 
						{
							String err = "[К] Отрис.парковки: " + e.getLocalizedMessage();
							gps_timer.logAsync(err, 91);
						}
						
					}
	    		}
	        }
	        
            // Every object query yields six columns in the same order: label, Lon, Lat, time text,
            // ID, icon keyword. Special objectId values swap in a one-row query with that same
            // layout.
            publishProgress(owner.getString(R.string.drawing_objects));
            // user-supplied values are bound as query arguments
            String[] mysql_args = new String[] { String.valueOf(prefs.getServerLogin(owner.getApplicationContext())) };
            // Viewport corners are converted from microdegrees to degrees so that only objects
            // inside the visible area are returned.
            String mysql_select = "SELECT name, Lon, Lat, last_time, ID, image FROM SOAP_GetAllObjects WHERE group_x NOT IN ("+ etap_2_service.lastResult +") AND login=? AND Lon>"+Double.toString(topLeft.getLongitudeE6()/1E6)+" AND Lon<"+Double.toString(bottomRight.getLongitudeE6()/1E6)+" AND Lat>"+Double.toString(bottomRight.getLatitudeE6()/1E6)+" AND Lat<"+Double.toString(topLeft.getLatitudeE6()/1E6)+";";
            if (etap_2_newopenmap.objectId==-5)
            {
            	// For -5, the newest gps_log row is drawn as a yellow marker.
            	mysql_select = "SELECT '', pLongitude, pLatitude, strftime('%d.%m.%Y %H:%M', pStamp), -5, 'yellow' FROM gps_log WHERE pSpeed<35385 ORDER BY fid DESC LIMIT 1;";
            	mysql_args = null;
            }
            if (etap_2_newopenmap.objectId==-6 || etap_2_newopenmap.objectId==-66)
            {
            	// For -6, -66 and -7, a single synthetic row is built from the owner's longitude
            	// and latitude, with lastMessage bound as the time column; -7 differs only in its
            	// ID and blue icon.
            	mysql_select = "SELECT '', "+Double.toString(etap_2_newopenmap.longitude)+", "+Double.toString(etap_2_newopenmap.latitude)+", ?, "+Long.toString(etap_2_newopenmap.objectId)+", 'yellow';";
            	mysql_args = new String[] { String.valueOf(etap_2_newopenmap.lastMessage) };
            }
            if (etap_2_newopenmap.objectId==-7)
            {
            	mysql_select = "SELECT '', "+Double.toString(etap_2_newopenmap.longitude)+", "+Double.toString(etap_2_newopenmap.latitude)+", ?, "+Long.toString(-7)+", 'blue';";
            	mysql_args = new String[] { String.valueOf(etap_2_newopenmap.lastMessage) };
            }
            if (etap_2_newopenmap.objectId==-8 && etap_2_newopenmap.lastMessage.length()>0)
            {
            	// For -8 with a non-empty lastMessage, the row comes from the trade database,
            	// matched on pTime, using the alarm icon.
            	mysql_select = "SELECT IFNULL(pl.info,tt.adress_full), tt.longitude, tt.latitude, IFNULL(tt.name,tt.tradenet_cod), 0, 'alarm' FROM plan_log AS pl LEFT JOIN clients_tt AS tt ON tt.cod=pl.cod_clients_tt WHERE pTime=?";
            	cur = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(mysql_select, new String[] { etap_2_newopenmap.lastMessage });
            }
            else
            {
            	cur = AppUtils.dbHelper.getReadableDatabase().rawQuery(mysql_select, mysql_args);
            }
            if (cur != null && cur.getCount()>0)
            {
                cur.moveToFirst();

            	for (i=0; i<cur.getCount(); i++)
            	{
	            		try
						{
	            			GeoPoint p = new GeoPoint((int) (cur.getDouble(2) * 1E6), (int) (cur.getDouble(1) * 1E6));
							Point startPoint = etap_2_newopenmap.geoToPixel(p, projection);
							int resource_icon = R.drawable.norm;
							
							// Each matching keyword overwrites the one before, so the last match
							// in this order wins: "alarm yellow" gives yellow. With no match, the
							// icon stays norm.
							if (cur.isNull(5) == false) 
							{
								if (cur.getString(5).contains("no_signal"))
									resource_icon = R.drawable.no_signal;
								if (cur.getString(5).contains("alarm"))
									resource_icon = R.drawable.alarm;
								if (cur.getString(5).contains("orange"))
									resource_icon = R.drawable.orange;
								if (cur.getString(5).contains("yellow"))
									resource_icon = R.drawable.yellow;
								if (cur.getString(5).contains("blue"))
									resource_icon = R.drawable.blue;
							}
							canvas.drawBitmap(BitmapFactory.decodeResource(owner.getResources(), resource_icon), startPoint.x - (int) (8 * AppUtils.density + 0.5f), startPoint.y - (int) (8 * AppUtils.density + 0.5f), null);
							AppUtils.drawLabel(canvas, cur.getString(0), Typeface.defaultFromStyle(Typeface.BOLD), Color.argb(255, 239, 228, 176), startPoint.x + (int) (10 * AppUtils.density + 0.5f), startPoint.y - (int) (1 * AppUtils.density + 0.5f));
							
							// When the row's ID equals objectId (for example the -7 row),
							// lastMessage replaces the time column as the second label.
							if (etap_2_newopenmap.lastMessage.length()>0 && cur.getInt(4)==etap_2_newopenmap.objectId)
							{
								AppUtils.drawLabel(canvas, etap_2_newopenmap.lastMessage, Typeface.defaultFromStyle(Typeface.NORMAL), Color.argb(255, 239, 228, 176), Color.BLACK, startPoint.x + (int) (10 * AppUtils.density + 0.5f), startPoint.y - (int) (1 * AppUtils.density + 0.5f));
							}
							else
							{
								if (cur.isNull(3) == false)
									AppUtils.drawLabel(canvas, cur.getString(3), Typeface.defaultFromStyle(Typeface.NORMAL), Color.argb(255, 239, 228, 176), Color.BLACK, startPoint.x + (int) (10 * AppUtils.density + 0.5f), startPoint.y - (int) (1 * AppUtils.density + 0.5f));
							}

						} catch (Exception e)
						{
							String err = "Ошибка маркера OGM: " + e.getLocalizedMessage();
							gps_timer.logAsync(err, 92);
						}
	            		// Advancing outside the try means a failing row still moves the cursor on.
	            		cur.moveToNext();
            	}
            }
            
        	List<?> lst = owner.mapView.getOverlays();

        	// Latitude span of the viewport in degrees; corners at 55.75 and 55.73 give 0.02.
        	double diffGA = (double)(topLeft.getLatitudeE6()/1E6 - bottomRight.getLatitudeE6()/1E6);  
        	
        	// Balloon mode 2 allows spans below 0.07, mode 0 gives a limit of 0 that no positive
        	// span passes, and any other mode gives 0.03.
        	int amount_in_cluster = prefs_maps.getBalloonMode(owner.getApplicationContext());
        	double balloon_limit = 0.03;
            
        	if (amount_in_cluster==2) balloon_limit = 0.07;
        	if (amount_in_cluster==0) balloon_limit = 0;
        	
        	DecimalFormat df = new DecimalFormat("#0.0");
        	
        	// Balloons also require a route date and an objectId other than -6, -8 and -66.
        	if (diffGA < balloon_limit && lst.size()==3 && owner.toDate.length()>0 && etap_2_newopenmap.objectId!=-6 && etap_2_newopenmap.objectId!=-8 && etap_2_newopenmap.objectId!=-66) 
        	{
        		publishProgress(owner.getString(R.string.drawing_route));
    			String mysql_route;
        		
                Cursor c;
                try 
                {
                	mysql_route = "SELECT Lon, Lat, pSpeed, pTime FROM SOAP_GetRoute WHERE Lon>"+ Double.toString(topLeft.getLongitudeE6()/1E6)+" AND Lon<"+ Double.toString(bottomRight.getLongitudeE6()/1E6)+" AND Lat>"+Double.toString(bottomRight.getLatitudeE6()/1E6)+" AND Lat<"+Double.toString(topLeft.getLatitudeE6()/1E6)+";";
                	c = AppUtils.dbHelper.getReadableDatabase().rawQuery(mysql_route, null);
                    if (c != null)
                	{
                        if (c.getCount()>0)
                        {
                        	c.moveToFirst();
                        	// Balloons need exactly three entries in the list; entry 2, an
                        	// ItemizedBalloonOverlay, is refilled on the UI thread (onProgressUpdate)
                        	// with one item per route point in the viewport, titled by pTime, with
                        	// speed formatted "#0.0".
                        	ArrayList<OverlayItem> balloons = new ArrayList<OverlayItem>();
                        	
                        	for (i=0; i<c.getCount(); i++)
                        	{
            	                GeoPoint geoPoint;
            	                geoPoint = new GeoPoint((int) (c.getDouble(1) * 1E6), (int) (c.getDouble(0) * 1E6));
            	                balloons.add(new OverlayItem(c.getString(3), df.format(c.getDouble(2))+ " " + owner.getString(R.string.layout_main_kilimeters_per_hour), geoPoint));
            	                c.moveToNext();
                        	}
                        	publishProgress(balloons);
                        }
                	}
                	// Closed here; an exception before this point is only logged.
                	if (c!=null) c.close();
                    
                } catch (Exception e) 
                {
                	String ex = "Ош.AsyncTaskBaloon: "+e.getLocalizedMessage();
                	gps_timer.logAsync(ex, 0);
                }

        		
        	}
        	
        	// Zoomed out past the limit, an empty list is published, which onProgressUpdate turns
        	// into a cleared overlay; this is skipped when the overlay is already empty, and a
        	// span exactly equal to the limit triggers neither branch.
        	if (lst.size()==3 && diffGA > balloon_limit) 
        	{
        		ItemizedBalloonOverlay overlay = (ItemizedBalloonOverlay)owner.mapView.getOverlays().get(2);
        		if (overlay.size()>0) publishProgress(new ArrayList<OverlayItem>());
        	}

    	}
    	catch (Exception e) 
    	{
    		String err = "Глобальная ошибка OGM: "+e.getLocalizedMessage();
    		gps_timer.logAsync(err, 93);
    	}
		
    	// Closes whichever cursor was assigned last, on both the normal path and the exception
    	// path.
    	if (cur!=null) cur.close();
    	
		return bmp;
	}

	@Override
	protected final void onPreExecute() 
	{
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Object... values) 
	{
		super.onProgressUpdate(values);

		// Progress values are status text, the partially drawn bitmap or the balloon items.
		if (values[0] instanceof String == true) 
		{
			// Status text stays visible until onPostExecute hides it.
			owner.mapInfoView.setText((String)values[0]);
			owner.mapInfoView.setVisibility(View.VISIBLE);
		}	
		
		if (values[0] instanceof ArrayList) 
		{
			ItemizedBalloonOverlay overlay = (ItemizedBalloonOverlay) owner.mapView.getOverlays().get(2);
			// Clearing before adding makes an empty list empty the overlay.
			overlay.clear();
			overlay.addItems((ArrayList<OverlayItem>) values[0]);
		}
		
		if (values[0] instanceof Bitmap == true) 
		{
			try 
			{
				// The previous snapshot is recycled, then replaced by an immutable copy, so the
				// worker can keep drawing on its own bitmap. The corners are updated at the same
				// time so RouteOverlay knows which viewport the copy covers.
				if (owner.markerBitmap!=null) owner.markerBitmap.recycle();
				owner.markerBitmap = ((Bitmap) values[0]).copy(Bitmap.Config.ARGB_8888, false);
				owner.startPoint = topLeft;
				owner.endPoint = bottomRight;
				// Invalidating makes RouteOverlay.draw run with the new snapshot.
				owner.mapView.invalidate();
			}	
			catch (Exception e) 
			{
				String error = "Bitmap onProgressUpdate: "+e.getLocalizedMessage();
				gps_timer.logAsync(error, 0);
			}
		}
	}

	@Override
	protected final void onPostExecute(Object result) 
	{
		super.onPostExecute(result);
		
		if (result!=null) 
		{
			// Same handover as for progress snapshots; the worker's bitmap is recycled because
			// only the copy is kept. A null result leaves the earlier bitmap and corners in place.
			if (owner.markerBitmap!=null) owner.markerBitmap.recycle();
			owner.markerBitmap = ((Bitmap) result).copy(Bitmap.Config.ARGB_8888, false);
			owner.startPoint = topLeft;
			owner.endPoint = bottomRight;
			
			((Bitmap) result).recycle();
		}
		
		// The status text is hidden whether or not a bitmap was produced.
		owner.mapInfoView.setVisibility(View.INVISIBLE);
		owner.mapView.invalidate();
	}
	
}
