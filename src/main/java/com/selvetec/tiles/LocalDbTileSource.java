/*
 * Resolves each requested tile by searching the local SQLite map databases listed by AppUtils,
 * skipping any path marked hidden in map_list. The first database holding a non-null image for the
 * tile has its blob written to one of five rotating files in the osmdroid/tiles folder on external
 * storage, and that file's relative name is returned. If no database supplies the tile, a
 * placeholder none.tile is created from the no_tile drawable when it is absent, and "/none" is
 * returned. Errors on a database are logged through gps_timer, and the search moves on to the next
 * one.
 */
package com.selvetec.tiles;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import geo.tiles.TileMath;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

/**
 * Tile source that reads tiles from the local SQLite map databases.
 */
public final class LocalDbTileSource extends org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase {
	/**
	 * Static rotating counter naming cached tile files sky_0 to sky_4; each file is overwritten
	 * after five more writes.
	 */
	public static int fileCounter =0;
	private Context context = null;
	
	public LocalDbTileSource(final String aName, Context aContext, final int aZoomMinLevel,
			final int aZoomMaxLevel) {
		super(aName, ResourceProxy.string.base, aZoomMinLevel, aZoomMaxLevel, 256, "");
		this.context =	aContext;
					
	}

	@Override
	 public final String getTileRelativeFilenameString(final MapTile pTile) {
	  String str_path ="/none";
	  String src_path = "";
	  List<String> Items;
	  String map_path ="";
	  Context μContext = this.context;
	  Items = AppUtils.getMapPaths();
	  Cursor hideCount;
	  SQLiteDatabase LocalDb;
	  for(int i=0;i<Items.size(); i++)
	  {
		  hideCount = AppUtils.dbHelper.getReadableDatabase().rawQuery(
					"SELECT COUNT(*) FROM map_list WHERE map_hide=1 AND map_path=?;", new String[] { Items.get(i) });
		  hideCount.moveToFirst();
		  // Only paths with no hidden entry in map_list are opened; hideCount is closed after this
		  // branch either way.
		  if(hideCount.getInt(0)==0)
	  {
		  	src_path= Items.get(i);
		  
            
		  	LocalDb = null;
		  	Cursor hist_cursor = null;
		  	FileOutputStream fos = null;
		  	try 
		  	{
		  		LocalDb = SQLiteDatabase.openDatabase(src_path, null, SQLiteDatabase.OPEN_READONLY);
		  		if(LocalDb!=null)
		  		{
		  			// Stored z is 17 minus pTile.getZoomLevel(); e.g. zoom 5 is queried as z=12.
		  			map_path ="SELECT image FROM tiles WHERE x = "+Integer.toString(pTile.getX())+" AND y="+Integer.toString(pTile.getY())+" AND z="+Integer.toString(17-pTile.getZoomLevel())+";";
		  			// now do table type check for Modis
		  			boolean isModis = false;
		  			// A database without an info table throws here and is skipped through the
		  			// catch. A provider value of 10080 while TileMath.projectionMode is 1 skips
		  			// this database even if it holds the tile.
		  			hist_cursor = LocalDb.rawQuery("SELECT * FROM info;",null);
		  			if(hist_cursor!=null&&hist_cursor.getCount()>0)
		  			{
		  				hist_cursor.moveToFirst();
		  				int columnIndex = hist_cursor.getColumnIndex("provider");
		  				if ((columnIndex >= 0) && (!hist_cursor.isNull(columnIndex))){
		  					isModis = (hist_cursor.getInt(columnIndex)==10080) && (TileMath.projectionMode==1);
		  				}else {
		  					isModis = false;
		  				}
		  			}else {
		  				isModis = false;
		  			}
		  			if(hist_cursor!=null&&!hist_cursor.isClosed())hist_cursor.close();
		  			hist_cursor = LocalDb.rawQuery(map_path,null);
		  				
		  			
		  			if(hist_cursor!=null&&hist_cursor.getCount()>0&&!isModis)
		  			{
		  				hist_cursor.moveToFirst();
		  				
		  				if (!hist_cursor.isNull(0))
		  				{
		  						
		  						// Names cycle sky_0 through sky_4 and then back to sky_0.
		  						map_path = "sky_"+Integer.toString(fileCounter);
		  						fileCounter++;
		  						if(fileCounter>4)fileCounter =0;
		  						
		  						
		  						byte[] blob;
		  						blob = hist_cursor.getBlob(0);
	  						
		  						fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+"/osmdroid/tiles/"+map_path+".tile");
		  						fos.write(blob);
		  						fos.close();
		  						// The returned path has a leading slash and no .tile ending, e.g.
		  						// /sky_2 for the file sky_2.tile.
		  						str_path ="/"+map_path;
		  						hist_cursor.close();
		  						hideCount.close();
		  						LocalDb.close();
		  						// Everything, including this path's hideCount, is closed before
		  						// the early return, because the closes after the branch are
		  						// skipped.
		  						return str_path;
		  						
		  				}
		  						
		  			}
		  			if(hist_cursor!=null)hist_cursor.close();
		  			
		  			LocalDb.close();
		  		}
		  	}catch (Exception e) 
		  	{
		  			if(fos!=null)try{fos.close();}catch(Exception ignored){}
		  			if(hist_cursor!=null&&!hist_cursor.isClosed())hist_cursor.close();
		  			if(LocalDb!=null&&LocalDb.isOpen())LocalDb.close();
		  			// A failure on one database is only logged, and the loop continues with the
		  			// next path.
		  			map_path = "getTileRelativeFilenameString:"+e.getLocalizedMessage();
		  			gps_timer.logAsync(map_path, 0);	
		  	}
	  }
	  hideCount.close();
	  }
	  File nfn2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/osmdroid/tiles/none.tile");
	  // The placeholder is written only once; later calls reuse the existing file.
	  if(!nfn2.exists())
	  {
		try 
		  	{
			  
		  		Bitmap bMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_tile);

		  		FileOutputStream fos; fos = new FileOutputStream(nfn2.toString());
		  		bMap.compress(Bitmap.CompressFormat.PNG, 90, fos); 
		  		fos.close();
			        
		      
		  	}catch (Exception exception) {
		  		src_path = "file_no:"+exception.getLocalizedMessage();
				gps_timer.logAsync(src_path, 0);	
		  	}	
	  }
	  // Still /none unless a database supplied the tile above.
	  return str_path;
	 }
	
}
