/*
 * Home-screen activity that builds the main tile menu, prepares the app at startup and tears it
 * down when the user chooses exit. onCreate picks a layout from serverIndex and attaches a
 * listener to each tile. On variant 34 it hands off to etap_2. On every other variant it creates a
 * notification channel, asks for missing permissions and a battery-optimization exemption, then
 * starts ActivityHost and a receiver. onResume re-syncs the tiles and the exit item from the
 * public static flags and preferences, and shows a one-time update dialog whenever updateUrl is
 * set. downloadUpdate and onResume map serverIndex to the same per-variant server folder, so a new
 * variant has to be added to both switches. The exit menu item sets killRequested before finish(),
 * and onDestroy then ends the whole process.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetec.seller.seller_mt_receiver;
import com.selvetec.sync.ActivityHost;
import com.selvetec.sync.DownloadFilesTask;

import java.lang.reflect.Method;

public class home extends Activity 
{
	/**
	 * Parameter signature (String[], int) used in onCreate to find requestPermissions by
	 * reflection.
	 */
	private static final Class[]	permissionParamTypes;
	static
	{
		// Filled once when the class loads; index 0 is the permission array type and index 1 the
		// primitive int request code.
		permissionParamTypes=new Class[2];
		permissionParamTypes[0]=String[].class;
		permissionParamTypes[1]=Integer.TYPE;
	}
	
	/**
	 * Kept from onCreateOptionsMenu so onResume can re-apply the exit lock. It stays null until
	 * the options menu has been created, and onResume checks for that.
	 */
	private MenuItem exitMenuItem		=null;
	public static String version		="3.049";
	/**
	 * Read only for serverIndex 0, where it switches both the update file and the update folder,
	 * and for variants 26/36, where it hides the text logo.
	 */
	public static boolean useAltServer	=false;
	/**
	 * Chooses the layout, the startup path, the update download folder and the tile icons; 26, 34,
	 * 35 and 36 take special branches in this class.
	 */
	public static int serverIndex		=0;
	public static boolean primaryFlag	=true;
	public static boolean secondaryFlag	=true;
	public static String accessCode		="1111";
	public static boolean trackerEnabled=true;
	public static boolean controllerEnabled=true;
	public static boolean agentEnabled	=true;
	public static boolean tradeEnabled	=false;
	public static boolean extraFlag		=false;
	public static boolean auxFlag		=false;
	public static boolean menuV2		=false;
	/**
	 * When non-null, the next onResume shows an update dialog built from this base URL and then
	 * resets it to null, so each value is shown once.
	 */
	public static String updateUrl		=null;

	
	/**
	 * Set by the exit menu item and read in onDestroy, which runs later on the main thread;
	 * volatile keeps the write visible to other threads as well.
	 */
	public static volatile boolean killRequested=false;
	public static int logCleanCounter=0;
	public static int chatCheckCounter=0;
	public static String trackerButtonText="";
	
	
	/**
	 * Stays null except on the non-34 path with API 26+, and onDestroy unregisters only under that
	 * same condition.
	 */
	private BroadcastReceiver receiver;
	private ImageView trackerButton;
	private ImageView controllerButton;
	private ImageView sosButton;
	private ImageView agentButton;
	private ImageView tradeButton;

	
	private Method requestPermissionsMethod;
	/**
	 * Reused argument array for the reflective requestPermissions call: slot 0 gets the missing
	 * permissions and slot 1 the request code 1.
	 */
	private Object[] permissionArgs	=new Object[2];


	//**********************************************************************************************************************************
	static void showSosDialog(home activity)
	{	// подтверждение SOS
		// Asks for confirmation before SOS. The positive button hands the activity to
		// SosConfirmListener, and the negative button gets a listener that also holds the
		// activity.
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(activity);
		alertDialog.setTitle(R.string.alert_alert);
		alertDialog.setMessage(activity.getString(R.string.alert_sos));
		alertDialog.setPositiveButton(R.string.alert_yes, new SosConfirmListener(activity));
		alertDialog.setNegativeButton(R.string.alert_no, new HomeDialogNoopListener(activity));
		alertDialog.show();
	}


	//**********************************************************************************************************************************
	static void downloadUpdate(home activity, String serverUrl)
	{	// загрузка обновления для текущего варианта сервера
		// The file name is built from the formatted date and the millisecond clock, for example
		// selvetec_dd-MM-yy_<millis>.apk. Each part reads the clock separately, so at a boundary
		// the two can differ slightly.
		String externalPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/selvetec/selvetec_"+DateFormat.format("dd-MM-yy", System.currentTimeMillis())+"_"+Long.toString(System.currentTimeMillis())+".apk";
		String localPath;
		// From API 29 the APK goes to the app's cache directory instead of shared external
		// storage; externalPath is still computed but only used below 29.
		if(Build.VERSION.SDK_INT>=29)
			localPath=activity.getCacheDir().getAbsolutePath()+"/selvetec_"+DateFormat.format("dd-MM-yy", System.currentTimeMillis())+"_"+Long.toString(System.currentTimeMillis())+".apk";
		else
			localPath=externalPath;

		String url;
		// serverUrl is concatenated directly, so it must end with a slash. For example,
		// serverIndex 3 gives serverUrl+"android/fort2/selvetec.apk". Variants 34 and 35 fetch
		// sheriff.apk instead. Index 37 has no case, so it and any other unlisted value fall to
		// the default root file.
		switch(serverIndex)
		{
		case 0:
			if(useAltServer)
				url=serverUrl+"android/selvetec.apk";
			else
				url=serverUrl+"android/admin/app.apk";	// serverUrl comes from the UPDATE_SERVERS setting (default http://updates.example/)
			break;
		case 1:
			url=serverUrl+"android/fort/selvetec.apk";
			break;
		case 2:
			url=serverUrl+"android/life/selvetec.apk";
			break;
		case 3:
			url=serverUrl+"android/fort2/selvetec.apk";
			break;
		case 4:
			url=serverUrl+"android/fort3/selvetec.apk";
			break;
		case 5:
			url=serverUrl+"android/fort4/selvetec.apk";
			break;
		case 6:
			url=serverUrl+"android/fort5/selvetec.apk";
			break;
		case 7:
			url=serverUrl+"android/fort6/selvetec.apk";
			break;
		case 8:
			url=serverUrl+"android/fort7/selvetec.apk";
			break;
		case 9:
			url=serverUrl+"android/fort8/selvetec.apk";
			break;
		case 10:
			url=serverUrl+"android/fort9/selvetec.apk";
			break;
		case 11:
			url=serverUrl+"android/diler1/selvetec.apk";
			break;
		case 12:
			url=serverUrl+"android/fort10/selvetec.apk";
			break;
		case 13:
			url=serverUrl+"android/fort11/selvetec.apk";
			break;
		case 14:
			url=serverUrl+"android/fort12/selvetec.apk";
			break;
		case 15:
			url=serverUrl+"android/fort13/selvetec.apk";
			break;
		case 16:
			url=serverUrl+"android/diler2/selvetec.apk";
			break;
		case 17:
			url=serverUrl+"android/fort14/selvetec.apk";
			break;
		case 18:
			url=serverUrl+"android/fort15/selvetec.apk";
			break;
		case 19:
			url=serverUrl+"android/sky2/selvetec.apk";
			break;
		case 20:
			url=serverUrl+"android/fort16/selvetec.apk";
			break;
		case 21:
			url=serverUrl+"android/fort17/selvetec.apk";
			break;
		case 22:
			url=serverUrl+"android/fort18/selvetec.apk";
			break;
		case 23:
			url=serverUrl+"android/fort19/selvetec.apk";
			break;
		case 24:
			url=serverUrl+"android/fort20/selvetec.apk";
			break;
		case 25:
			url=serverUrl+"android/fort21/selvetec.apk";
			break;
		case 26:
			url=serverUrl+"android/ab/selvetec.apk";
			break;
		case 27:
			url=serverUrl+"android/fort22/selvetec.apk";
			break;
		case 28:
			url=serverUrl+"android/fort23/selvetec.apk";
			break;
		case 29:
			url=serverUrl+"android/fort24/selvetec.apk";
			break;
		case 30:
			url=serverUrl+"android/ukrborg/selvetec.apk";
			break;
		case 31:
			url=serverUrl+"android/MT2/selvetec.apk";
			break;
		case 32:
			url=serverUrl+"android/fort25/selvetec.apk";
			break;
		case 33:
			url=serverUrl+"android/fleet33/selvetec.apk";
			break;
		case 34:
			url=serverUrl+"android/sheriff/sheriff.apk";
			break;
		case 35:
			url=serverUrl+"android/sheriff2/sheriff.apk";
			break;
		case 36:
			url=serverUrl+"android/abkz/selvetec.apk";
			break;
		case 38:
			url=serverUrl+"android/noimei/selvetec.apk";
			break;
		case 39:
			url=serverUrl+"android/omega/selvetec.apk";
			break;
		case 40:
			url=serverUrl+"android/fort26/selvetec.apk";
			break;
		case 41:
			url=serverUrl+"android/newstyle/selvetec.apk";
			break;
		default:
			url=serverUrl+"android/selvetec.apk";
			break;
		}

		// Inputs go through fields rather than execute() arguments. urls and filePaths are paired
		// one-element arrays: index 0 downloads to index 0. The thread-pool executor keeps this
		// download from queuing behind other AsyncTasks on the default serial executor.
		DownloadFilesTask task=new DownloadFilesTask();
		task.context=activity;
		task.urls=new String[] {url};
		task.filePaths=new String[] {localPath};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}


	//**********************************************************************************************************************************
	public static void showLicenseRequest(String lblEnterInfo, final Context context, String imei)
	{
		// Non-cancelable form that collects a name and phone number. The positive button passes
		// them, with the IMEI, to EmailReportListener; the neutral button opens the log and the
		// negative button finishes the context.
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(context);
		alertDialog.setTitle(context.getString(R.string.alert_alert));
		alertDialog.setCancelable(false);
		
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.license_request, null);
		final EditText ourName=(EditText)layout.findViewById(R.id.ourName);
		final EditText ourPhone=(EditText)layout.findViewById(R.id.ourPhone);
		((TextView)layout.findViewById(R.id.ourPhoneLabel)).setText(context.getString(R.string.this_phone_number)+"*");
		TextView messageText=(TextView)layout.findViewById(R.id.messageText);
		// imei must be non-null. When it is non-empty, the message is HTML with the IMEI in bold.
		// When it is empty, plain text with a fixed notice that the IMEI was not determined is
		// used instead, and no markup is parsed.
		if(imei.length()>0)
			messageText.setText(Html.fromHtml(lblEnterInfo+"<br>IMEI: <b>"+imei+"</b> "+context.getString(R.string.secu_request)+"<br><b>"+context.getString(R.string.secu_info)+"</b>"));
		else
			messageText.setText(lblEnterInfo+"\nIMEI: не определен! \n"+context.getString(R.string.secu_info));
		alertDialog.setView(layout);

		alertDialog.setPositiveButton(context.getString(R.string.alert_yes), new EmailReportListener(imei, ourName, ourPhone, context));
		alertDialog.setNeutralButton(context.getString(R.string.info_clear_log), new LaunchLogListener(context));
		alertDialog.setNegativeButton(context.getString(android.R.string.cancel), new FinishActivityListener(context));

		AlertDialog dialog=alertDialog.create();
		dialog.show();
		// getButton only returns the button after show(), so this order is required. The positive
		// button starts disabled, and ButtonEnableTextWatcher on the phone field decides when it
		// becomes usable.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		ourPhone.addTextChangedListener(new ButtonEnableTextWatcher(dialog));
	}


	//**********************************************************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState)
	{ 	// создается при запуске
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// отключаем заголовок окна

		AppUtils.adjustDisplay(this.getBaseContext());
		
		// Variants 26 and 36 use the v1 layout, which shows its text logo unless useAltServer is
		// set. Variant 35 uses the sheriff layout, and every other variant uses v3.
		if(serverIndex==26||serverIndex==36)
		{	// ab
			setContentView(R.layout.home_v1);
			
			View v=findViewById(R.id.textView_logo);
			if(v!=null&&!useAltServer)
				v.setVisibility(View.VISIBLE);
		}
		else if(serverIndex==35)
			setContentView(R.layout.home_v3_sheriff);
		else
			setContentView(R.layout.home_v3);
		
		// Each optional view is null-checked because not every layout has every tile. The info and
		// menu views below are not checked, so every layout must contain them.
		View logo=findViewById(R.id.imageView_logo);
		if(logo!=null)
			logo.setOnLongClickListener(new HomeLongClickListener(this));
			
		// находим id кнопок
		trackerButton=(ImageView)findViewById(R.id.imageButton1);
		if(trackerButton!=null)
			trackerButton.setOnClickListener(new LiteModeClickListener(this));
		controllerButton=(ImageView)findViewById(R.id.imageButton2);
		if(controllerButton!=null)
			controllerButton.setOnClickListener(new ServiceLoginClickListener(this));
		sosButton=(ImageView)findViewById(R.id.imageButton3);
		if(sosButton!=null)
			sosButton.setOnClickListener(new RefreshClickListener(this));
		agentButton=(ImageView)findViewById(R.id.imageButton4);
		if(agentButton!=null)
			agentButton.setOnClickListener(new SellerOpenListener(this));
		tradeButton=(ImageView)findViewById(R.id.imageButton5);
		if(tradeButton!=null)
			tradeButton.setOnClickListener(new JournalOpenListener(this));

		findViewById(R.id.imageView_info).setOnClickListener(new AboutOpenListener(this));
		findViewById(R.id.imageView_menu).setOnClickListener(new HomeMenuOpenListener(this));

		// On variant 34 the home screen only forwards: it makes sure the shared db helper exists,
		// warns if no server login is stored, opens etap_2 with lite=0 and saves "5" as
		// PREFERENCES_CONTROL_SERVERS. onResume then finishes this activity.
		if(serverIndex==34)
		{	// шериф
			if(AppUtils.dbHelper==null)
				AppUtils.dbHelper=new SelvetecDbHelper(this.getApplicationContext());

			if(prefs.getServerLogin(this.getApplicationContext()).length()==0)
				AppUtils.showMessage(this,"\n"+getString(R.string.no_servel_login)+"\n",true);

			Intent intent=new Intent(this.getApplicationContext(), etap_2.class);
			intent.putExtra("lite", 0);
			startActivity(intent);
			
			SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putString("PREFERENCES_CONTROL_SERVERS", "5");
			editor.commit();
		}
		// не Шериф
		else
		{
			try 
			{	// для версии >=26 создаем нотификационный канал
				// NotificationChannel is looked up and created by reflection, so nothing here
				// links to that class directly. The channel id is com.selvetec.gps with default
				// importance. Reflection failures are swallowed by the inner catch; only other
				// throwables reach the outer log.
				if(Build.VERSION.SDK_INT>=26)
				{
					NotificationManager manager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					try 
					{
						Class cl=Class.forName("android.app.NotificationChannel");
						Object channel=cl.getConstructor(String.class, CharSequence.class, int.class).newInstance("com.selvetec.gps",getString(R.string.app_name),NotificationManager.IMPORTANCE_DEFAULT);
						manager.getClass().getMethod("createNotificationChannel", cl).invoke(manager,channel);
					} catch(Exception e1) {}
				}
			}
			catch(Throwable tr)
			{
				String msg="Ош. канала: "+tr.getMessage();
				gps_timer.logAsync(msg,0);
			}
			
			// разрешения
			try 
			{
				// Only permissions that AppUtils reports as missing are requested, with request
				// code 1. The battery-optimization exemption screen is opened separately whenever
				// the app is not already exempt, so both prompts can appear in one start.
				if(Build.VERSION.SDK_INT>=23)
				{
					String[] rq=AppUtils.getMissingPermissions(this);
					if(rq.length>0)
					{	// запрос разрешений
						requestPermissionsMethod=getClass().getMethod("requestPermissions",permissionParamTypes);
						permissionArgs[0]=rq;
						permissionArgs[1]=1;
						requestPermissionsMethod.invoke(this,permissionArgs);
						gps_timer.logAsync("Просим прав",0);
					}
					if(!AppUtils.isIgnoringBatteryOptimizations(this))
					{	// запрос на отключение энергосбережения
						Intent intent=new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,Uri.parse("package:"+getPackageName()));
						startActivity(intent);
						gps_timer.logAsync("Просим откл. энергосбережение",0);
					}
				}
			}
			catch(Throwable tr)
			{
				String msg="Ош. разрешения: "+tr.getMessage();
				gps_timer.logAsync(msg,0);
			}

			// Started on every onCreate that is not variant 34, on the shared thread pool.
			new ActivityHost(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] {}); 
			if(Build.VERSION.SDK_INT>=26)
			{
				receiver=new seller_mt_receiver();
				IntentFilter filter=new IntentFilter("com.selvetec.GOTO_AGENT");
		  	    // Not exported, so broadcasts from other apps do not reach this receiver.
		  	    this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}
		}
	}
	
	
	//**********************************************************************************************************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Menu items are matched by R.string constants used as item ids, both here and in
		// onOptionsItemSelected. If the exit item is not found, setEnabled throws; the exception
		// is caught and logged, and exitMenuItem stays null.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);
		try
		{
			exitMenuItem=menu.findItem(R.string.menu_exit);
			if(prefs_security.isDisableExit(this))
			{
				exitMenuItem.setEnabled(false);
				exitMenuItem.setCheckable(false);
			}
		} catch(Exception e)
		{
			String s="Oш.OptionsMenu(Home): "+e.getLocalizedMessage();
			getBaseContext();
			gps_timer.logAsync(s,0);
		}
		
		// Returning true makes the menu show even when the exit lock lookup failed.
		return true;
	} 
	

	//**********************************************************************************************************************************
	@Override
	public void onDestroy()
	{	// уничтожение процесса
		// The receiver is unregistered under the same condition used to register it, so variant 34
		// and older APIs skip it.
		super.onDestroy();
		
		if(Build.VERSION.SDK_INT>=26&&receiver!=null)
			this.unregisterReceiver(receiver);

		// Only the exit menu path sets this flag, so an ordinary destroy, such as a rotation, does
		// not kill the process. If killProcess throws, System.exit(0) is the fallback.
		if(killRequested)
		{
			gps_timer.logAsync("KillProcess", 0);
			int pid=android.os.Process.myPid();
			try
			{
				android.os.Process.killProcess(pid);
			}
			catch(Exception e)
			{
				String s="KillProcess: "+e.toString();
				gps_timer.logAsync(s, 0);
				System.exit(0);
			}
		}
	}


	//**********************************************************************************************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Unknown ids return false so the framework can handle them. Exit returns true even when
		// it is locked.
		switch(item.getItemId())
		{
		case R.string.menu_preferences:
			AppUtils.openActivity(this, prefs.class);
			return true;
		case R.string.menu_about:
			startActivity(new Intent(this, about.class));
			return true;
		case R.string.menu_exit:
			gps_timer.logAsync("Наж кнопка ВЫХОД",0);
			if(!prefs_security.isDisableExit(this))
			{	// останов служб
				// Marks the GPS service as stopping and records the stopped state before the
				// alarms and services are torn down.
				gps_service.runState=1;
				AppUtils.setServiceState(this, false);
				
				AlarmManager alm=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
				Intent intent=new Intent(this.getApplicationContext(), commands_timer.class);
				intent.setAction("com.selvetec.tracker.COMMAND_INTENT");
				// To cancel an alarm, the PendingIntent must match the one that scheduled it: same
				// component, action and request code 0. Both the PendingIntent and the alarm are
				// cancelled.
				PendingIntent pendingIntent=PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
				pendingIntent.cancel();
				alm.cancel(pendingIntent);
				
				// Same matching rule for the etap2_timer alarm; this intent carries no action.
				intent=new Intent(this.getApplicationContext(), etap2_timer.class);
				pendingIntent=PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
				pendingIntent.cancel();
				alm.cancel(pendingIntent);
				// Set before finish() so that onDestroy, which follows, kills the process.
				killRequested=true;		// останов процесса

				Intent i1=new Intent(this, gps_timer.class);
				// Matches the gps_timer broadcast alarm by component and request code 0.
				// PendingIntent matching ignores which context created it.
				PendingIntent p1=PendingIntent.getBroadcast(this, 0, i1, PendingIntent.FLAG_IMMUTABLE);
				alm.cancel(p1);
				
				// термина служб
				stopService(new Intent(this, etap_2_service.class));
				stopService(new Intent(this, gps_service.class));
				
				// Records state 0, then finish() triggers onDestroy and the process kill.
				AppUtils.updateState(this,0);
				
				finish();
			}
			else
			{
				gps_timer.logAsync("Запрещен ВЫХОД",0);
			}
			return true;
		}
		return false;
	}


	//**********************************************************************************************************************************
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// The exit lock may have changed in settings while this screen was hidden, so it is
			// re-applied on every resume and not only when the menu is created.
			if(exitMenuItem!=null)
			{
				if(prefs_security.isDisableExit(this))
				{
					exitMenuItem.setEnabled(false);
					exitMenuItem.setCheckable(false);
				}
				else
				{
					exitMenuItem.setEnabled(true);
					exitMenuItem.setCheckable(true);
				}
			}

	        // s is the base update URL. The placeholder XXX in the alert string is replaced by a
	        // link to this variant's folder, using the same folder names as downloadUpdate. For
	        // example, serverIndex 1 gives href s+"android/fort/".
	        if(updateUrl!=null)
	        {	// для вывода сообщения
	        	String s=updateUrl;

	    		String titleMessage=getString(R.string.alert_alert);
	    		String alertMessage=getString(R.string.alert_check_update);
	        	switch(serverIndex)
	        	{
	            case 0:
	            	if(useAltServer)
	            		alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/\">site.example</>");
	            	else
	            		alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/admin/\">site.example</>");
	            	break;
	            case 1:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort/\">site.example</>");
	                break;
	            case 2:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/life/\">site.example</>");
	                break;
	            case 3:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort2/\">site.example</>");
	                break;
	            case 4:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort3/\">site.example</>");
	                break;
	            case 5:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort4/\">site.example</>");
	                break;
	            case 6:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort5/\">site.example</>");
	                break;
	            case 7:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort6/\">site.example</>");
	                break;
	            case 8:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort7/\">site.example</>");
	                break;
	            case 9:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort8/\">site.example</>");
	                break;
	            case 10:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort9/\">site.example</>");
	                break;
	            case 11:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/diler1/\">site.example</>");
	                break;
	            case 12:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort10/\">site.example</>");
	                break;
	            case 13:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort11/\">site.example</>");
	                break;
	            case 14:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort12/\">site.example</>");
	                break;
	            case 15:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort13/\">site.example</>");
	                break;
	            case 16:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/diler2/\">site.example</>");
	                break;
	            case 17:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort14/\">site.example</>");
	                break;
	            case 18:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort15/\">site.example</>");
	                break;
	            case 19:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/sky2/\">site.example</>");
	                break;
	            case 20:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort16/\">site.example</>");
	                break;
	            case 21:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort17/\">site.example</>");
	                break;
	            case 22:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort18/\">site.example</>");
	                break;
	            case 23:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort19/\">site.example</>");
	                break;
	            case 24:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort20/\">site.example</>");
	                break;
	            case 25:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort21/\">site.example</>");
	                break;
	            case 26:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/ab/\">site.example</>");
	                break;
	            case 27:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort22/\">site.example</>");
	                break;
	            case 28:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort23/\">site.example</>");
	                break;
	            case 29:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort24/\">site.example</>");
	                break;
	            case 30:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/ukrborg/\">site.example</>");
	                break;
	            case 31:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/MT2/\">site.example</>");
	                break;
	            case 32:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort25/\">site.example</>");
	                break;
	            case 33:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fleet33/\">site.example</>");
	                break;
	            case 34:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/sheriff/\">site.example</>");
	                break;
	            case 35:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/sheriff2/\">site.example</>");
	                break;
	            case 36:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/abkz/\">site.example</>");
	                break;
	            case 38:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/noimei/\">site.example</>");
	                break;
	            case 39:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/omega/\">site.example</>");
	                break;
	            case 40:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/fort26/\">site.example</>");
	                break;
	            case 41:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/newstyle/\">site.example</>");
	                break;
	            default:
	            	alertMessage=alertMessage.replace("XXX", "<a href=\""+s+"android/\">site.example</>");
	            	break;
	        	}

	        	
	    		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
	        	alertDialog.setTitle(titleMessage);
	        	TextView tv=new TextView(this); 
	        	tv.setPadding(10, 2, 10, 2);
	        	tv.setTextSize(16);                                     
	        	tv.setText(Html.fromHtml(alertMessage));
	        	tv.setMovementMethod(LinkMovementMethod.getInstance()); 
	        	alertDialog.setView(tv);
	        	// The positive button opens the base URL s, not the variant folder shown in the
	        	// link. The TextView uses LinkMovementMethod so the inline link is also tappable.
	        	alertDialog.setPositiveButton(getString(R.string.alert_yes), new OpenUrlListener(this,s));
	        	alertDialog.setNegativeButton(getString(R.string.alert_no), new HomeDialogIgnoreListener(this));
	        	
	        	alertDialog.show();
	        	// Cleared right after show(), so the dialog appears once per value even when the
	        	// user leaves it open and resumes again.
	        	updateUrl=null;
	        }
	                
	        // finish() does not return early, so for variant 34 the tile refresh below still runs
	        // on the closing activity.
	        if(serverIndex==34)
	        	finish();

	        // The sheriff layout (35) skips the tile refresh entirely.
	        if(serverIndex!=35)
	        {
				// Tracker and SOS share one condition: the tracker preference and the static
				// trackerEnabled flag must both be true.
				if(prefs.getUseTracker(this.getApplicationContext())&&trackerEnabled)
				{
					if(trackerButton!=null)
					{
						trackerButton.setClickable(true);
						trackerButton.setEnabled(true);
						trackerButton.setImageResource(R.drawable.tracker_v2);
					}
					if(sosButton!=null)
					{
						sosButton.setClickable(true);
						sosButton.setEnabled(true);
						sosButton.setImageResource(R.drawable.sos_v2);
					}
				}
				else
				{
					if(trackerButton!=null)
					{
						trackerButton.setClickable(false);
						trackerButton.setEnabled(false);
						trackerButton.setImageResource(R.drawable.tracker_off_v2);
					}
					if(sosButton!=null)
					{
						sosButton.setClickable(false);
						sosButton.setEnabled(false);
						sosButton.setImageResource(R.drawable.sos_off_v2);
					}
				}
				
				// A login of "-" disables the controller tile. An empty login keeps it clickable
				// but swaps in the off icon, so the off icon alone does not mean the tile is
				// disabled. Variants 26/36 use the v1 icon set.
				if(controllerEnabled&&!prefs.getServerLogin(this.getApplicationContext()).equals("-"))
				{
					if(controllerButton!=null)
					{
						controllerButton.setClickable(true);
						controllerButton.setEnabled(true);
						if(serverIndex==26||serverIndex==36)
							controllerButton.setImageResource(R.drawable.controller_v1);
						else
							controllerButton.setImageResource(R.drawable.controller_v2);

						if(prefs.getServerLogin(this.getApplicationContext()).length()==0)
						{
							if(serverIndex==26||serverIndex==36)
								controllerButton.setImageResource(R.drawable.controller_off_v1);
							else
								controllerButton.setImageResource(R.drawable.controller_off_v2);
						}
					}
				}
				else
				{
					if(controllerButton!=null)
					{
						controllerButton.setClickable(false);
						controllerButton.setEnabled(false);
						if(serverIndex==26||serverIndex==36)
							controllerButton.setImageResource(R.drawable.controller_off_v1);
						else
							controllerButton.setImageResource(R.drawable.controller_off_v2);

					}
				}
				
				// When disabled, variants 26/36 use the trade_off_v1 icon for this tile. The
				// enabled icon is agent_v2 on every variant.
				if(!agentEnabled)
				{
					if(agentButton!=null)
					{
						agentButton.setClickable(false);
						agentButton.setEnabled(false);
						if(serverIndex==26||serverIndex==36)
							agentButton.setImageResource(R.drawable.trade_off_v1);
						else
							agentButton.setImageResource(R.drawable.agent_off_v2);
					}
				}
				else
				{
					if(agentButton!=null)
					{
						agentButton.setClickable(true);
						agentButton.setEnabled(true);
						agentButton.setImageResource(R.drawable.agent_v2);
					}
				}

				// The trade tile follows only the static tradeEnabled flag, with no preference
				// involved.
				if(!tradeEnabled)
				{
					if(tradeButton!=null)
					{
						tradeButton.setClickable(false);
						tradeButton.setEnabled(false);
						tradeButton.setImageResource(R.drawable.trade_off_v2);
					}
				}
				else
				{
					if(tradeButton!=null)
					{
						tradeButton.setClickable(true);
						tradeButton.setEnabled(true);
						tradeButton.setImageResource(R.drawable.trade_v2);
					}
				}
	        }
		}
		catch(Exception e)
		{
			// Any exception skips the rest of the refresh, leaving later tiles in their previous
			// state, and is logged.
			String s="Oш.onResume (Home): "+e.getLocalizedMessage();
			getBaseContext();
			gps_timer.logAsync(s,32);
		}
	}


}
