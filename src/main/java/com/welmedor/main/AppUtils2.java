/*
 * Collects the static helpers the app calls for its local SQLite data, device identity,
 * trade-point visits, printable documents, dialogs, alarms and network time. Most query helpers
 * share the static dbHelper, which sendLogInBackground or matchesStoredRecord create on first use;
 * most failures are caught and written through sendLogInBackground instead of being thrown. The
 * device id kept in imei is filled by refreshDeviceId and then feeds generateGuid,
 * fetchLicenseFromUrl and checkLicense, so while it is empty, ids carry zeros in its place. A
 * visit runs from beginTtVisit, which writes DOCUMENT_VISIT and an open TT_VISIT_LOG row, through
 * getActiveVisitingTtGuid, which reads the newest log row, to endTtVisit, which posts the visit
 * and closes that row. When serverTimeOffset is positive, visit timestamps use it instead of the
 * device clock.
 */
package com.welmedor.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.welmedor.custom.AesBase64Decoder;
import com.welmedor.custom.AlarmReceiver;
import com.welmedor.custom.AlarmTaskReceiver;
import com.welmedor.custom.AmountToWords;
import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.ListItem;
import com.welmedor.custom.NomenclatureCache;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;
import com.welmedor.prefs.PrefsTradePrint;
import com.welmedor.task.FtpDownloadTask;
import com.welmedor.task.FtpExchangeTask;
import com.welmedor.task.ZipImportTask;
import com.welmedor.treeview.TreeBuilder;
import com.welmedor.treeview.TreeModel;
import com.welmedor.treeview.TreeStateManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Every member is static, so the fields below act as process-wide state seen by every caller and
 * every thread.
 */
public final class AppUtils2 {

    	//////////////////////////////////////////////////////////////
	//глобальные переменные///////////////////////////////////////
	//////////////////////////////////////////////////////////////
	
	public static String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Only sendLogInBackground and matchesStoredRecord create it when it is null; the other query
	 * helpers dereference it directly and assume an earlier call has set it.
	 */
	public static SelvetecDbHelper dbHelper = null;

	
	//идентификатор устройства (IMEI или его замена)
	public static String imei = "";

	/**
	 * Zero means no server time is known, and beginTtVisit and endTtVisit then use the device
	 * clock; only a positive value replaces it. volatile makes a value written on a background
	 * thread visible to readers on other threads.
	 */
	public static volatile long serverTimeOffset = 0;	//(1ms) смещение времени сервера относительно SystemClock.elapsedRealtime()
	
	/**
	 * Overwritten by beginTtVisit each time it creates a new visit, and set to null when the
	 * constant is missing from CONSTANTS.
	 */
	public static String visitCode1C = null;	//значение константы 1С с кодом посещения
	public static boolean initialized = false;
	public static boolean enabled = true;
	

	/**
	 * Returns a notification built for the running API level; channelId is applied only on API 26
	 * and up, and a null channelId also skips the ongoing flag and the service category.
	 */
	public static Notification buildNotification(Context context, int res, String title, String text, PendingIntent intent, String channelId)
	{
		Notification localNotification = null;
		// Notification.Builder exists from API 11, but build() is used only from API 16, so older
		// devices take the legacy constructor path below.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			Notification.Builder builder = new Notification.Builder(context)
					.setSmallIcon(res).setWhen(System.currentTimeMillis())
					.setContentTitle(title).setContentText(text).setContentIntent(intent);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (channelId != null)) 
			{
				// With a channel id the notification is marked ongoing, so the user cannot swipe
				// it away until the app cancels it.
				builder.setOngoing(true);
				try{
					// setCategory and setChannelId are looked up by reflection so the call
					// compiles against SDKs that lack them; if either lookup fails, the exception
					// is swallowed and the notification is built without it.
					builder.getClass().getMethod("setCategory", String.class).invoke(builder, "service");
					builder.getClass().getMethod("setChannelId", String.class).invoke(builder, channelId);
				} catch(Exception e){}
			}
			// build() is also invoked reflectively; if that fails, localNotification stays null.
			try	{ localNotification = (Notification)builder.getClass().getMethod("build").invoke(builder); } 
			catch (Exception e) {}
			
		}else//устаревший вариант для старых версий
		{
			// The legacy path always uses R.string.notify_title as ticker text, and it sets title,
			// text and intent through the reflective setLatestEventInfo call, whose failure is
			// ignored.
			localNotification = new Notification(res, context.getString(R.string.notify_title), System.currentTimeMillis());
			try	{
				localNotification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class)
				.invoke(localNotification, context, title, text, intent);
			}catch (Exception e) {}
		}
		
		// The sync icon marks a quiet status notice, so only other icons get sound, vibration,
		// lights and auto-cancel on tap.
		if(res != android.R.drawable.stat_notify_sync)
		{
			localNotification.defaults |= Notification.DEFAULT_SOUND;
			localNotification.defaults |= Notification.DEFAULT_VIBRATE;
			localNotification.defaults |= Notification.DEFAULT_LIGHTS;
			localNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		return localNotification;
	}
	
	
	
	/**
	 * Starts the camera app with an output file under storagePath/mt_app/photos and returns its
	 * Uri so the caller can find the picture when the result arrives.
	 */
	public static Uri takePhoto(Activity _activity) 
	{
		Uri mCurrentPhotoUri = null;
		
		try {
			String JPEG_FILE_SUFFIX = ".jpg";
			// Builds names such as dd-MM-yy_hh-mm-ss.jpg; DateFormat pattern hh is the 12-hour
			// clock.
			String suffixDate = DateFormat.format("dd-MM-yy", System.currentTimeMillis()) + "_" + DateFormat.format("hh-mm-ss", System.currentTimeMillis());
			String filename =  suffixDate + JPEG_FILE_SUFFIX;

			//создаем папку для фото
			File imagesDir = new File(storagePath+"/mt_app/photos");
			// mkdirs creates the missing parents too; its result is not checked, so a failure only
			// shows later when the camera cannot write.
			if(!imagesDir.exists()) imagesDir.mkdirs();
			
			// The Uri is set before the intent is sent, so if startActivityForResult throws, the
			// caller still gets this Uri although no photo will be written.
			mCurrentPhotoUri = Uri.fromFile(new File(storagePath+"/mt_app/photos/"+filename));
			
	    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    	intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
	    	intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//высокое качество фото
	    	//разрешить передачу file:// URI камере
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	    		try { StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null); } catch (Exception e) {}
	    	}
	    	// The result comes back to the activity's onActivityResult with request code 1337.
	    	_activity.startActivityForResult(intent, 1337);
	    	sendLogInBackground("Cъемка (ST) в "+filename,  _activity.getApplicationContext());
		}
		catch (Exception ex1) {sendLogInBackground("Ош. (ST): "+ex1.getLocalizedMessage(), _activity.getApplicationContext());}
		
		return mCurrentPhotoUri;
	}

	
	/**
	 * Builds a spinner adapter from one table: each row gives a key and a label, the keys are
	 * grouped so each key appears once, and an empty adapter is returned when there are no rows or
	 * the query fails.
	 */
	public static CatalogAdapter createTableAdapter(Context context, String tableName, String keyField, String labelField, String whereField)
	{
		CatalogAdapter spinAdapter = new CatalogAdapter(context, new SpinnerItem[]{});
		Cursor cursor = null;
		try
		{
			// A null key is only logged; the query still runs with the word null in it and then
			// usually fails into the catch below.
			if(keyField == null) sendLogInBackground("Ош.файла 1\u0421: таблица "+tableName, context);
			// A null label column is replaced by the literal *** so the SELECT stays well-formed.
			if(labelField == null){sendLogInBackground("Ош.файла 1\u0421: таблица "+labelField, context); labelField = "***";}
		
			// Example: table T, key GUID, label Name, filter A=1 gives SELECT GUID, Name FROM T
			// WHERE A=1 GROUP BY GUID ORDER BY Name ASC; whereField is inserted as raw SQL.
			String sql = "SELECT "+keyField+", "+labelField+" FROM "+tableName;
			if(whereField != null) sql += " WHERE "+whereField;	
			sql += " GROUP BY "+keyField+" ORDER BY "+labelField+" ASC;";
			
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
	
			// Rows are copied in cursor order, so the adapter keeps the ORDER BY label sort.
			if(cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				SpinnerItem [] spinarr = new SpinnerItem[cursor.getCount()];
				for(int i=0;i<cursor.getCount(); i++)
				{
					spinarr[i] = new SpinnerItem(cursor.getString(0),cursor.getString(1));
					cursor.moveToNext();
				}
				spinAdapter = new CatalogAdapter(context, spinarr);
			}
		}catch (Exception ex1) {sendLogInBackground("Ош.getSpinnerAdapterByTable: "+ex1.getLocalizedMessage(), context); sendLogInBackground("Ош.: "+tableName, context);}

		// Closed on every path, because the catch above does not return.
		if(cursor != null)	cursor.close();
		return spinAdapter;
	}
	

	/**
	 * Builds the goods tree for one screen: optional group nodes first, then one node per goods
	 * row, each with a map of display values keyed by its id. Returns null when the query gives no
	 * rows (after a toast) or anything throws; aParameters must not be null because its length is
	 * read.
	 */
	public static NomenclatureCache loadTreeData(Context context, int tree_type, boolean is_groups, boolean show_all, int group_level, String selectedGuids, int price_num, int varSklID, String[] aParameters)
	{
		DecimalFormat df = new DecimalFormat("#0.00");
		
		try
		{		
			String parid = null;
			// treeTemp holds only the parent/child structure, while treeNodes maps each id to its
			// label and display fields; both go into the returned NomenclatureCache.
			TreeModel treeTemp = new TreeStateManager();
			java.util.Map<String, java.util.Map<String,?>> treeNodes = new java.util.HashMap<String,java.util.Map<String, ?>>();
			TreeBuilder treeHash = new TreeBuilder(treeTemp);
			boolean isSinglePart = true;
			
			String [] gMap = null;
			if(is_groups)
			{
				// group_level 1 reads the category table and any other level reads the parent
				// table, and group_column below picks the matching goods column, GrpID1 or GrpID0.
				String[][] marr = (group_level == 1)  ? getTableStringMatrix(context, "SELECT GUID, IFNULL(ParId,''), Name FROM CATALOG_NOMENCLATURE_GROUP_CATEGORY LIMIT 5000") : getTableStringMatrix(context, "SELECT GUID, IFNULL(ParId,''), Name FROM CATALOG_NOMENCLATURE_GROUP_PARENT LIMIT 5000");
				gMap = new String[marr.length];
				for(int i=0;i<marr.length; i++)
				{
					String id = marr[i][0];
					parid = marr[i][1];
					String Name = marr[i][2];
					
					// While the top of the tree is a single chain, each group that no later row
					// shares a parent with hands its children up to its own parent. Example: rows
					// A(root), B(under A), C(under B), D(under B): A passes B to the root, B
					// passes C and D to the root, then C has the sibling D and the lifting stops,
					// so C and D become roots and A and B are left without children.
					if(isSinglePart){//убираем общий корень
						boolean isChild = false;
						for(int k=i+1; k<marr.length; k++){
							if(marr[k][1].equals(parid)){
								isChild = true;
								break;
							}
						}
						
						if(!isChild){
							//переносим потомков на уровень выше, до первого узла с несколькими потомками
							for(int k=i+1; k<marr.length; k++)
								if(marr[k][1].equals(id))
									marr[k][1] = parid;
						}else
							isSinglePart = false;
					}
					
					// A group attaches to its parent only if that parent was added earlier;
					// otherwise it becomes a root, so the result depends on parents coming before
					// children in the query order.
					if((parid != null) && (parid.length() > 0) && treeTemp.contains(parid)) treeHash.addChild(parid, id);
						else treeHash.addRoot(id);

					Map<String, String> m = new HashMap<String, String>();
					m.put("label", Name);
					m.put("group", "1");
			
					treeNodes.put(id, m);
					
					// gMap keeps group ids in read order for the empty-group pass after the goods
					// are added.
					gMap[i] = id;
				}
			}

			
			String group_column = (group_level == 1) ? "GrpID1" : "GrpID0";
			List<String> filterList = new ArrayList<String>();
			// Slots 2 and 3 of aParameters, when present and non-null, are quoted and joined into
			// the IN list that picks per-client row colours from X9.
			if(aParameters.length > 2){
				if(aParameters[2] != null) filterList.add("'"+aParameters[2]+"'");
			}
			if(aParameters.length > 3){
				if(aParameters[3] != null) filterList.add("'"+aParameters[3]+"'");
			}
			String gIn = TextUtils.join(",", filterList);
			
			
			// With a warehouse id the stock text is warehouse rest, a slash, then total rest; for
			// example RST.A01 5, T1.A011 12 and unit pc give 5/12 followed by a non-breaking space
			// and pc. Without a warehouse id it is 12 and the unit.
			String rest = "ifnull(" + ((varSklID >= 0) ? "ifnull(RST.A01,0)||'/'||" : "");
			rest += "T1.A011,0)||'\u00a0'||ifnull(T2.Name,'???') AS COUNT, ";
			
			//при заданной константе показываем только остаток по складу
			String byFlag = getConstant1C(context, "8163F71E-47BA-46EC-A46D-CEDB429CA980");
			// When that constant equals 1 and a warehouse is chosen, only the warehouse rest is
			// shown, for example 5 and the unit.
			if( ((varSklID >= 0) && (byFlag != null) && (byFlag.equals("1"))) ){
				rest = "ifnull(RST.A01,0)||'\u00a0'||ifnull(T2.Name,'???') AS COUNT, "; 
			}
			
			// Column positions matter: the loop below reads id, group, name, A038, A090, photo
			// count, COUNT, COUNT_F1 and PRICE by index 0 to 8, so every query variant must keep
			// this order.
			String sql = "SELECT T1.GUID, T1."+group_column+"," +
			" T1.Name AS Name," +
			"T1.A038 AS A038," +
			"T1.A090 AS A090," +
			"(SELECT COUNT(*) FROM CATALOG_PHOTOS AS CF WHERE CF.A02=T1.GUID) AS PICTURE_COUNT, "+rest+
			"ifnull(T1.A092,0)||'\u00a0'||ifnull(T2.Name,'???') AS COUNT_F1, -1 AS PRICE, ifnull(ifnull(X9.A03,X10.A03),'') AS ROWCOLOR FROM CATALOG_NOMENCLATURE AS T1 "
			+"LEFT JOIN CATALOG_UNITS AS T2 ON T1.A06=T2.GUID "+(varSklID >= 0 ? "LEFT JOIN CATALOG_NOMENCLATURE_REST AS RST ON RST.Code='"+Integer.toString(varSklID)+"' AND RST.CtlgID=T1.GUID " : "")
			+ "LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS X9 ON X9.A01 IN ("+gIn+") AND X9.A02=T1.GUID AND X9.A04=0 "
			+ "LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS X10 ON X10.A02=T1.GUID AND X10.A04=1";
			
			// On the photo tab with a selection, A038 becomes 0 for selected ids and 1 for the
			// rest, and this variant has no ROWCOLOR column.
			if(tree_type == R.string.tab_photo && selectedGuids != null)
				sql = "SELECT T1.GUID, T1."+group_column+", T1.Name AS Name,"
						+"CASE WHEN T1.GUID IN ("+selectedGuids+") THEN 0 ELSE 1 END AS A038,"
						+"T1.A090 AS A090,"
						+"(SELECT COUNT(*) FROM CATALOG_PHOTOS AS CF WHERE CF.A02=T1.GUID) AS PICTURE_COUNT, "  //подзапрос на получение количества фоток
						+"ifnull(T1.A011,0)||'\u00a0'||ifnull(T2.Name,'???') AS COUNT, ifnull(T1.A092,0)||'\u00a0'||ifnull(T2.Name,'???') AS COUNT_F1, -1 AS PRICE "
						+"FROM CATALOG_NOMENCLATURE AS T1 "
						+"LEFT JOIN CATALOG_UNITS AS T2 ON T1.A06=T2.GUID";

			// selectedGuids is inserted as raw SQL and must already be a comma-separated list of
			// quoted ids.
			if((tree_type == R.string.tab_order) && (selectedGuids != null))
				sql += " WHERE T1.GUID IN ("+selectedGuids+")";
			
			String tmp = getConstant1C(context, "0C4DF64E-4252-4BD7-A53F-2BEEC593F0CC");
			// On the merch tab, when the constant is missing or 0, the query lists competitor
			// goods under the group of the goods they point to, with zero for every numeric
			// column.
			if((tree_type==R.string.tab_merch) && ((tmp==null) || (tmp.equalsIgnoreCase("0") == true))){
				sql = "SELECT X1.GUID AS GUID, CATALOG_NOMENCLATURE."+group_column+" AS GrpID, X1.Name AS Name, 0 AS A038, 0 AS A090, 0 AS PICTURE_COUNT, 0 AS COUNT, 0 AS COUNT_F1, 0 AS PRICE "
						+"FROM CATALOG_NOMENCLATURE_COMPETITORS AS X1 "
						+"LEFT JOIN CATALOG_NOMENCLATURE ON CATALOG_NOMENCLATURE.GUID=X1.A01";
			}
					
			// A price list number replaces the query again, adding the price join T3 on that
			// number; the merch tab is excluded, so its competitor query survives. A missing price
			// reads as -1.
			if(price_num >= 0 && (tree_type != R.string.tab_merch) )
			{
				sql = "SELECT T1.GUID, T1."+group_column+", T1.Name AS Name,T1.A038 AS A038,T1.A090 AS A090,"
						+"(SELECT COUNT(*) FROM CATALOG_PHOTOS AS CF WHERE CF.A02=T1.GUID) AS PICTURE_COUNT, "
						+rest
						+"ifnull(T1.A092,0)||'\u00a0'||ifnull(T2.Name,'???') AS COUNT_F1, ifnull(T3.A01,-1) AS PRICE, ifnull(ifnull(X9.A03,X10.A03),'') AS ROWCOLOR "
						+"FROM CATALOG_NOMENCLATURE AS T1 "
						+"LEFT JOIN CATALOG_UNITS AS T2 ON T1.A06=T2.GUID "
						+"LEFT JOIN CATALOG_NOMENCLATURE_PRICE AS T3 ON T3.Code='"+Integer.toString(price_num)+"' AND T3.CtlgID=T1.GUID "+ 
						(varSklID >= 0 ? "LEFT JOIN CATALOG_NOMENCLATURE_REST AS RST ON RST.Code='"+Integer.toString(varSklID)+"' AND RST.CtlgID=T1.GUID " : "")						
						+ "LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS X9 ON X9.A01 IN ("+gIn+") AND X9.A02=T1.GUID AND X9.A04=0"
						+ " LEFT JOIN CATALOG_NOMENCLATURE_PERSONAL_PARAMETERS AS X10 ON X10.A02=T1.GUID AND X10.A04=1";
				
				// With a price list, the photo and order tabs with a selection also use the A038
				// selection flag, and neither has a ROWCOLOR column.
				if((tree_type == R.string.tab_photo || tree_type == R.string.tab_order) && selectedGuids != null)
					sql = "SELECT T1.GUID, T1."+group_column+", T1.Name AS Name,"
							+"CASE WHEN T1.GUID IN ("+selectedGuids+") THEN 0 ELSE 1 END AS A038,"
							+"T1.A090 AS A090,"
							+"(SELECT COUNT(*) FROM CATALOG_PHOTOS AS CF WHERE CF.A02=T1.GUID) AS PICTURE_COUNT, "  //подзапрос на получение количества фоток
							+"ifnull(T1.A011,0)||'\u00a0'||ifnull(T2.Name,'???') AS COUNT, ifnull(T1.A092,0)||'\u00a0'||ifnull(T2.Name,'???') AS COUNT_F1, ifnull(T3.A01,-1) AS PRICE "
							+"FROM CATALOG_NOMENCLATURE AS T1 "
							+"LEFT JOIN CATALOG_UNITS AS T2 ON T1.A06=T2.GUID "
							+"LEFT JOIN CATALOG_NOMENCLATURE_PRICE AS T3 ON T3.Code='"+Integer.toString(price_num)+"' AND T3.CtlgID=T1.GUID";

				if((tree_type == R.string.tab_order) && (selectedGuids != null)) 
					sql += " WHERE T1.GUID IN ("+selectedGuids+")";
			}
			if(!show_all) 
			{
				// The stock filter joins the selection WHERE with AND when one exists; otherwise
				// it starts a WHERE.
				if(!sql.contains("WHERE T1.GUID IN")) sql += " WHERE"; else sql += " AND";
				
				// With a warehouse, only goods with positive warehouse rest stay; otherwise
				// positive total rest decides.
				if(varSklID >= 0)	sql += " RST.A01>0";
					else			sql += " T1.A011>0";
			}
			
			// LIMIT 50000 caps the rows read into memory.
			sql += " ORDER BY Name ASC LIMIT 50000";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			if(cursor != null && cursor.getCount() > 0)
			{		
				cursor.moveToFirst();
				String id = null;
				String Name = null;
				// -1 when the chosen query has no ROWCOLOR column, and the loop then stores no
				// rowcolor entry.
				int rowcolorIdx = cursor.getColumnIndex("ROWCOLOR");
				for(int i=0;i<cursor.getCount();i++)
				{
					id = cursor.getString(0);
					parid = cursor.getString(1);
					Name = cursor.getString(2);
					// getInt turns these flags into text such as 0 or 1 for the node map.
					String pma = Integer.toString(cursor.getInt(3));
					String npa = Integer.toString(cursor.getInt(4));
					int isPhotosCount = cursor.getInt(5);					//количество прикрепленных фоток
					String cnt = cursor.getString(6);						//остаток с ед. измерения
					String cnt1 = cursor.getString(7);
					double price = cursor.getDouble(8);						//цена
					
					String rowcolor = null;
					if(rowcolorIdx >= 0)
					{
						rowcolor = cursor.getString(rowcolorIdx);
					}
					
					// Example: Milk with two attached photos becomes Milk 2, a non-breaking space,
					// and the lowercase photos label.
					if(Name == null) Name = "?";
					if(isPhotosCount > 0)
						Name += " "+Integer.toString(isPhotosCount)+"\u00a0"+context.getString(R.string.photos_label).toLowerCase();
					
					// Without groups every goods row becomes a root, whatever its group column
					// says.
					if(!is_groups) parid = null;
					if((parid != null) && (parid.length() > 0)&& (treeTemp.contains(parid) == true))
					{
						// A goods row attaches to a group only if the group is both in the tree
						// and in treeNodes; otherwise it becomes a root.
						if(treeNodes.containsKey(parid))treeHash.addChild(parid, id);
							else treeHash.addRoot(id);
					}else treeHash.addRoot(id);
					
					Map<String, String> m2 = new HashMap<String, String>();
					m2.put("label", Name);
					m2.put("stock", pma);
					m2.put("novelty", npa);
					m2.put("pictutes", Integer.toString(isPhotosCount));
					m2.put("goodsCount", cnt);
					// The second stock text is stored only when the app's version code is 31.
					if(getVersionCode(context) == 31)
						m2.put("goodsCountF1", cnt1);
					// DecimalFormat #0.00 follows the default locale, so 12.5 shows as 12.50 or
					// 12,50, and a missing price shows as -1.00.
					if(price_num >= 0) m2.put("price", df.format(price));
					 
					if(rowcolorIdx >= 0) m2.put("rowcolor", rowcolor);
					
					treeNodes.put(id, m2);
					cursor.moveToNext();
				}
			
				if(cursor != null && cursor.isClosed() == false) cursor.close();
				
				//удаляем пустые группы
				if(gMap != null)
				for(int i = gMap.length-1; i>=0; i--) {
					String mmm = gMap[i];
					List<String> l2 = treeTemp.getChildren(mmm);
					if(l2 == null) treeTemp.removeNode(mmm);
					else
						if(l2.size()==0) treeTemp.removeNode(mmm);
				}
					
				treeTemp.collapseNode(null);
				
				return new NomenclatureCache(treeTemp, treeNodes, tree_type, is_groups, show_all, group_level, price_num, varSklID, aParameters);
			}
			
			// Reached when the query returns no rows: the user gets a toast and the caller gets
			// null.
			showToast(context, "Справочник пуст!", false);
			if(cursor != null && cursor.isClosed() == false) cursor.close();
		}
		catch (Throwable e1) {sendLogInBackground("Ош.getTreeHashCustom: "+e1.getLocalizedMessage(), context);}
	
		return null;
	}
	
	
	/**
	 * Returns the first column of the first row as a Double, or null when there are no rows or the
	 * query fails.
	 */
	public static Double getTableDoubleValue(Context context, String sql)
	{
		Cursor cursor = null;
		Double i = null;
		try
		{
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			if(cursor != null && cursor.getCount() > 0 )
			{
				cursor.moveToFirst();
				i = cursor.getDouble(0);
			}
		}catch (Exception ex1) {sendLogInBackground("Ош.getTableIntegerValue: "+ex1.getLocalizedMessage(), context);}

		if(cursor != null && cursor.isClosed() == false) cursor.close();

		return i;
	}
	
	
	/**
	 * Stores a picture in two steps: a PICTURES row holding the file path and description, then a
	 * DOCUMENT_PHOTOS row linking it to record sRecno through the column named by columnKey.
	 * Returns the picture GUID, or null when the file is missing or a step throws.
	 */
	public static String savePhotoToDb(Context context, File file, String columnKey, String sRecno, String sName)
	{
		String afile = null;
		try
		{
			if(file.exists())
			{	
				// The PICTURES prefix from generateGuid marks the id as a picture.
				String pictureGuid = generateGuid("PICTURES");
				
				ContentValues cv = new ContentValues();
				cv.put("GUID", pictureGuid);
				cv.put("FileName", file.getAbsolutePath());
				cv.put("Description", sName);
				dbHelper.getWritableDatabase().insert("PICTURES", null, cv);
				
				//связка GUID фотки и записи
				String sql = 
						"INSERT INTO DOCUMENT_PHOTOS (GUID, IsPost, DT, Name, A04, "+columnKey+") VALUES "+
						"('"+generateGuid("DOCUMENT_PHOTOS")+"', 0, datetime('now','localtime'), '"+file.getName()+"','"+pictureGuid+"', '"+sRecno+"')";
				
				// If this insert throws, the PICTURES row above is already written and the method
				// still returns null.
				dbHelper.getWritableDatabase().execSQL(sql);
				afile = pictureGuid;
			}
		}catch (Exception ex1) {sendLogInBackground("Ош.savePhotoToDB: "+ex1.getLocalizedMessage(), context);}
		
		return afile;
	}
	

	/**
	 * Starts a visit to trade point guid_tt and returns the DOCUMENT_VISIT GUID it uses, either an
	 * unposted visit for the same point from today or a new one. It always adds a TT_VISIT_LOG row
	 * with no endTime, which is how getActiveVisitingTtGuid and endTtVisit later find the open
	 * visit.
	 */
	public static String beginTtVisit(Context context, String guid_tt, int isgps)
	{
		String Visit_guid = null;
		
		try
		{
			ContentValues cv = new ContentValues();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			String sTime = sdf.format(System.currentTimeMillis());
			// Server time is the offset plus the time since boot, so it stays right even if the
			// user changes the device clock.
			if(serverTimeOffset > 0)
				sTime = sdf.format(serverTimeOffset+SystemClock.elapsedRealtime());
			
			// Visits are reused only when both preferences are on; ORDER BY IsAuto ASC prefers a
			// visit with IsAuto 0 over one this method created.
			if(PrefsTrade.isUseVisitControl(context) && PrefsTrade.isFilterByParent(context)){
				//ищем есть ли сегодня посещение уже по этой ТТ, если есть, берем его и обновляем
				Visit_guid = getTableStringValue(context, "SELECT GUID FROM DOCUMENT_VISIT WHERE IsPost=0 AND A03='"+guid_tt+"' AND date(DT)=date('now') ORDER BY IsAuto ASC LIMIT 1");
				if(Visit_guid != null){
					String sql = "UPDATE DOCUMENT_VISIT SET A09='"+sTime+"',A010='"+sTime+"',IsGps="+Integer.toString(isgps)+" WHERE GUID='"+Visit_guid+"'";
					dbHelper.getWritableDatabase().execSQL(sql);
					sendLogInBackground("Используем существующее Посещение", context);
				}
			}
			// Also reached when reuse is off or no visit from today was found.
			if(Visit_guid == null)
			{
				Visit_guid = generateGuid("DOCUMENT_VISIT");
				AppUtils2.visitCode1C = getConstant1C(context, "13FAF2A0-3D1E-469E-BC53-CDADA6AC1375");
				// A missing constant is stored as the four-letter text NULL, not as a database
				// null.
				String visitCode = (AppUtils2.visitCode1C == null) ? "NULL" : AppUtils2.visitCode1C;
				
				String sClient = getTableStringValue(context, "SELECT A02 FROM CATALOG_TRADE_POINTS WHERE GUID='"+guid_tt+"' LIMIT 1");
				if(sClient == null) sClient = "";
				
				cv.clear();
				cv.put("GUID", Visit_guid);
				cv.put("DT",sTime);
				cv.put("IsPost",0);
				cv.put("A01",visitCode);	//код посещения
				cv.put("A02",sClient);		//клиент
				cv.put("A03",guid_tt);		//гуид торговой точки
				cv.put("A04","");
				cv.put("A09",sTime);		//начало посещения
				cv.put("A010",sTime);		//конец
				cv.put("IsGps",isgps);
				cv.put("IsAuto",1);
				// getLastGpsLocation returns longitude, latitude and reading time, so index 1 goes
				// to A07, index 0 to A08 and index 2, formatted, to A011; with no recent reading
				// those columns stay unset.
				double[] gps = getLastGpsLocation(context,true);//заполняем гпс
				if(gps != null){	
					cv.put("A07", gps[1]);
					cv.put("A08", gps[0]);
					cv.put("A011", sdf.format((long)gps[2]));
				}

				dbHelper.getWritableDatabase().insert("DOCUMENT_VISIT", null, cv);
				sendLogInBackground("Создаем новое Посещение", context);
			}
			
			// The log row is written for reused and new visits alike; endTime is left unset so the
			// visit counts as open.
			cv.clear();
			cv.put("GUID_TT", guid_tt);
			cv.put("beginTime", sTime);
			cv.put("IsGps", isgps);
			cv.put("Visit_GUID", Visit_guid);				//код посещения
			dbHelper.getWritableDatabase().insert("TT_VISIT_LOG", null, cv);
			sendLogInBackground("Нач. виз. в  "+guid_tt+" / "+Integer.toString(isgps)+"("+sTime+")", context);

		}catch (Exception ex1) {sendLogInBackground("Ош.beginTtVisit: "+ex1.getLocalizedMessage(), context);}
		
		return Visit_guid;
	}


	
	/**
	 * Builds an invoice or order printout from the document with GUID ids as HTML and as a
	 * brace-tag markup, in parallel, and returns the markup when out_type is true and the HTML
	 * otherwise. An unknown docType returns an error string; any exception adds its message to the
	 * HTML only.
	 */
	public static String getPrintDocument(Context context, String ids, int docType, boolean out_type)
	{
		StringBuffer markupStr = new StringBuffer();
		StringBuffer htmlStr = new StringBuffer();
		
		// A null id gives an empty string in both forms.
		if(ids == null) ids = "";
		else
		{
			Cursor cursor = null;
			double sum = 0.0;
			DecimalFormat df = new DecimalFormat("#0.00");
			String sSum = "0,00";
			String sCurrency = "грн.";
			
			try
			{
				String sql = null;
				String type = null;
				
				String docLinkName = null;
				// Both document types read the same header columns in the same order (number,
				// date, supplier fields, buyer, point, total, currency), only from different
				// tables and columns.
				if(docType == R.string.tab_realization)
				{
					docLinkName =  "DocID";
					type = "Видаткова накладна";
					sql = "SELECT T1.DocNumber, strftime('%d.%m.%Y',T1.DT), T2.Name, T2.A03, T2.A05, '', T2.A07, "
							+ "T3.Name, T4.Name, T1.A07, T6.Name AS CURRENCY "
							+ "FROM DOCUMENT_REALIZATION AS T1 "
							+ "LEFT JOIN CATALOG_ORGANIZATION AS T2 ON T1.A01=T2.GUID "
							+ "LEFT JOIN CATALOG_CONTRACTORS AS T3 ON T1.A02=T3.GUID "
							+ "LEFT JOIN CATALOG_TRADE_POINTS AS T4 ON T1.A03=T4.GUID "
							+ "LEFT JOIN CATALOG_CONTRACTS AS T5 ON T1.A04=T5.GUID "
							+ "LEFT JOIN CATALOG_CURRENCY AS T6 ON T5.A07=T6.GUID "
							+ "WHERE T1.GUID='"+ids+"'";
				}
				if(docType == R.string.tab_order)
				{
					docLinkName =  "DocID";
					type = "Замовлення";
					sql = "SELECT T1.DocNumber, strftime('%d.%m.%Y',T1.DT), T2.Name, T2.A03, T2.A05, '', T2.A07, "
							+ "T3.Name, T4.Name, T1.A08, T6.Name AS CURRENCY "
							+ "FROM DOCUMENT_ORDER AS T1 "
							+ "LEFT JOIN CATALOG_ORGANIZATION AS T2 ON T1.A02=T2.GUID "
							+ "LEFT JOIN CATALOG_CONTRACTORS AS T3 ON T1.A03=T3.GUID "
							+ "LEFT JOIN CATALOG_TRADE_POINTS AS T4 ON T1.A04=T4.GUID "
							+ "LEFT JOIN CATALOG_CONTRACTS AS T5 ON T1.A05=T5.GUID "
							+ "LEFT JOIN CATALOG_CURRENCY AS T6 ON T5.A07=T6.GUID "
							+ "WHERE T1.GUID='"+ids+"'";
				}
				// The early return skips the printout and gives the caller this text instead.
				if(sql == null) return "Ошибка #567";
				
				cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
				if(cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					htmlStr.append("<b>"+type+" №"+cursor.getString(0)+" від "+cursor.getString(1)+"</b><br>");
					markupStr.append("{reset}{b}"+type+" №"+cursor.getString(0)+" від "+cursor.getString(1)+"{/b}{br}");
					
					htmlStr.append("Постачальник: <b>"+cursor.getString(2)+"</b><br>");
					markupStr.append("{reset}Постачальник: {b}"+cursor.getString(2)+"{/b}{br}");
		
					//реквизиты поставщика
					if((PrefsTradePrint.getReceiptType(context) == 0) || (PrefsTradePrint.getReceiptType(context) == 2))
					{
						// Supplier details print only for receipt types 0 and 2, and each line
						// only when its value is non-empty.
						if(!cursor.isNull(3) && cursor.getString(3).length()>0){ htmlStr.append(cursor.getString(3)+"<br>");markupStr.append("{reset}"+cursor.getString(3)+"{br}");}
		
						if(!cursor.isNull(4) && cursor.getString(4).length()>0){ htmlStr.append("ІПН – "+cursor.getString(4)+"<br>");markupStr.append("{reset}ІПН – "+cursor.getString(4)+"{br}");}
						
						if(!cursor.isNull(5) && cursor.getString(5).length()>0){ htmlStr.append("Свід.ПДВ № "+cursor.getString(5)+"<br>");markupStr.append("{reset}Свід. НДС № – "+cursor.getString(5)+"{br}");}
		
						if(!cursor.isNull(6) && cursor.getString(6).length()>0){ htmlStr.append("ЄДРПОУ - "+cursor.getString(6)+"<br>");markupStr.append("{reset}ЄДРПОУ - "+cursor.getString(6)+"{br}");}

					}
					
					htmlStr.append("Покупець: <b>"+cursor.getString(7)+"</b><br>");
					markupStr.append("{reset}Покупець: {b}"+cursor.getString(7)+"{/b}{br}");
					
					if(!cursor.isNull(8))
					{
						htmlStr.append("Торгова точка: <b>"+cursor.getString(8)+"</b><br>");
						markupStr.append("{reset}Торгова точка: {b}"+cursor.getString(8)+"{/b}{br}");
					}
		
					htmlStr.append("________________________________<br>");
					markupStr.append("{reset}________________________________{br}");			
					
					htmlStr.append("Назва - Ціна Кіл-ть/ОдВим *Сума<br><br>");
					markupStr.append("{reset}Назва - Ціна Кіл-ть/ОдВим *Сума{br}{br}");
					
					htmlStr.append("<br>");
					markupStr.append("{reset}{br}");

					// The total comes from the document header, not from summing the lines read
					// below.
					sum = cursor.getDouble(9);
					sSum = df.format(sum);
					
					// Currency comes from the contract; without one it falls back to грн.
					int currColIdx = cursor.getColumnIndex("CURRENCY");
					if(!cursor.isNull(currColIdx)) sCurrency = cursor.getString(currColIdx); else sCurrency = "грн.";
				}
				
				if(cursor != null && cursor.isClosed() == false) cursor.close();
				cursor = null;
				
				sql = null;
				
				double pdvSum = 0;
				
				// The line query keeps this column order: name, package name, quantity, price,
				// unit, sum, VAT, code.
				if(docType == R.string.tab_realization) sql = "SELECT T2.Name,T3.Name,T1.A04,T1.A05,T4.Name,T1.A06,T1.A07,T2.Code "
					+ "FROM DOCUMENT_REALIZATION_PRODUCT AS T1 "
					+ "LEFT JOIN CATALOG_NOMENCLATURE AS T2 ON T1.A01=T2.GUID "
					+ "LEFT JOIN CATALOG_NOMENCLATURE_INFO AS T3 ON T1.A02=T3.GUID "
					+ "LEFT JOIN CATALOG_UNITS AS T4 ON T1.A03=T4.GUID "
					+ "WHERE T1."+docLinkName+"='"+ids+"'";
				
				if(docType == R.string.tab_order) sql = "SELECT T2.Name,T3.Name,T1.A04,T1.A05,T4.Name,T1.A06,T1.A07,T2.Code "
					+ "FROM DOCUMENT_ORDER_PRODUCT AS T1 "
					+ "LEFT JOIN CATALOG_NOMENCLATURE AS T2 ON T1.A01=T2.GUID "
					+ "LEFT JOIN CATALOG_NOMENCLATURE_INFO AS T3 ON T1.A02=T3.GUID "
					+ "LEFT JOIN CATALOG_UNITS AS T4 ON T1.A03=T4.GUID "
					+ "WHERE T1."+docLinkName+"='"+ids+"'";
				
				if(sql == null) return "Ошибка #569";

				cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
				if(cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					for(int i=0;i<cursor.getCount();i++)
					{
						// Receipt types 2 and 3 print the goods code instead of the name.
						if((PrefsTradePrint.getReceiptType(context) == 2) || (PrefsTradePrint.getReceiptType(context) == 3))	//печать кода товара
						{
							htmlStr.append(cursor.getString(7));
							markupStr.append("{reset}"+cursor.getString(7));
						}else
						{
							htmlStr.append(cursor.getString(0));
							markupStr.append("{reset}"+cursor.getString(0));
		
							if(cursor.getString(1)!= null)
							{
								// The package name is appended only when that constant equals 0.
								String tmp =  getConstant1C(context, "6E9470DB-C618-4BF8-B510-D1E39E2217F6");
								if((tmp != null) && (tmp.equals("0")))
								{
									htmlStr.append(" "+cursor.getString(1));
									markupStr.append(" "+cursor.getString(1));
								}
							}
							
						}
		
						// Each line prints price, quantity, unit and sum; the option moves the
						// numbers into a right-aligned line of their own.
						if(PrefsTradePrint.getOptyCheck(context) == false)
						{
							htmlStr.append("  "+cursor.getString(3)+" - "+cursor.getString(2)+"/"+cursor.getString(4)+"  *"+df.format(cursor.getDouble(5))+"<br>");
							markupStr.append("  "+cursor.getString(3)+" - "+cursor.getString(2)+"/"+cursor.getString(4)+"  *"+df.format(cursor.getDouble(5))+"{br}");
						}
						else//optycheck
						{
							htmlStr.append("<div align=\"right\">"+cursor.getString(3)+" - "+cursor.getString(2)+"/"+cursor.getString(4)+"  *"+df.format(cursor.getDouble(5))+"</div>");
							markupStr.append("{br}{reset}{right}"+cursor.getString(3)+" - "+cursor.getString(2)+"/"+cursor.getString(4)+"  *"+df.format(cursor.getDouble(5))+"{br}");
						}
		
						// VAT is summed from the lines, while the total shown comes from the
						// header.
						pdvSum = pdvSum + cursor.getDouble(6);
		
		
						cursor.moveToNext();
					}	
				}

				htmlStr.append("<h3 align=\"right\">Разом <b>"+sSum+" "+sCurrency+"</b></h3>");
				markupStr.append("{reset}{right}{h}Разом {b}"+sSum+"{/b} "+sCurrency+"{br}");
		
				AmountToWords amountToWords = new AmountToWords();
				// Each row holds the singular, few and many forms for the main unit and then the
				// fractional unit, as AmountToWords takes them.
				String[][] rub = new String[][]{{"гривня", "гривні", "гривень"},{"копійка", "копійки", "копійок"}};
				
				// A currency name containing us switches to dollar forms and one containing ру to
				// rouble forms; the second check wins if both match.
				if(sCurrency.toLowerCase().contains("us")) rub = new String[][]{{"долар", "долара", "доларів"},{"цент", "цента", "центів"}};
				if(sCurrency.toLowerCase().contains("ру")) rub = new String[][]{{"рубль", "рублі", "рублів"},{"копійка", "копійки", "копійок"}};
				String s = amountToWords.toWords(sum, rub);
				htmlStr.append("("+s+")"+"<br>");
				markupStr.append("{reset}("+s+")"+"{br}");
		
				// With no VAT the HTML gets a без ПДВ line and the markup gets no VAT line at all.
				if(pdvSum>0)
				{
					htmlStr.append("у т.ч. ПДВ "+df.format(pdvSum)+" "+sCurrency+"<br>");
					markupStr.append("{reset}у т.ч. ПДВ "+df.format(pdvSum)+" "+sCurrency+"{br}");
				}
				else htmlStr.append("без ПДВ<br>");
		
		
				htmlStr.append("Сплата до: _______________________<br>");
				markupStr.append("{reset}Сплата до: _____________________{br}");
		
				String agent = getConstant1C(context, "A2E1CC68-0624-45A6-8057-EFD35259B9FE");
				if(agent == null) agent = "";
		
				
				htmlStr.append("Відпустив: <i>"+agent+"</i><br><br>________________________<br>");
				markupStr.append("{reset}Відпустив: {i}"+agent+"{/i}{br}{br}________________________{br}");				
				
				
				htmlStr.append("<br>Отримав: _______________________<br>________________________<br>");
				markupStr.append("{br}{reset}Отримав: _______________________{br}________________________{br}");
				
				Date curDateTime = Calendar.getInstance().getTime(); 
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				String strDate = sdf.format(curDateTime);
				htmlStr.append("<small>"+strDate+"</small>");
				markupStr.append("{reset}{s}"+strDate+"{/s}");
	
				if(cursor != null && cursor.isClosed() == false) cursor.close();
			}catch (Exception ex1) { sendLogInBackground("Ош.getPrintDoc: "+ex1.getLocalizedMessage(), context); htmlStr.append("\r\nОшибка : "+ex1.getLocalizedMessage());}
			
			if(cursor != null && cursor.isClosed() == false) cursor.close();
		}

		String result = out_type ? markupStr.toString() : htmlStr.toString();
		return result;
	}
	
	
	/**
	 * Builds a 36-character id: a two-digit table prefix and six random hex digits, the last 12
	 * characters of imei in groups of four, and the time in 10 ms units as 12 hex digits. The five
	 * dash-separated parts pass isGuid.
	 */
	public static String generateGuid(String tableName)
	{
		String imeiPart = "0000-0000-0000";
		// imei must have at least 12 characters. Example: 123456789012345 gives cl 3 and
		// 4567-8901-2345; a shorter or empty id gives 0000-0000-0000.
		if(imei.length() > 11)
		{
			int cl = imei.length()-12;
			imeiPart = imei.substring(cl, cl+4)+"-"+imei.substring(cl+4, cl+8)+"-"+imei.substring(cl+8, cl+12);
		}
		
		final Random generator = new Random(); 		
		// Dividing by 10 keeps 12 hex digits for the clock; two calls within the same 10 ms can
		// differ only in the random part.
		String sTime = padLeftZeros(Long.toHexString(System.currentTimeMillis()/10), 12);//10ms
		// nextInt(9999) gives at most 270E in hex, so the six-digit field always starts with 00
		// after padding; for example 255 becomes 0000FF.
		String sFree = padLeftZeros(Long.toHexString(generator.nextInt(9999)), 6);
		
		// Tables not listed below keep the prefix 00.
		String guid = "00"+sFree+"-"+imeiPart+"-"+sTime;
		
		if(tableName.equals("DOCUMENT_ORDER")) 					guid = "01" + sFree+"-"+imeiPart+"-"+sTime;
		if(tableName.equals("DOCUMENT_ORDER_PRODUCT")) 			guid = "02" + sFree+"-"+imeiPart+"-"+sTime;	
		if(tableName.equals("DOCUMENT_MERCH")) 					guid = "03" + sFree+"-"+imeiPart+"-"+sTime;
		if(tableName.equals("DOCUMENT_MERCH_PRODUCT")) 			guid = "04" + sFree+"-"+imeiPart+"-"+sTime;
		if(tableName.equals("DOCUMENT_CASH")) 					guid = "05" + sFree+"-"+imeiPart+"-"+sTime;
		if(tableName.equals("DOCUMENT_TASK"))					guid = "06" + sFree+"-"+imeiPart+"-"+sTime;
		if(tableName.equals("DOCUMENT_TASK_INFO"))				guid = "12" + sFree+"-"+imeiPart+"-"+sTime;		
		if(tableName.equals("DOCUMENT_BACKPRODUCT"))			guid = "07" + sFree+"-"+imeiPart+"-"+sTime;
		if(tableName.equals("DOCUMENT_BACKPRODUCT_PRODUCT"))	guid = "08" + sFree+"-"+imeiPart+"-"+sTime;

		if(tableName.equals("PICTURES")) 						guid = "09" + sFree+"-"+imeiPart+"-"+sTime;
		if(tableName.equals("DOCUMENT_PHOTOS")) 				guid = "10" + sFree+"-"+imeiPart+"-"+sTime;

		if(tableName.equals("DOCUMENT_VISIT")) 					guid = "11" + sFree+"-"+imeiPart+"-"+sTime;
		
		if(tableName.equals("DOCUMENT_MOVE") ) 					guid = "12" + sFree+"-"+imeiPart+"-"+sTime;
		if(tableName.equals("DOCUMENT_MOVE_PRODUCT")) 			guid = "13" + sFree+"-"+imeiPart+"-"+sTime;

		return guid;
	}
	
	/**
	 * Pads on the left with zeros to the given width and uppercases the result; longer input is
	 * left untruncated. Example: ff with length 6 becomes 0000FF.
	 */
	public static String padLeftZeros(String inputString, int length) 
	{
	    return String.format("%"+length+"s", inputString).replace(" ", "0").toUpperCase();
	}    
	
	/**
	 * Lists trade points as ListItem entries. With a position, only points that have coordinates
	 * and a radius and lie within their own radius; with null, only points missing any of those
	 * three values, for fixing up.
	 */
	public static ArrayList getNearestTradePoints(Context context, double[] fromGPS)
	{
		Cursor cursor = null;
		ArrayList listItems = new ArrayList();
		
		try {
			 String sql = "SELECT tts.GUID, tts.A09, tts.A010, tts.A011, IFNULL(clients.Name,'"+context.getString(R.string.no_name)+"')||' '||IFNULL(tts.Name,'"+context.getString(R.string.no_name)+"') AS label " +
						"FROM CATALOG_TRADE_POINTS AS tts " +
						"LEFT JOIN CATALOG_CONTRACTORS AS clients ON clients.GUID=tts.A02 " +
						"WHERE tts.A09>0 AND tts.A010>0 AND tts.A011>0 " +
						"ORDER BY clients.Name, tts.Name";

			// CAST and IFNULL treat a missing or sub-1 value as absent, so a point with radius 0.5
			// is listed here as incomplete.
			if(fromGPS == null)
				sql = "SELECT tts.GUID, tts.A09, tts.A010, tts.A011, IFNULL(clients.Name,'"+context.getString(R.string.no_name)+"')||' '||IFNULL(tts.Name,'"+context.getString(R.string.no_name)+"') AS label " +
						"FROM CATALOG_TRADE_POINTS AS tts " +
						"LEFT JOIN CATALOG_CONTRACTORS AS clients ON clients.GUID=tts.A02 " +
						"WHERE CAST(IFNULL(tts.A09,0) AS INTEGER)<1 OR CAST(IFNULL(tts.A010,0) AS INTEGER)<1 OR CAST(IFNULL(tts.A011,0) AS INTEGER)<1 " +
						"ORDER BY clients.Name, tts.Name";
			

				cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
				if(cursor != null && cursor.getCount()> 0)
				{
					cursor.moveToFirst();
					for(int i = 0; i<cursor.getCount(); i++)
					{
						
						if(fromGPS == null) listItems.add(new ListItem(cursor.getString(0), cursor.getString(4), 0));	
						else
						{
							// toGPS keeps A010 first, so A010 is used as latitude and A09 as
							// longitude.
							double[] toGPS = new double[]
									{
										cursor.getDouble(2),
										cursor.getDouble(1)
									};
							float[] dist = new float[1];
							// fromGPS uses getLastGpsLocation's order, index 0 longitude and index
							// 1 latitude, hence the swapped indexes; distanceBetween writes the
							// distance in metres into dist[0].
							android.location.Location.distanceBetween(fromGPS[1], fromGPS[0], toGPS[0], toGPS[1], dist);
							
							double limit = cursor.getDouble(3);	//радиус в метрах
							// A point is kept only if strictly inside its radius; for example
							// radius 150 and distance 120.4 keeps it, and distance 150 exactly
							// does not.
							if(limit > dist[0])
								listItems.add(new ListItem(cursor.getString(0), cursor.getString(4), 0xFF00FF00));
						}
						
						cursor.moveToNext();	
					}
				}
			}catch(Exception ex1){ sendLogInBackground("Ош.getListAdapterForNearestGpsTt: "+ex1.getLocalizedMessage(), context); }
				
			if(cursor != null) cursor.close();
			return listItems;
	}
	
	/**
	 * Returns the picked date with the current time of day, because Calendar.getInstance starts
	 * from now and only year, month and day are set; both APIs count months from 0.
	 */
	public static Date getDateFromPicker(DatePicker datePicker){
		  int day = datePicker.getDayOfMonth();
		  int month = datePicker.getMonth();
		  int year =  datePicker.getYear();

		  Calendar calendar = Calendar.getInstance();
		  calendar.set(year, month, day);

		  return calendar.getTime();
	}	
	

	/**
	 * Refreshes imei, the id used in GUIDs and licence files. One mode hashes a fingerprint of the
	 * Android id and build fields; the other reads the phone IMEI where the permission and API
	 * level allow it and falls back to ANDROID_ID. Every failure is logged and leaves imei as it
	 * was.
	 */
	public static void refreshDeviceId(Context context)
	{
		int is_fort_life = 0;
		// Reads a static int from another class by reflection; if the class or field is missing
		// the value stays 0 and the telephony path is used.
		try{ is_fort_life = Class.forName("com.selvetec.traker.home").getField("is_fort_life").getInt(null); } catch(Exception ex){}
		
		try 
		{			
			// Only the value 38 selects the fingerprint mode.
			if(is_fort_life == 38)
			{
				ContentResolver cr = context.getContentResolver();
				String tmp_imei = "";
				if(cr != null) tmp_imei += android.provider.Settings.Secure.getString(cr, android.provider.Settings.Secure.ANDROID_ID);
				tmp_imei += Build.BOARD;
				tmp_imei += Build.BRAND;
				tmp_imei += Build.CPU_ABI;
				tmp_imei += Build.DEVICE;
				tmp_imei += Build.DISPLAY;
				tmp_imei += Build.HOST;
				tmp_imei += Build.ID;
				tmp_imei += Build.MANUFACTURER;
				tmp_imei += Build.MODEL;
				tmp_imei += Build.PRODUCT;
				tmp_imei += Build.TYPE;
				
				String android_id_md = md5(tmp_imei);
				if(android_id_md == null || android_id_md.length() > 0) android_id_md = Base64.encodeToString(tmp_imei.getBytes(), Base64.DEFAULT);
				
				// Ids shorter than 15 characters are left-padded with zeros to 15 and longer ones
				// cut to their first 15, both uppercased.
				if(android_id_md.length() < 15)
					AppUtils2.imei = String.format("%15s", android_id_md.toUpperCase()).replace(' ', '0'); else AppUtils2.imei = android_id_md.substring(0, 15).toUpperCase();
			}
			else
			{
				// On API 23 and up the permission is checked first, and without it imei is left
				// unchanged.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED))
					sendLogInBackground("Не удалось определить IMEI, требуются разрешение!", context);//для андроид 6.0 доступ к imei по отдельному явному разрешению					
				else{				
					
					TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				  	if(telephonyManager == null) sendLogInBackground("Не удалось определить IMEI, NULL!", context);
				  	else
				  	{ 	
				  		// On API 26 to 28 GSM phones, getImei is called by reflection; API 29 and
				  		// up skip both IMEI reads because apps can no longer read it.
				  		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM))
				  		{//новый андроид													
							String tempimei = (String)telephonyManager.getClass().getMethod("getImei").invoke(telephonyManager);
							// Empty values and runs of 14 zeros are rejected, so a blank or
							// placeholder IMEI never replaces a stored one.
							if((tempimei != null) && (tempimei.length() > 0)  && (tempimei.contains("00000000000000") == false))
							{	
								if(AppUtils2.imei.equalsIgnoreCase(tempimei) == false)	sendLogInBackground("Смена IMEI: "+imei+" на "+tempimei, context);
								AppUtils2.imei = tempimei;
							}
						}						
						else if((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && (telephonyManager.getDeviceId() != null))
						{
							String tempimei = telephonyManager.getDeviceId();
							if((tempimei.length() > 0) && (tempimei.contains("00000000000000") == false))
							{
								if(AppUtils2.imei.equalsIgnoreCase(tempimei) == false) sendLogInBackground("Смена IMEI: "+imei+" на "+tempimei, context);
								AppUtils2.imei = tempimei;
							}	
						}												
						else
						{						
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) sendLogInBackground("Не удалось определить IMEI!", context);
							try{							
								ContentResolver cr = context.getContentResolver();
								if(cr != null){
									// The Android id becomes the device id, uppercased and
									// left-padded with zeros to 15 characters.
									AppUtils2.imei = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
									AppUtils2.imei = AppUtils2.imei.toUpperCase();
									if(AppUtils2.imei.length() < 15) AppUtils2.imei = String.format("%15s", AppUtils2.imei).replace(' ', '0');
								}
							}catch(Exception ex){sendLogInBackground("Ош.альтернативного IMEI: "+ex.getLocalizedMessage(), context);}													
						}
						
					  	// An emulator that produced no id gets a fixed id of fifteen 1 digits so
					  	// records can still be made.
					  	if((imei.length() == 0) && (("google_sdk".equals( Build.PRODUCT ) == true) || ("google_sdk_x86".equals(Build.PRODUCT) == true) || ("sdk_x86".equals(Build.PRODUCT) == true) || ("full_x86".equals(Build.PRODUCT) == true) || ("sdk_google_phone_x86".equals(Build.PRODUCT) == true)))
						{
							AppUtils2.imei = "111111111111111";
							sendLogInBackground("Запуск на эмуляторе!", context);
						}
				  	}	
				}
			}
		} 
		catch (Exception ex){ sendLogInBackground("Не удалось обновить IMEI: "+ex.getLocalizedMessage(), context);}
	}
	
	/**
	 * Shows a non-cancelable dialog whose three buttons all call dL, which tells them apart by the
	 * button argument.
	 */
	public static void showConfirmDialog(Context context, DialogInterface.OnClickListener dL)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(context.getString(R.string.dialog_title));
		adb.setMessage(context.getString(R.string.confirm_message)+"?");
		adb.setPositiveButton(R.string.button_positive, dL);
		adb.setNeutralButton(R.string.button_neutral, dL);
		adb.setNegativeButton(R.string.button_cancel, dL);
		adb.setCancelable(false);
		adb.show();
	}
	
	/**
	 * Asks whether to cancel a running task, naming it when it is one of the three known task
	 * types and showing its AsyncTask status.
	 */
	public static void showTaskDialog(Context context, AsyncTask task)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(context.getString(R.string.dialog_title));
		String msg = context.getString(R.string.task_cancel_prompt);
		if(task instanceof FtpDownloadTask) msg += "\""+context.getString(R.string.task_download)+"\"";
		if(task instanceof FtpExchangeTask) msg += "\""+context.getString(R.string.task_exchange)+"\"";
		if(task instanceof ZipImportTask) msg += "\""+context.getString(R.string.task_import)+"\"";
		adb.setMessage(msg+"? ("+task.getStatus().toString()+")");
		adb.setCancelable(true);
		adb.setPositiveButton(android.R.string.yes, new CancelTaskDialogListener(task, context));
		adb.setNegativeButton(android.R.string.cancel, new CancelOnlyDialogListener());
		adb.show();
	}
	
	/**
	 * Non-cancelable yes/no prompt: only yes calls dL.
	 */
	public static void showMessageDialog(Context context, String msg, DialogInterface.OnClickListener dL)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(context.getString(R.string.dialog_title));
		adb.setMessage(msg);
		adb.setPositiveButton(android.R.string.yes, dL);
		adb.setNegativeButton(android.R.string.no, new CancelOnlyDialogListener());
		adb.setCancelable(false);
		adb.show();
	}
	
	/**
	 * Shows a centred toast; from a thread other than the main one the toast is posted to the main
	 * looper, because a Toast needs a thread with a Looper.
	 */
	public static void showToast(Context context, String msg, boolean isLong)
	{
		int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		
		if(Looper.myLooper() == Looper.getMainLooper()){
			Toast toast = Toast.makeText(context, msg, duration);
			// Halving the default offsets keeps the toast near the centre.
			toast.setGravity(Gravity.CENTER, toast.getXOffset()/2,toast.getYOffset()/2);
			toast.show();
		}else{
			Handler h = new Handler(context.getMainLooper());		    
			h.post(new CenteredToastRunnable(context, msg, duration));
		}
	}
	
	public static void showListDialog(Context context, String title, String[] aItems, DialogInterface.OnClickListener dL)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(context);

		adb.setTitle(title);
		adb.setItems(aItems, dL);
		adb.setCancelable(true);
		adb.show();
	}
	
	/**
	 * Disables every descendant view recursively but not v itself; v must be a ViewGroup, or the
	 * cast throws.
	 */
	public static void disableViews(View v)
    {
    	ViewGroup vg = ((ViewGroup)v);
    	for(int i=0; i<vg.getChildCount(); i++)
		{
    		View current = vg.getChildAt(i);
    		current.setEnabled(false);
    		if((current instanceof ViewGroup) == true) disableViews(current);
		}
    }
	
	/**
	 * Writes actString to the database log through SqlLogRunnable. On the main thread it runs on a
	 * new thread so database work never blocks the UI; elsewhere it runs inline. Throwables are
	 * swallowed, so logging never raises an error in its caller.
	 */
	public static void sendLogInBackground(String actString, Context context)
	{
		try
		{
			// Creating the shared helper here means any method that logs can also open the
			// database for the other helpers.
			if(dbHelper == null) dbHelper = new SelvetecDbHelper(context.getApplicationContext());
			
			Runnable r = new SqlLogRunnable(actString);
			if(Looper.myLooper() == Looper.getMainLooper())
			{
				new Thread(r).start();
			}else r.run();
		}
		catch (Throwable e) { }	
	}
	
	/**
	 * A null title uses the default dialog title.
	 */
	public static void showInfoDialog(String title, String message, Context context)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(title == null ? context.getString(R.string.dialog_title) : title);
		adb.setMessage(message);
		adb.setNeutralButton(android.R.string.ok, new IgnoreDialogListener());
		adb.show();
	}

	public static boolean isExternalStorageMounted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns whether table_name has a column col_name, compared without case; a missing table, no
	 * rows or an error all give false.
	 */
	public static boolean columnExists(Context context, String table_name, String col_name)
	{
		boolean result = true;
		Cursor cursor = null;
			
		try{
			cursor = dbHelper.getReadableDatabase().rawQuery("PRAGMA table_info ('"+table_name+"');", null);
			if(cursor != null && cursor.getCount()>0)
			{
				cursor.moveToFirst();
				result = false;
				for(int i=0; i<cursor.getCount(); i++)
				{
					if(cursor.getString(1).equalsIgnoreCase(col_name)) { result = true; break; }
					cursor.moveToNext();
				}
			}else result = false;
		}catch(Exception e){ sendLogInBackground("Ош.columnExistInTable: "+e.getLocalizedMessage(), context); result = false;}
		
		if(cursor != null && cursor.isClosed() == false) cursor.close();
		
		return result;
	}

	/**
	 * Extracts the archive at paramStr into zipFolder, either every entry or, when zipFile is set,
	 * only entries with that name compared without case. Returns false if anything throws; files
	 * written before the error stay.
	 */
	public static boolean unzipFile(Context context, String paramStr, String zipFolder, String zipFile)
	{
		boolean result = true;
		
		ZipInputStream zis = null;
		try
		{
			String filename;
			FileInputStream fis = new FileInputStream(paramStr);
			zis = new ZipInputStream(fis);
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[1024];
			while ((ze = zis.getNextEntry()) != null)
			{
				// zipFolder is joined to entry names by plain concatenation, so it must end with a
				// separator.
				if((zipFile == null) || (ze.getName().equalsIgnoreCase(zipFile)))
				{
					filename = ze.getName();
					// Entries whose path would resolve outside zipFolder, for example through ..,
					// are logged and skipped.
					if (!isInsideFolder(zipFolder, filename))
					{
						sendLogInBackground("Ош.распаковки: "+filename, context);
						zis.closeEntry();
						continue;
					}
					if (ze.isDirectory())
					{
						// Directory entries only create the folder; files in them arrive as their
						// own entries.
						File fmd = new File(zipFolder + filename);
						if (!fmd.exists())
							fmd.mkdirs();
						continue;
					}
					File path = new File(zipFolder);
					if (!path.exists()) path.mkdirs();
					File uncompressPath = new File(zipFolder + ze.getName());
					File parentFolder = new File(uncompressPath.getParent());
					// Parent folders are created because an entry such as a/b/c.txt can come
					// before any entry for a/b.
					if (!parentFolder.exists()) parentFolder.mkdirs();

					FileOutputStream fout = new FileOutputStream(zipFolder + ze.getName());

					try {
						while ((count = zis.read(buffer, 0, 1024)) != -1)
							fout.write(buffer, 0, count);
						// The output stream is closed in finally even when reading fails, so the
						// file handle is not left open.
						zis.closeEntry();
					} finally { fout.close(); }
				}
			}
			zis.close();
		}catch (Exception e) {sendLogInBackground("Ош.распаковки: "+e.getLocalizedMessage(), context); result = false;}
		finally { if(zis != null) try { zis.close(); } catch (IOException e) {} }

		return result;
	}

	/**
	 * Returns whether folder plus name resolves inside folder. Canonical paths resolve .. and
	 * symbolic links before the prefix test.
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException
	{
		// Appending x and taking the parent gives the folder itself whether or not it ends with a
		// separator: /sd/out/ and /sd/out both become /sd/out.
		String base = new File(folder + "x").getAbsoluteFile().getParentFile().getCanonicalPath();
		String target = new File(folder + name).getCanonicalPath();
		// The trailing separator stops a sibling such as /sd/outside from matching /sd/out.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Packs the given files into zipFile with flat entry names, the part after the last slash.
	 * Missing or unreadable files are logged and skipped; returns false if anything throws.
	 */
	public static boolean zipFiles(Context context, String[] paths, String zipFile)
	{
		boolean result = true;
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		
		try
		{
			FileOutputStream dest = new FileOutputStream(zipFile);
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte[] data = new byte[1024];

			for(int i = 0; i < paths.length; i++)
			{
				String filename = paths[i].substring(paths[i].lastIndexOf("/")+1);
				File f = new File(paths[i]);
				
				if(f.exists() == true && f.canRead() == true)
				{
					FileInputStream fi = new FileInputStream(paths[i]);
					origin = new BufferedInputStream(fi,1024);
					// Two paths with the same file name make ZipOutputStream throw on the
					// duplicate entry, which ends the method with false.
					out.putNextEntry(new ZipEntry(filename));
					
					int count;
					while((count = origin.read(data, 0, 1024)) != -1) out.write(data, 0, count);
					origin.close();
				}
				else sendLogInBackground("Compress not found: "+filename, context);
			}

			out.close();
        } catch (Exception e) {sendLogInBackground("Ош.упаковки: "+e.getLocalizedMessage(), context); result = false;}
        finally {
        	try { if(origin != null) origin.close(); } catch (IOException e) {}
        	try { if(out != null) out.close(); } catch (IOException e) {}
        }
        
		return result;
	}
	
	/**
	 * Compares element by element without case, with null equal only to null; arrays of different
	 * length give false, and null arrays throw.
	 */
	public static boolean arraysEqualIgnoreCase(String[] a1, String[] a2)
	{
		boolean result = false;
		
		if(a1.length == a2.length)
		{
			for(int i=0; i<a1.length;i++)
			{
				if((a1[i] == null) && (a2[i] == null)) continue;
				if((a1[i] == null) && (a2[i] != null)) return result;
				if((a1[i] != null) && (a2[i] == null)) return result;
				if(!a1[i].equalsIgnoreCase(a2[i])) return result;
			}
			result = true;
		}

		return result;
	}
	
	/**
	 * Returns the last GPS position if it is under three minutes old: longitude and latitude, plus
	 * its time in milliseconds when isAddTime is set. Otherwise it logs why and returns null. The
	 * network provider is only checked for logging, never returned.
	 */
	public static double[] getLastGpsLocation(Context context, boolean isAddTime)
	{
    	LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	
    	if(lm != null)
    	{
    		Location l1 = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    		// A reading more than 365 days old is taken as a wrong clock, and its time is set to
    		// now, so it then passes the freshness check below.
    		if(l1 != null && ((System.currentTimeMillis() - l1.getTime())/(1000 * 60 * 60 * 24)) > 365)
    		{
    			sendLogInBackground("Странное время GPS ["+Long.toString(l1.getTime())+"], коррекция!", context);
    			l1.setTime(System.currentTimeMillis());
    		}
    		
    		// Example: a reading 2 minutes old is returned; one 10 minutes old is logged as about
    		// 10 minutes without signal and gives null.
    		if(l1 != null && ((System.currentTimeMillis()-l1.getTime()) < 1000 * 60 * 3))
    		{
    			if(isAddTime)
    			{
    				double[] ret = new double[3];
    				ret[0] = l1.getLongitude();
    				ret[1] = l1.getLatitude();
    				ret[2] = l1.getTime();
    				return ret;
    			}
    			else
    			{
    				double[] ret = new double[2];
    				ret[0] = l1.getLongitude();
    				ret[1] = l1.getLatitude();
    				return ret;
    			}
    		}
    		
    		if(l1 == null)
    		{
    			sendLogInBackground("Нет данных о местопол. по GPS", context);
    			
    			// Without a GPS reading the method returns null whether or not a network reading
    			// exists; the check only chooses which message is logged.
    			if(lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) == null)
    			{
    				sendLogInBackground("Нет данных о местопол. по БпС", context);
    				return null;
    			}
    		}
    		else if((System.currentTimeMillis()-l1.getTime()) > 1000 * 60 * 3)
    		{
    			sendLogInBackground("Около "+Long.toString((System.currentTimeMillis()-l1.getTime())/(1000 * 60))+" минут нет сигнала GPS :(", context);
    			return null;
    		}
    	}else sendLogInBackground("Служба геолокации недоступна!", context);
    	
    	return null;
	}

	/**
	 * Returns a new Spinner filled from one table, one item per key; the items follow the
	 * database's order because there is no ORDER BY, and the spinner has no adapter when there are
	 * no rows or the query fails.
	 */
	public static Spinner getSpinnerByTable(Context context, String tableName, String keyField, String labelField)
	{
		Spinner sp = new Spinner(context);
		Cursor cursor = null;
			
		try{	
			cursor = dbHelper.getReadableDatabase().rawQuery("SELECT "+keyField+", "+labelField+" FROM "+tableName+" GROUP BY "+keyField+";", null);
	
			if(cursor != null && cursor.getCount()>0)
			{
				cursor.moveToFirst();
				SpinnerItem [] spinarr = new SpinnerItem[cursor.getCount()];
				for(int i=0;i<cursor.getCount(); i++)
				{
					spinarr[i] = new SpinnerItem(cursor.getString(0),cursor.getString(1));
					cursor.moveToNext();
				}				
	
				sp.setAdapter(new CatalogAdapter(context, spinarr));
			}
		}catch (Exception ex1) {sendLogInBackground("Ош.getSpinnerByTable: "+ex1.getLocalizedMessage(), context);}

		if(cursor != null)	cursor.close();
		
		return sp;
	}
	
	/**
	 * Returns the first column of the first row as an Integer, or null when there are no rows or
	 * the query fails.
	 */
	public static Integer getTableIntegerValue(Context context, String sql)
	{
		Cursor cursor = null;
		Integer i = null;
		try{
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			if(cursor != null && cursor.getCount() > 0 )
			{
				cursor.moveToFirst();
				i = cursor.getInt(0);
			}
		}catch (Exception ex1) {sendLogInBackground("Ош.getTableIntegerValue: "+ex1.getLocalizedMessage(), context);}
		
		if(cursor != null && cursor.isClosed() == false) cursor.close();
		return i;
	}
	
	//валюта по-умолчанию
	public static String getDefaultCurrency() {return "грн.";}
	
	
	//загрузка файла лицензии для текущего IMEI
	public static String fetchLicenseFromUrl(Context context)
	{
		String content = null;
		
		try
		{
			// Both the connect and read timeouts are 60 seconds, so a call can block its thread
			// for up to that long.
			int timeoutConnection = 60000;
			int timeoutSocket = 60000;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			// The key file is named after the current imei, so refreshDeviceId must run first;
			// with an empty imei the name is android_app_.key.
			HttpGet httpget = new HttpGet(PrefsTrade.getLicenseUrl(context)+"android_app_"+AppUtils2.imei+".key");
			HttpResponse responseGet = httpclient.execute(httpget); 
			HttpEntity resEntity = responseGet.getEntity(); 
			// a refusal (404 etc.) carries no key: its error page must not be taken for one
			if(responseGet.getStatusLine().getStatusCode() != 200) return null;
			content = EntityUtils.toString(resEntity);
		}catch(Exception e){sendLogInBackground("Ош.getLicenseFromURL: ", context); }

		return content;
	}
	
	/**
	 * Returns the trade point of the newest visit log row while that row has no endTime, or null
	 * otherwise; with bgps set, a row whose IsGps is 0 also gives null.
	 */
	public static String getActiveVisitingTtGuid(Context context, boolean bgps)
	{
		String sql,ref = null;
		Cursor curstas = null;
		try
		{
			sql = "SELECT GUID_TT, endTime, IsGps FROM TT_VISIT_LOG ORDER BY fid DESC LIMIT 1";
			curstas = dbHelper.getReadableDatabase().rawQuery(sql, null);
			if(curstas != null)
				if(curstas.getCount() > 0)
				{
					curstas.moveToFirst();
					// Only the newest row by fid is checked, so an older row left open is not
					// returned.
					if(curstas.isNull(1)) ref = curstas.getString(0);

					if(bgps){
						if(curstas.getInt(2)==0) ref = null;
					}
				}

		}catch (Exception ex1) {sendLogInBackground("Ош.getActiveVisitingTtGuid: "+ex1.getLocalizedMessage(), context);}
		
		if(curstas != null) curstas.close();
		
		return ref;
	}
	
	/**
	 * Ends the open visit at trade point guid: posts its DOCUMENT_VISIT row with the end time and
	 * comment, then sets endTime on the newest log row if it is still open. comment must not be
	 * null.
	 */
	public static void endTtVisit(Context context, String guid, String comment)
	{		
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// sTime is either a SQL expression or a quoted literal, which is why the server-time
			// branch adds the quotes itself.
			String sTime = "datetime('now','localtime')";
			
			if(serverTimeOffset > 0)
			{
				long time = serverTimeOffset+SystemClock.elapsedRealtime();
				sTime = sdf.format(time);
				sTime = "'"+sTime+"'";
			}

			// Looks for the newest open log row for this point that has a visit GUID.
			String visitingGuid = getTableStringValue(context, "SELECT Visit_GUID FROM TT_VISIT_LOG"+
					" WHERE endTime IS NULL AND Visit_GUID IS NOT NULL "+
						"AND GUID_TT='"+guid+"' ORDER BY fid DESC LIMIT 1");
			
			if(visitingGuid != null)
			{
				// Apostrophes are stripped from the comment so it cannot end the quoted SQL string
				// early.
				String sql = "UPDATE DOCUMENT_VISIT SET IsPost=1,A010="+sTime+",A05='"+comment.replace("'", "")+"' WHERE GUID='"+visitingGuid+"'";
				dbHelper.getWritableDatabase().execSQL(sql);
			}
			else sendLogInBackground("Посещение уже проведено или удалено!", context);
			
			// Runs even when no visit was found, and always targets the newest log row, whatever
			// trade point it belongs to.
			String sql = "UPDATE TT_VISIT_LOG SET endTime="+sTime+
			" WHERE endTime IS NULL AND fid IN (SELECT fid FROM tt_visit_log ORDER BY fid DESC LIMIT 1)";
			dbHelper.getWritableDatabase().execSQL(sql);

		}catch (Exception ex1) {sendLogInBackground("Ош.endTtVisit: "+ex1.getLocalizedMessage(), context);}
	}
	

	/**
	 * Shows text with the current imei, or a not-defined notice when it is empty; the buttons send
	 * an activation request, open the log, or finish the activity through the listeners given.
	 */
	public static void showImeiDialog(String text, Context context)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(context.getString(R.string.dialog_title));
		adb.setCancelable(false);
		
		if(imei.length() > 0) adb.setMessage(text+"\nIMEI: "+imei+" "+context.getString(R.string.imei_sent)+"\n"+context.getString(R.string.imei_hint));
		else adb.setMessage(text+"\nIMEI: не определен! \n"+context.getString(R.string.imei_hint));
			  
		adb.setPositiveButton(context.getString(android.R.string.yes), new SendActivationEmailListener(context));
		adb.setNeutralButton(context.getString(R.string.imei_neutral), new OpenLogDialogListener(context));
		adb.setNegativeButton(context.getString(android.R.string.cancel), new FinishActivityListener(context));
		adb.show();
	}
	
    /**
     * Записать int параметр
     * @param key - Ключ
     * @param value - Значение
     * @return true, если удалось записать
     */
    public static boolean setIntSetting(Context context, String key, int value)
    {
    	// commit writes synchronously and returns whether the write succeeded.
    	boolean result = false;
    	
    	try
    		{ result = PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit(); }
    	catch (Throwable e) {sendLogInBackground("Ош.setIntSetting: "+e.getLocalizedMessage(), context);}
    	
        return result;
    }
    
	//является ли строка символов числом
	public static boolean isInteger(String val)
	{
		// parseInt(null) also throws NumberFormatException, so null gives false, as do values
		// outside the int range.
		try	{Integer.parseInt(val);return true; }	
		catch (NumberFormatException e) { return false;}
	}

	// число с дробной частью или без ("12", "12.5", "-3")
	public static boolean isNumeric(String val)
	{
		if(val == null) return false;
		// A comma counts as a decimal separator and spaces around the value are trimmed, so 12,5
		// is numeric; Double.parseDouble also accepts forms such as 1e3 and NaN.
		try	{Double.parseDouble(val.trim().replace(',', '.'));return true; }
		catch (NumberFormatException e) { return false;}
	}

	// непустое неотрицательное число
	public static boolean isValidNumber(String val)
	{
		// -3 and NaN fail the check; 0 and 12,5 pass.
		return isNumeric(val) && Double.parseDouble(val.trim().replace(',', '.')) >= 0;
	}

	// строка с GUID из values уже сохранена в таблице с теми же значениями (кроме ignoredColumns)
	public static boolean matchesStoredRecord(Context context, String table, ContentValues values, String[] ignoredColumns)
	{
		// Compares values with the stored row whose GUID is in values. Every key not in
		// ignoredColumns must exist as a column and match; columns missing from values are not
		// checked. A missing row or any error gives false.
		Cursor cursor = null;
		try
		{
			if(dbHelper == null) dbHelper = new SelvetecDbHelper(context.getApplicationContext());
			cursor = dbHelper.getReadableDatabase().query(table, null, "GUID=?", new String[]{values.getAsString("GUID")}, null, null, null);
			if(cursor == null || !cursor.moveToFirst()) return false;
			// A null ignore list counts as empty.
			java.util.List<String> ignored = java.util.Arrays.asList(ignoredColumns == null ? new String[0] : ignoredColumns);
			for(String key : values.keySet())
			{
				if(ignored.contains(key)) continue;
				int idx = cursor.getColumnIndex(key);
				// A key with no matching column gives false rather than skipping it.
				if(idx < 0) return false;
				Object v = values.get(key);
				String stored = cursor.getString(idx);
				// Values match when both are null, when their text is equal, or when both parse as
				// the same number; for example an Integer 5 matches stored 5.0.
				if(v == null ? stored != null : (stored == null || !(v.toString().equals(stored)
						|| (isNumeric(stored) && isNumeric(v.toString()) && Double.parseDouble(stored) == Double.parseDouble(v.toString())))))
					return false;
			}
			return true;
		}
		catch (Exception e) { sendLogInBackground("Ош.matchesStoredRecord: "+e.getLocalizedMessage(), context); return false; }
		finally { if(cursor != null) cursor.close(); }
	}
	
	/**
	 * Lists storages with the rest of one goods item in each: the package rest when pakGuid is
	 * given and found, otherwise the goods rest. Example: storage Main, rest 12 and value kg give
	 * the label Main (12 kg); with no rest the label is just Main.
	 */
	public static CatalogAdapter getStorageAdapter(Context context, String nomGuid, String pakGuid, String value)
	{
		// The leading space separates the unit from the number in the label.
		if(value == null) value = "";
		else value = " "+value;
		
		CatalogAdapter spinAdapter = new CatalogAdapter(context, new SpinnerItem[]{});
		Cursor cursor = null;
		
		try
		{
			cursor = dbHelper.getReadableDatabase().rawQuery("SELECT GUID,Name,Code FROM CATALOG_STORAGE ORDER BY Name",null);
			if(cursor != null && cursor.getCount()>0)
			{
				cursor.moveToFirst();
				SpinnerItem [] spinarr = new SpinnerItem[cursor.getCount()];
				for(int i=0;i<cursor.getCount(); i++)
				{
					String packRest = null;
					String code = cursor.getString(2);
					
					// Runs up to two extra queries per storage row, so the cost grows with the
					// number of storages.
					if(pakGuid != null) packRest = getTableStringValue(context, "SELECT A01 FROM CATALOG_NOMENCLATURE_INFO_REST WHERE Code='"+code+"' AND CtlgID='"+pakGuid+"'");
					if((packRest == null) && (nomGuid != null)) packRest = getTableStringValue(context, "SELECT A01 FROM CATALOG_NOMENCLATURE_REST WHERE Code='"+code+"' AND CtlgID='"+nomGuid+"'");
					if((packRest == null) || (packRest.length() == 0)) packRest = "";
					else packRest = " ("+packRest + value+")";
					
					spinarr[i] = new SpinnerItem(cursor.getString(0),cursor.getString(1)+packRest);
					cursor.moveToNext();
				}				
				spinAdapter = new CatalogAdapter(context, spinarr);
			}

		}catch (Exception ex1) {sendLogInBackground("Ош.getSpinnerAdapterForStorage: "+ex1.getLocalizedMessage(), context);}
		
		if(cursor != null)	cursor.close();
		
		return spinAdapter;
	}

	/**
	 * Returns the newest stored key whose fail count is under 15 and whose update time is within
	 * the last 15 days and no more than 5 days ahead, or null.
	 */
	public static String getAndroidKey(Context context){
		String result = null;
		try
		{
			String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='sean_key'";
			Integer aInt = AppUtils2.getTableIntegerValue(context, sql);
			// If the count query fails it returns null, unboxing it throws, and the catch returns
			// null.
			if(aInt > 0)
			{
				String fail_limit = "15";
				String interval_limit = "15";
				String interval_future = "5";
				
				sql = "SELECT key_value FROM sean_key WHERE key_fail_count<"+fail_limit+" AND key_updated>datetime('now','localtime','-"+interval_limit+" day') AND key_updated<datetime('now','localtime','+"+interval_future+" day') ORDER BY fid DESC LIMIT 1";
				String tmp = getTableStringValue(context, sql);
				if(tmp != null) result = tmp;
			}
		}catch(Exception ex){sendLogInBackground("Ошибка getAndroid_key: "+ex.getLocalizedMessage(), context);}
		
		return result;
	}
	
	
	/**
	 * Returns the first column of the first row as text, or null when there are no rows, the value
	 * is null, or the query fails; most lookups in this class go through it.
	 */
	public static String getTableStringValue(Context context, String sql)
	{
		Cursor cursor = null;
		String result = null;
		
		try
		{
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			if(cursor != null && cursor.getCount()>0)
			{
				cursor.moveToFirst();
				result = cursor.getString(0);
			}
		}catch (Exception ex1) {sendLogInBackground("Ош.getTableStringValue: "+ex1.getLocalizedMessage(), context);}
		
		if(cursor != null && cursor.isClosed() == false) cursor.close();
		
		return result;
	}
	
	/**
     * Записать String параметр
     * @param key - Ключ
     * @param value - Значение
     * @return true, если удалось записать
     */
    public static boolean setStringSetting(Context context, String key, String value)
    {
        // A null value is stored as an empty string.
        if(value == null) value = "";
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        return editor.commit();
    }
    
	//является ли строка числом
	public static boolean isLong(String val)
	{
		// Same as isInteger but for the long range; null gives false.
		try	{Long.parseLong(val);return true; }	
		catch (NumberFormatException e) { return false;}
	}
	
    //проверка доступа к сети
	public static boolean isNetworkAvailable(Context context)
    {
    	boolean result = false;
    	
    	try
    	{
	    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // Requires the active network to be both available and connected; a missing service or
	        // any error gives false.
	        if ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) && (cm.getActiveNetworkInfo().isConnected()))
	        	result = true;
    	}
    	catch (Exception e) {}
    	
        return result;
    }
    
    //проверка является ли строка GUID
	public static boolean isGuid(String val)
	{
		// Checks only the shape: 36 characters that split on dashes into exactly five parts; the
		// characters themselves are not checked.
		boolean result = false;
		
		try
		{
			if((val == null) || (val.length() != 36)) return result;
			String []aVal = val.split("-");
			if(aVal.length != 5) return result;
			result = true;
		}catch (Exception e) { }

		return result;
	}
	
	/**
	 * Returns the first column of every row, or an empty array when there are no rows or the query
	 * fails.
	 */
	public static String[] getTableStringArray(Context context, String sql)
	{
		String[] result = new String[]{};
		Cursor cursor = null;
		
		try
		{			
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			if(cursor != null && cursor.getCount()>0)
			{
				result = new String[cursor.getCount()];
				cursor.moveToFirst();
				for(int i=0; i<cursor.getCount(); i++)
				{
					result[i] = cursor.getString(0);
					cursor.moveToNext();
				}
			}
		}catch (Exception ex1){sendLogInBackground("Ош.getTableStringValue: "+ex1.getLocalizedMessage(), context);}

		if(cursor != null && cursor.isClosed() == false) cursor.close();
		
		return result;
	}
	
	public static String getAppVersionName(Context context)
	{
		// 0.0 is returned when the package info cannot be read.
		String version = "0.0";
		try{version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;}
		catch(Exception ex){}
		
		return version;
	}
	
	public static String[] getTableStringRow(Context context, String sql)
	{
		Cursor cursor = null;
		String[] manyValues = new String[]{};
		
		try
		{
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			// Only a query with exactly one row fills the array, one entry per column with nulls
			// kept; zero or several rows give an empty array.
			if(cursor != null && cursor.getCount()==1)
			{
				manyValues = new String[cursor.getColumnCount()];
				cursor.moveToFirst();
				for(int i=0; i<cursor.getColumnCount(); i++)
				{
					if(cursor.isNull(i)) manyValues[i] = null; else manyValues[i] = cursor.getString(i);
				}
			}
		}catch (Exception ex1){sendLogInBackground("Ош.getTableStringRow: "+ex1.getLocalizedMessage(), context);}
		
		if(cursor != null && cursor.isClosed() == false) cursor.close();
		
		return manyValues;
	}
	
	/**
	 * Returns two arrays of equal length for up to 20 photos of goods guid: photo names and file
	 * paths. It has no try, so a database error or a null dbHelper reaches the caller.
	 */
	public static String[][] getPhotoPairs(String guid)
	{
		String sql = "SELECT T1.Name AS Name, T2.FileName AS FileName, T2.Format AS Format, T2.Description AS Description FROM CATALOG_PHOTOS AS T1 LEFT JOIN PICTURES AS T2 ON T2.GUID=T1.A01 WHERE T1.A02='"+guid+"' LIMIT 20;";
		Cursor curProduct = dbHelper.getReadableDatabase().rawQuery(sql, null);
		// Both arrays are empty when there are no rows.
		int max = (curProduct==null || curProduct.getCount()<=0) ? 0 : curProduct.getCount();
		String[] a1 = new String[max];
		String[] a2 = new String[max];
		
		if((curProduct!=null) && (curProduct.getCount()>0))
		{			
			curProduct.moveToFirst();			
			for(int j=0; j<max; j++)
			{
				a1[j] = curProduct.getString(0);
				a2[j] = curProduct.getString(1);
				curProduct.moveToNext();
			}
		}
	
		if(curProduct != null && curProduct.isClosed() == false) curProduct.close();
		
		return new String[][]{a1, a2};
	}	
	
	
	/**
	 * Returns 0 when the check fails, 2 when the server version is higher than the app's and 1
	 * otherwise.
	 */
	public static int checkForUpdate(Context context)
	{
		String result = "";
        
        try 
        {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet();
            httpget.setURI(new URI(PrefsTrade.getUpdateCheckUrl(context)));
            HttpResponse response = httpClient.execute(httpget);
            HttpEntity entity = response.getEntity();
            BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            while ((line = in.readLine()) != null)  sb = sb.append(line);
            in.close();
            
        	// Versions are compared as decimal numbers: server 2.5 against app 2.4 gives 2, but
        	// 1.10 counts as lower than 1.9, and a name with two dots fails to parse and gives 0.
        	if(Double.parseDouble(sb.toString()) > Double.parseDouble(getAppVersionName(context))) result = "NEW";
        }
        catch(Exception ex)
        {
        	sendLogInBackground("Ош.обновл: "+ex.getLocalizedMessage(), context);
        	return 0;
        }	
		
		return (result.equals("NEW")) ? 2 : 1;
	}
	
	/**
	 * Parses R,G,B text into an opaque colour; for example 255,128,0 keeps alpha 255, and bad or
	 * short text gives opaque black.
	 */
	public static int parseColor(String val)
	{
		int result = 0xFF000000;
		
		try
		{
			//формат "R,G,B"
			String[] aArgb = val.split(",");
			result = Color.argb(0xFF, Integer.parseInt(aArgb[0]), Integer.parseInt(aArgb[1]), Integer.parseInt(aArgb[2]));
		}
		catch(Exception ex){}
		
		return result;
	}
	
	public static int[] getTableIntRow(Context context, String sql)
	{
		Cursor cursor = null;
		int[] manyValues = new int[]{};
		
		try
		{
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			// Like getTableStringRow, but nulls become -1, so a real -1 cannot be told apart from
			// a null.
			if(cursor != null && cursor.getCount()==1)
			{
				manyValues = new int[cursor.getColumnCount()];
				cursor.moveToFirst();
				for(int i=0; i<cursor.getColumnCount(); i++)
				{
					if(cursor.isNull(i)) manyValues[i] = -1; else manyValues[i] = cursor.getInt(i);
				}
			}
		}catch (Exception ex1){sendLogInBackground("Ош.getTableIntRow: "+ex1.getLocalizedMessage(), context);}
		
		if(cursor != null && cursor.isClosed() == false) cursor.close();
		
		return manyValues;
	}

	//MD5 строки в виде hex, пустая строка возвращается как есть
	private static String md5(String s)
	{
		try
		{
			// Returns 32 lowercase hex digits; empty input is returned unchanged, and null input
			// throws, since only NoSuchAlgorithmException is caught.
			if(s.length() != 0)
			{
				MessageDigest m = MessageDigest.getInstance("MD5");
				m.update(s.getBytes());
				byte[] digest = m.digest();
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<digest.length; i++)
				{
					// Masking with 0xff turns the signed byte into 0..255, and the loop pads
					// single digits, so byte 0x0A becomes 0a.
					String hex = Integer.toHexString(digest[i] & 0xff);
					while(hex.length() < 2) hex = "0"+hex;
					sb.append(hex);
				}
				s = sb.toString();
				return s;
			}
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			s = "";
		}
		return s;
	}
	
	/**
	 * Posts an error notification that opens JournalActivity when tapped; an empty message string
	 * skips it.
	 */
	public static void addNotification(Context context)
	{
    	try
    	{
    		Intent notificationIntent = new Intent(context, JournalActivity.class);
    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            String tmp = context.getString(R.string.notify_message);
            if(tmp.length()>0)
            {
            	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            	String appName = context.getString(R.string.notify_title);
            	try
        		{
        			ApplicationInfo ai = context.getApplicationInfo();
        			int stringId = ai.labelRes;
        			// A label without a resource id uses nonLocalizedLabel, so appName becomes the
        			// notify title plus the app's label.
        			if(stringId==0) appName += " "+ai.nonLocalizedLabel.toString(); else appName += " "+context.getString(stringId);
        		}catch (Exception ex) {}

            	Notification notification = AppUtils2.buildNotification(context, android.R.drawable.stat_notify_error, appName, tmp, contentIntent, "com.example.mt");

            	// The fixed id 9 replaces any earlier notification from this method instead of
            	// adding another.
            	nm.notify(9, notification);
            }
	    } catch (Exception e) {sendLogInBackground("Ош.addNotify: "+e.getLocalizedMessage(), context);}
	}
	
	/**
	 * Returns every row and column as text with nulls kept, or an empty array when there are no
	 * rows or the query fails.
	 */
	public static String[][] getTableStringMatrix(Context context, String sql)
	{
		String[][] result = new String[][]{};
		Cursor curProduct = null;

		try
		{
			curProduct = dbHelper.getReadableDatabase().rawQuery(sql, null);
			if(curProduct!=null && curProduct.getCount()>0)
			{
				result = new String[curProduct.getCount()][curProduct.getColumnCount()];
				curProduct.moveToFirst();
				
				for(int i=0; i<curProduct.getCount(); i++)
				{
					for(int j=0; j<curProduct.getColumnCount(); j++)
					{
						if(curProduct.isNull(j)) result[i][j] = null;
							else result[i][j] = curProduct.getString(j);
					}
					curProduct.moveToNext();
				}
			}
		}catch (Exception ex1) {sendLogInBackground("Ош.getTableStringMultiArray: "+ex1.getLocalizedMessage(), context);}

		if(curProduct != null && curProduct.isClosed() == false) curProduct.close();
		
		return result;
	}
	
	//проверка лицензионного ключа, null - если ключ подходит
	public static String checkLicense(Context context, String enterId)
	{
		// Returns null when the key fits and otherwise a message for the user; every failure is
		// also logged.
		String result = null;
		
		if(enterId == null){
			sendLogInBackground("Нет ключа в кеше!", context);
			return context.getString(R.string.license_no_key);
		}
		
		// The key is decrypted to semicolon-separated fields: field 0 must equal imei, field 4 is
		// an expiry time in milliseconds, and field 9 must be 1.
		enterId = AesBase64Decoder.decryptAesBase64(context, enterId.trim(), "LICENSE_PASSWORD");
		String [] aPersonDetail = enterId.split(";");
		if(aPersonDetail.length < 2){
			sendLogInBackground("Полей лиц. менее 2!", context);
			return context.getString(R.string.license_bad_format);
		}

		if(!imei.equals(aPersonDetail[0])){
			sendLogInBackground("IMEI в лиц. не подходит!", context);
			return context.getString(R.string.license_mismatch);
		}
		
		// Keys with fewer than 11 fields are rejected even though their first fields matched.
		if(aPersonDetail.length > 10)
		{
			try {
				// Example: a field 4 earlier than the current time in milliseconds means the key
				// has expired.
				long time = Long.parseLong(aPersonDetail[4]);
				if(System.currentTimeMillis() > time ){
					sendLogInBackground("Лицензия истекла!", context);
					return context.getString(R.string.license_expired);
				}
			}catch(Exception ex){
				sendLogInBackground("Ош.формата лиц.(время)!", context);
				return context.getString(R.string.license_bad_format)+"\n"+ex.getLocalizedMessage();
			}
		}else{
			sendLogInBackground("Формат лиц. не подходит!", context);
			return context.getString(R.string.license_mismatch);
		}
		
		try 
		{
			// A key without this module returns a message but only after the format checks pass.
			if(!aPersonDetail[9].equalsIgnoreCase("1")){
				sendLogInBackground("Нет лицензии новой торговли!", context);
				result = context.getString(R.string.license_no_module);
			}
		}catch(Exception ex){
			sendLogInBackground("Ош.формата лиц.(модули)!", context);
			return context.getString(R.string.license_bad_format)+"\n"+ex.getLocalizedMessage();
		}
		
		return result;
	}
	
	public static List getEnabledTabs(Context context)
	{
		List result = new ArrayList();
    	final String tabsList = getConstant1C(context, "61A474B1-21D0-4047-B2D5-7213A7294050");
    	if(tabsList != null)
    	{
			// Each name matches the code at the same index, so Заказ and Заказы both map to the
			// order tab and Долг and Долги to the debt tab; listing both adds the code twice.
			final int[] aItemCodes = new int[]{R.string.tab_order,R.string.tab_order,R.string.tab_merch,R.string.tab_debt,R.string.tab_debt,R.string.tab_cash,R.string.tab_cash,R.string.tab_task,R.string.tab_realization,R.string.tab_visit,R.string.tab_reports,R.string.tab_move,R.string.tab_route};
			final String[] aAllItems = new String[]{"Заказ","Заказы","Мерчендайзинг","Долг","Долги","ПКО","Касса","Задание","РТУ","Посещение","Отчеты","Перемещение","Маршрут"};
			final String aThisItems[] = tabsList.split(",");
			
			for(String aThisItem : aThisItems)
				for(int k=0; k<aAllItems.length; k++)
					if(aThisItem.trim().equalsIgnoreCase(aAllItems[k])) result.add(aItemCodes[k]); 
    	}
    	// An empty or unknown list, or a missing constant, falls back to the default tabs.
    	if(result.size() == 0)
    	{
    		result.add(R.string.tab_order);
    		result.add(R.string.tab_merch);
    		result.add(R.string.tab_debt);
    		result.add(R.string.tab_cash);
    		result.add(R.string.tab_task);
    		result.add(R.string.tab_realization);
    		// The visit tab is left out of the default set when the version code is 31.
    		if(getVersionCode(context) != 31) result.add(R.string.tab_visit);
    		result.add(R.string.tab_reports);
    		result.add(R.string.tab_move);
    		result.add(R.string.tab_route);
    	}

		return result;
	}
	
	//Проверка наличия активного wifi-соединения
	public static boolean isWifiConnected(Context context) 
	{
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean result = false;
	    
	    try
	    {
		    if(connMgr != null) 
		    {
		    	NetworkInfo[] netInfoArray = connMgr.getAllNetworkInfo();

		        for (NetworkInfo netInfo : netInfoArray) 
		        {
		            // Checks every network, not only the active one, for a connected and available
		            // WIFI type.
		            if ((netInfo.isAvailable()) && (netInfo.isConnected()) && (netInfo.getTypeName().equalsIgnoreCase("WIFI")))
		            	return true;
		        }
		    }
		}catch (Exception ex1) {result = false;}
	    
		return result;
	}
	
	
	public static boolean saveAndroidKey(Context context, String value)
	{
		boolean result = false;
		
		try 
		{
			// Dropping and recreating the table leaves exactly one key row with fail count 0,
			// stamped with the local time.
			dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS sean_key;");
			dbHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS sean_key (fid INTEGER PRIMARY KEY AUTOINCREMENT, key_value TEXT DEFAULT '', key_updated TIMESTAMP, key_fail_count INTEGER DEFAULT 0);");
			dbHelper.getWritableDatabase().execSQL("INSERT INTO sean_key (key_value,key_updated) VALUES('"+value+"',datetime('now','localtime'));");
			result = true;
		} catch(Exception ex){sendLogInBackground("Ошибка setAndroid_key: "+ex.getLocalizedMessage(), context);}

		return result;
	}
	
	/**
	 * Returns the VALUE text of the CONSTANTS row with this GUID, or null when it is absent or the
	 * query fails; callers compare it with text such as 0 or 1.
	 */
	public static String getConstant1C(Context context, String id)
	{
		Cursor cursor = null;
		String result = null;
		
		try
		{
			String sql = "SELECT VALUE FROM CONSTANTS WHERE GUID='"+id+"'";
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			if(cursor != null && cursor.getCount()>0)
			{
				cursor.moveToFirst();
				result = cursor.getString(0);
			}
		}catch (Exception ex1) {sendLogInBackground("Ош.get1CConstant: "+ex1.getLocalizedMessage(), context);}
		
		if(cursor != null && cursor.isClosed() == false) cursor.close();
		
		return result;
	}
	
	
  	/**
  	 *пересоздать и перезапустить фоновую выгрузку
  	 *@param context - контекст приложения
  	 */
	public static void setupBackgroundExchange(Context context)
	{
		try
		{
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent, and the cancel below
			// removes any alarm still scheduled with it, so exchanges never stack.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.cancel(pendingIntent);	//убираем прошлое
			
			int backgroundChecked = PrefsTrade.getBackgroundExchange(context);
				
			if(backgroundChecked > 0)
			{
				long INITIAL_ALARM_DELAY = 1 * 60000;//1min
				long interval = PrefsTrade.getExchangeInterval(context);	//интервал обмена
				// An interval of 0 would make setRepeating fire constantly, so it becomes one
				// minute.
				if(interval == 0) interval = 1*60000;//1min
				
				// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; the first run is
				// one minute from now.
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, INITIAL_ALARM_DELAY+SystemClock.elapsedRealtime(), interval, pendingIntent);
				// Integer division rounds down in the log: an interval of 90000 ms shows as 1 мин.
				sendLogInBackground("Фон.обмен через "+Long.toString(Math.round(INITIAL_ALARM_DELAY/(1*1000)))+" сек с инт. "+Long.toString(Math.round(interval/(1*60000)))+"мин", context);
			}
			else sendLogInBackground("Фон.обмен отменен!", context);
		}
		catch (Exception ex1) { sendLogInBackground("Ош.setupB-Exchange: "+ex1.getLocalizedMessage(), context);}
	}

    /**
     * Reschedules task reminders: cancels request codes 1 to 10, then sets an alarm for each of up
     * to 10 future task times, with request codes 1 to n and the task GUID and text as extras.
     */
    public static void refreshTaskAlarms(Context context)
    {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
		
		try
		{		
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			
			// Extras are ignored when pending intents are matched, so a bare intent with the same
			// request code cancels the earlier alarm.
			for(int u=1; u<=10; u++)
			{		
				Intent intent = new Intent(context, AlarmTaskReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, u, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				am.cancel(pendingIntent);
			}

			int EVENT_COUNT = 0;
	
			// strftime with utc treats A22 as local time and turns it into UTC epoch seconds.
			String sql = "SELECT GUID, strftime('%s',A22,'utc') AS A22, DocNumber FROM DOCUMENT_TASK" + 
					" WHERE A22 IS NOT NULL AND A22>datetime('now','localtime') LIMIT 10";
			String[][] dateArray = getTableStringMatrix(context, sql);
			
			for(String[] aDate : dateArray)
			{
				EVENT_COUNT ++;
				
				// Seconds become milliseconds for AlarmManager; for example 1000 becomes 1000000.
				long timeInMilliseconds = Long.parseLong(aDate[1])*1000;
 			    String dateStr = sdf.format(timeInMilliseconds);
 			    String guid_text = dateStr+" - "+context.getString(R.string.task_label)+" "+aDate[2];
				
				Intent intent = new Intent(context, AlarmTaskReceiver.class);
				intent.putExtra("GUID", aDate[0]);
				intent.putExtra("MESSAGE", guid_text);
			
				// Request codes match the cancel loop above, so the next refresh can cancel these
				// alarms.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, EVENT_COUNT, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
				// Type 0 is RTC_WAKEUP, and the newer methods are invoked reflectively so they
				// fire at the exact time and, on API 23 and up, even in idle mode.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 	am.getClass().getMethod("setExactAndAllowWhileIdle", int.class, long.class, PendingIntent.class).invoke(am, 0, timeInMilliseconds, pendingIntent);
				else
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) am.getClass().getMethod("setExact", int.class, long.class, PendingIntent.class).invoke(am, 0, timeInMilliseconds, pendingIntent);
					else am.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);				
				
				sendLogInBackground("set alarm: "+guid_text, context);
			}
			
		}
		catch (Exception ex1) { sendLogInBackground("Ош.refreshAllTaskEvents: "+ex1.getLocalizedMessage(), context); }
    }
    
    /**
     * Shows the task statuses as a single-choice list with the task's current status checked;
     * choosing one hands the status GUIDs, task guid and context to StatusUpdateListener.
     */
    public static void showTaskStatusDialog(Context context, String guid)
    {
	try
	{
	    String old_status = getTableStringValue(context, "SELECT A06 FROM DOCUMENT_TASK WHERE GUID='"+guid+"'");
	    
	    Cursor curTypes = dbHelper.getReadableDatabase().rawQuery("SELECT GUID,Name FROM DOCUMENT_TASK_STATUS ORDER BY Name",null);
		if(curTypes.getCount()>0) curTypes.moveToFirst();			

		CharSequence[] cs1 = new CharSequence[curTypes.getCount()];
		CharSequence[] cs2 = new CharSequence[curTypes.getCount()];
		
		int current = 0;
		
		for(int y=0; y<curTypes.getCount(); y++)
		{
			cs1[y] = curTypes.getString(0);
			cs2[y] = curTypes.getString(1);
			// When no status matches, the first item is checked.
			if(old_status != null && old_status.equalsIgnoreCase(curTypes.getString(0))) current = y;
		  curTypes.moveToNext();
		}
					
		if(curTypes != null && curTypes.isClosed() == false) curTypes.close();

		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setCancelable(false);
		adb.setNeutralButton(R.string.button_cancel, new DismissDialogListener());
		adb.setSingleChoiceItems(cs2, current,  new StatusUpdateListener(cs1, guid, context));
		adb.show();	
	}
	catch (Exception ex1) { sendLogInBackground("Ош.showTastStatusDialog: "+ex1.getLocalizedMessage(), context); }    	
    }

	/** Reads a colour state list from an xml resource and closes its parser. */
	public static ColorStateList colorsFromXml(Resources resources, int id) throws Exception
	{
		XmlResourceParser parser = resources.getXml(id);
		try {
			return ColorStateList.createFromXml(resources, parser);
		} finally {
			parser.close();
		}
	}

	/** Asks the journal tab to reload; on API 34 and up the broadcast is kept inside this app. */
	public static void sendRefreshTab(Context context, int tab)
	{
		Intent intent = new Intent("refresh_tab");
		intent.putExtra("tab", tab);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
			intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Asks each tab to reload with one broadcast per tab; unlike sendRefreshTab these intents get
	 * no package, so on every API level they are sent without one.
	 */
	public static void sendRefreshBroadcasts(Context context)
	{
		Intent intent = null;
		
		intent = new Intent("refresh_tab"); 
		intent.putExtra("tab", R.string.tab_debt);
		context.sendBroadcast(intent); 
			
		intent = new Intent("refresh_tab"); 
		intent.putExtra("tab", R.string.tab_order);
		context.sendBroadcast(intent);
	
		intent = new Intent("refresh_tab"); 
		intent.putExtra("tab", R.string.tab_merch);
		context.sendBroadcast(intent);	
	        
		intent = new Intent("refresh_tab"); 
		intent.putExtra("tab", R.string.tab_cash);
		context.sendBroadcast(intent); 
			
		intent = new Intent("refresh_tab"); 
		intent.putExtra("tab", R.string.tab_task);
		context.sendBroadcast(intent); 
		
		intent = new Intent("refresh_tab"); 
		intent.putExtra("tab", R.string.tab_realization);
		context.sendBroadcast(intent);
			
		intent = new Intent("refresh_tab"); 
		intent.putExtra("tab", R.string.tab_photo);
		context.sendBroadcast(intent);
	     
		intent = new Intent("refresh_tab"); 
		intent.putExtra("tab", R.string.tab_journal);
		context.sendBroadcast(intent);
	         
		intent = new Intent("refresh_tab"); 
		intent.putExtra("tab", R.string.tab_route);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Asks for a visit comment, prefilled with the client and point name of the open visit; the
	 * positive button passes the text and cancel_yes to PictureDescriptionSaveListener.
	 */
	public static void showCommentDialog(Context context, String cancel_yes)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(context.getString(R.string.comment_title));
		adb.setCancelable(false);
		
		final EditText text = new EditText(context);
		TableLayout.LayoutParams tlp = new TableLayout.LayoutParams();
		tlp.setMargins(5, 5, 5, 5);
		text.setLayoutParams(tlp);
		text.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		text.setLines(5);
		text.setGravity(Gravity.TOP);
		
		// false means the open visit is found whether or not it has GPS.
		String guid_tt = getActiveVisitingTtGuid(context, false);
		if(guid_tt == null) text.setText("");//с пустым текстом
		else
		{
			String sql = "SELECT IFNULL(clients.Name,'')||' '||IFNULL(tts.Name,'') " +
				"FROM CATALOG_TRADE_POINTS AS tts " +
				"LEFT JOIN CATALOG_CONTRACTORS AS clients ON clients.GUID=tts.A02 " +
				"WHERE tts.GUID='"+guid_tt+"'";

			String title_tt = getTableStringValue(context, sql);//Находим торг. точку
			if(title_tt != null) text.setText(title_tt);
		}
		
		adb.setView(text);
		adb.setPositiveButton(context.getString(android.R.string.yes), new PictureDescriptionSaveListener(text, cancel_yes, context));
		adb.setNegativeButton(context.getString(android.R.string.cancel), new FinishVisitOnClickListener(context));
		adb.show();
	}
	
	
	public static int getVersionCode(Context context)
	{
    	int n = 0;
		// 0 is returned when the package info cannot be read.
		try{n = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;}
		catch(Exception ex){}
		
		return n;
	}

	
	   /**
     * Прочитать int параметр
     * @param key - Ключ
     * @return значение, -1 если не задано
     */
    public static int getIntSetting(Context context, String key)
    {
    	// -1 is also returned when the read throws, for example when the key holds a value of
    	// another type.
    	int result = -1;
    	
    	try
    		{ result = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1); }
    	catch (Throwable e) {sendLogInBackground("Ош.getIntSetting: "+e.getLocalizedMessage(), context);}
    	
        return result;
    }
    
	
	/**
	 * Returns unposted photo records as items keyed by their DOCUMENT_PHOTOS GUID, with the
	 * picture file path as label; the path is null when the picture row is missing.
	 */
	public static SpinnerItem[] getPhotosToUpload(Context context)
	{
		SpinnerItem[] result = new SpinnerItem[]{};
		Cursor cursor = null;
				
		try
		{
			String sql = "SELECT dph.GUID, pic.FileName FROM DOCUMENT_PHOTOS AS dph LEFT JOIN PICTURES AS pic ON pic.GUID=dph.A04 WHERE dph.IsPost=0";
			cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			if(cursor != null && cursor.getCount()>0)
			{
				result = new SpinnerItem[cursor.getCount()];
				cursor.moveToFirst();
				for(int i=0; i<result.length; i++)
				{
					result[i] = new SpinnerItem(cursor.getString(0), cursor.getString(1));
					cursor.moveToNext();
				}
			}		
		}catch (Exception ex1) {sendLogInBackground("Ош.getPhotosToUpload: "+ex1.getLocalizedMessage(), context);}
		
		if(cursor != null && cursor.isClosed() == false) cursor.close();
		
		return result;
	}
		 
	/**
	 * True only when that constant is exactly 1.
	 */
	public static boolean isOptionEnabled(Context context)
	{
		String value = getConstant1C(context, "FAF41508-AB25-4E1B-9BBD-F80634A3D264");
		return ((value != null) && value.equals("1"));
	}
	
	//время по NIST (daytime, порт 13), с учетом задержки; результат отсчитан относительно SystemClock.elapsedRealtime()
	public static long getNistTime(Context context)
	{
		long time = 0;
		// now marks the start of the call; subtracting the time since then makes the result the
		// server time at the moment now was taken.
		long now = SystemClock.elapsedRealtime();
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		
		try
		{
			// Without a network connection it returns 0 at once.
			if(!AppUtils2.isNetworkAvailable(context)) return 0;
			
    		// Servers are tried in order, and the first that returns a parsable time ends the
    		// loop.
    		String[] aTimeServer = PrefsTrade.getTimeServers(context);		
    		for(int i=0; i<aTimeServer.length;i++)
    		{
    			long now2 = SystemClock.elapsedRealtime();
    			Socket s = null;
    			try
    			{
		    		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(aTimeServer[i]),PrefsTrade.getTimePort(context));
					s = new Socket();
					// Both the connect and read timeouts are 10 seconds per server.
					s.setSoTimeout(10000);
					s.connect(address, 10000);
					if (s.isConnected())
					{
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						char[] cbuf = new char[64];
						if(in.read(cbuf) > 0)
						{
							// Characters 7 to 23 of the reply are parsed as yy-MM-dd HH:mm:ss in
							// UTC; a shorter reply throws and moves on to the next server.
							String sbuf = new String(cbuf).substring(7,24);
							formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
							time =  formatter.parse(sbuf).getTime();

							if(time > 0)
							{
								// Half the round trip is added for the reply's travel time.
								// Example: a 200 ms exchange adds 100, and 1500 ms since the start
								// of the call then subtract 1500.
								long a = SystemClock.elapsedRealtime() - now2;
								time += a/2;
								time =  time - (SystemClock.elapsedRealtime() - now);
								sendLogInBackground("NIST OK ("+aTimeServer[i]+")", context);
								return time;
							}
						}
					
						in.close();	
						s.close();
					}
				}
    			catch(Exception ex){}	
    			finally { if(s != null) try { s.close(); } catch(IOException e) {} }
    		}

			// When no server answers, the HTTP time service is tried, whose body must be the same
			// yy-MM-dd HH:mm:ss text.
			try
			{
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000); 
				DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpGet httpget = new HttpGet(PrefsTrade.getTimeUrl(context));
				long now2 = SystemClock.elapsedRealtime();
				HttpResponse response = httpclient.execute(httpget); 
				HttpEntity entity = response.getEntity(); 

				String content = EntityUtils.toString(entity);
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				time =  formatter.parse(content).getTime();
				// A non-positive parse result is returned as it is, without the delay adjustment.
				if(time <= 0) return time;

				long a = SystemClock.elapsedRealtime() - now2;
				time += a/2;
				time =  time - (SystemClock.elapsedRealtime() - now);

				sendLogInBackground("NIST OK (time.example)", context);
				return time;
			}
			catch(Exception e){
				// On failure it returns whatever time holds, which may be a value parsed before
				// the exception or 0.
				sendLogInBackground("[Opt] ош.времени у нас: "+e.getLocalizedMessage(), context);
				return time;
			}
		}
		catch(Exception e)
		{
			sendLogInBackground("Ош.getNISTdatetime: "+e.getLocalizedMessage(), context);
		}
	
		return time;
	}

}
