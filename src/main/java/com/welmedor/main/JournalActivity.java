/*
 * Hosts the main document journal as a tab screen where each tab runs InTabActivity with its own
 * tabId extra, chosen by AppUtils2.getEnabledTabs and by preferences. onCreate installs the crash
 * handler, opens the shared database helper and schedules a repeating timer broadcast. It may then
 * hand off to the home or visit-control screen instead of building tabs. The static currentTask
 * holds the download, exchange or import task started from the menu, so other instances and
 * screens can find it. Toolbar icons switch between a normal mode and a selection mode:
 * toggleSelectionMode enters selection mode, and onTabChanged restores the normal layout for
 * whichever tab is shown.
 */
package com.welmedor.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.welmedor.custom.CrashLogWriter;
import com.welmedor.custom.TimerReceiver;
import com.welmedor.prefs.PrefsTabActivity;
import com.welmedor.prefs.PrefsTrade;
import com.welmedor.task.DownloadTask;
import com.welmedor.task.FtpDownloadTask;
import com.welmedor.task.FtpExchangeTask;
import com.welmedor.task.SyncTask;
import com.welmedor.task.UpdateCheckTask;
import com.welmedor.task.ZipImportTask;

import java.io.File;
import java.util.List;

public class JournalActivity extends TabActivity implements TabHost.OnTabChangeListener {
	TabHost tabHost;
	/**
	 * Its visibility doubles as the mode flag read by toggleSelectionMode: VISIBLE means normal
	 * mode.
	 */
	ImageView tabButtonLeft;
	private ImageView filterIcon;
	ImageView searchIcon;
	ImageView sendIcon;
	/**
	 * Shown only in selection mode, in place of the toolbar icons, together with
	 * confirmSelectionButton.
	 */
	Button cancelSelectionButton;
	Button confirmSelectionButton;
	/**
	 * Read from the is_library extra and forwarded to the home, visit-control and settings
	 * screens.
	 */
	public boolean isLibrary = false;
	/**
	 * Read from the is_safe extra and forwarded when onCreate redirects; onBackPressed and the
	 * exit item send true instead.
	 */
	private boolean isSafe = false;
	/**
	 * Static so it outlives this instance and is shared with other screens; volatile so a write on
	 * one thread is seen by others. The download, exchange and import menu items replace it only
	 * when it is not RUNNING.
	 */
	public static volatile AsyncTask currentTask = null;
	/**
	 * When true, onResume shows the update dialog and resets this to false first, so the dialog
	 * appears once.
	 */
	public static boolean showUpdateDialog = false;
	/** An update was found by SyncTask. */
	public static boolean updateAvailable = false;
	/** Read by SyncTask: true skips its key and update checks. */
	public boolean noSend = false;

	// создает элемент вкладки
	// заголовок, и параметры
	private TextView createTabIndicator(String tabTitle) {
		// создаем TextView программно
		float density = getResources().getDimension(Dimens.tabScale);
		// The tabScale dimension sets both the border width and the height factor. A value below
		// 0.5 rounds to 0, so the border is forced to at least 1 pixel: for example 0.4 gives
		// width 1 and height round(16.0) = 16.
		int borderWidth = (int) Math.round(density);
		if (borderWidth == 0) {
			borderWidth = 1;
		}

		TextView tabTextView = new TextView(this);
		int nHeight = (int) Math.round(40 * density);
		LinearLayout.LayoutParams tabTextViewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, nHeight, 1);
		// Right and bottom margins of one border width leave a gap beside and below each tab.
		tabTextViewLayout.setMargins(0, 0, borderWidth, borderWidth);
		tabTextView.setLayoutParams(tabTextViewLayout);
		tabTextView.setText(tabTitle);
		// If the color or drawable lookup throws, the tab keeps default styling but still has its
		// text and layout.
		try {
			tabTextView.setTextColor(AppUtils2.colorsFromXml(getResources(), Colors.tabText));
			tabTextView.setGravity(Gravity.CENTER);
			tabTextView.setBackgroundDrawable(getResources().getDrawable(DrawableIds.tabBackground));
		} catch (Exception e) {
		}

		// Horizontal padding uses the display density, not tabScale: 8 dp, e.g. 16 px at density
		// 2.0.
		int nPaddingLeft = (int) Math.round(8 * getResources()
				.getDisplayMetrics().density);
		int nPaddingRight = (int) Math.round(8 * getResources()
				.getDisplayMetrics().density);
		tabTextView.setPadding(nPaddingLeft, 0, nPaddingRight, 0);

		return tabTextView;
	}

	// переключает режим выбора документов на текущей вкладке
	static void toggleSelectionMode(JournalActivity activity) {
		// On the return, transfer and price-change tabs, onTabChanged makes this icon INVISIBLE.
		// On those tabs this call therefore takes the else branch and never enters selection mode.
		if (activity.tabButtonLeft.getVisibility() == View.VISIBLE) {
			activity.tabButtonLeft.setVisibility(View.GONE);
			activity.searchIcon.setVisibility(View.GONE);
			activity.sendIcon.setVisibility(View.GONE);
			activity.cancelSelectionButton.setVisibility(View.VISIBLE);
			activity.confirmSelectionButton.setVisibility(View.VISIBLE);
			// Only an InTabActivity tab carries the row icon and checkbox ids; for any other
			// content only the toolbar changes.
			if (activity.getLocalActivityManager().getCurrentActivity() instanceof InTabActivity) {
				InTabActivity tabActivity = (InTabActivity) activity.getLocalActivityManager()
						.getCurrentActivity();
				// Confirm is enabled only when the tab has at least one selectable row.
				if (tabActivity.menuLabelIds.length > 0)
					activity.confirmSelectionButton.setEnabled(true);
				else
					activity.confirmSelectionButton.setEnabled(false);
				// menuIconIds is indexed up to the length of menuLabelIds, so it must be at least
				// as long. Each row's icon is hidden and its checkbox shown unchecked, so every
				// selection starts empty.
				for (int i = 0; i < tabActivity.menuLabelIds.length; i++) {
					View v = tabActivity.findViewById(tabActivity.menuIconIds[i]);
					if (v instanceof ImageView)
						((ImageView) v).setVisibility(View.GONE);
					View v2 = tabActivity.findViewById(tabActivity.menuLabelIds[i]);
					if (v2 instanceof CheckBox) {
						((CheckBox) v2).setVisibility(View.VISIBLE);
						((CheckBox) v2).setChecked(false);
					}
				}
			}
		} else {
			// Leaving selection mode reuses onTabChanged for the current tab, which shows the
			// icons again and hides the checkboxes.
			activity.onTabChanged(activity.tabHost.getCurrentTabTag());
		}
	}

	// загрузка новой версии приложения
	static void downloadUpdate(JournalActivity activity) {
		// The name combines a day-month-year date with the millisecond clock, so two downloads on
		// the same day still get distinct files under the storage path.
		String filePath = AppUtils2.storagePath + "/selvetec/selvetec_"
				+ DateFormat.format("dd-MM-yy", System.currentTimeMillis()) + "_"
				+ Long.toString(System.currentTimeMillis()) + ".apk";
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.context = activity;
		downloadTask.showProgress = true;
		downloadTask.urls = new String[] { PrefsTrade.getUpdateApkUrl(activity) };
		downloadTask.destPaths = new String[] { filePath };
		// The thread pool executor lets this run alongside other tasks instead of queueing behind
		// them on AsyncTask's serial default.
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * super is not called, so Back never finishes this screen. With visit control on it brings
	 * VisitControlActivity forward; otherwise the press does nothing.
	 */
	@Override
	public void onBackPressed() {
		// не возвращаемся назад, кроме случая возврата на экран выбора
		if (PrefsTrade.isUseVisitControl(this)) {
			Intent is = new Intent(getApplicationContext(),
					VisitControlActivity.class);
			// очищаем стек
			is.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			is.putExtra("is_library", isLibrary);
			is.putExtra("is_safe", true);
			startActivity(is);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed first, so a crash anywhere later, on any thread, goes to CrashLogWriter with
		// the storage directory and upload address.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogWriter(
				AppUtils2.storagePath + "/welmedor",
				"http://gpsadmin.vendor.example/error_log/upload.php"));

		// dbHelper is a static shared across screens; it is created only once, with the
		// application context so it does not hold this activity.
		if (AppUtils2.dbHelper == null)
			AppUtils2.dbHelper = new SelvetecDbHelper(getApplicationContext());

		AppUtils2.sendLogInBackground("   ", getApplicationContext());
		AppUtils2.sendLogInBackground(" -= ЗАПУСК =- ", getApplicationContext());

		// повторяющийся таймер, если он еще не запущен
		Context context = getApplicationContext();
		Intent intent = new Intent(context, TimerReceiver.class);
		intent.setAction("com.welmedor.main.TIMER_INTENT");
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the alarm is set
		// only when none is registered, and re-entering this screen does not restart the schedule.
		// The first broadcast fires 55 s after now on the elapsed-realtime clock, then every 30 ×
		// 60 × 1000 = 1 800 000 ms, waking the device.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (sender == null) {
			sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 55000,
					30 * 60 * 1000, sender);
			AppUtils2.sendLogInBackground("Инт.MT: 30 мин", this);
		}

		setContentView(LayoutRes.journalActivity);

		String openTab = null;
		isLibrary = getIntent().getBooleanExtra("is_library", false);
		isSafe = getIntent().getBooleanExtra("is_safe", false);

		// автоматический обмен при входе в МТ
		if (currentTask == null)
			AppUtils2.setupBackgroundExchange(getApplicationContext());

		// Without OPEN_TAB the journal only routes: with the home screen or visit control enabled
		// (home checked first) it starts that screen and finishes, leaving tabHost and the icon
		// fields unset. The tabs are built only for a specific tab request or when both options
		// are off.
		openTab = getIntent().getStringExtra("OPEN_TAB");
		if (PrefsTrade.isUseHome(this) && openTab == null) {
			Intent is = new Intent(getApplicationContext(),
					HomeActivity.class);
			// очищаем стек
			is.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			is.putExtra("is_library", isLibrary);
			is.putExtra("is_safe", isSafe);
			startActivity(is);
			finish();
		} else if (PrefsTrade.isUseVisitControl(this) && openTab == null) {
			Intent is = new Intent(getApplicationContext(),
					VisitControlActivity.class);
			// очищаем стек
			is.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			is.putExtra("is_library", isLibrary);
			is.putExtra("is_safe", isSafe);
			startActivity(is);
			finish();
		} else {
			// получаем список доступных вкладок
			List<Integer> enabledTabs = AppUtils2.getEnabledTabs(this);

			tabHost = getTabHost();

			// Each tab's tag and label come from the localized string of its id, and onTabChanged
			// compares tags with the same getString values. The order tab is the only one without
			// a tabId extra.
			if (enabledTabs.contains(StringIds2.orderTab)) {
				TabHost.TabSpec firstTabSpec = tabHost.newTabSpec(getString(StringIds2.orderTab));
				firstTabSpec.setIndicator(createTabIndicator(getString(StringIds2.orderTab)));
				Intent firstTabIntent = new Intent(this, InTabActivity.class);
				firstTabSpec.setContent(firstTabIntent);
				tabHost.addTab(firstTabSpec);
			}

			if (enabledTabs.contains(StringIds2.saleTab)) {
				TabHost.TabSpec secondTabSpec = tabHost.newTabSpec(getString(StringIds2.saleTab));
				secondTabSpec.setIndicator(createTabIndicator(getString(StringIds2.saleTab)));
				Intent secondTabIntent = new Intent(this, InTabActivity.class);
				secondTabIntent.putExtra("tabId", StringIds2.saleTab);
				secondTabSpec.setContent(secondTabIntent);
				tabHost.addTab(secondTabSpec);
			}

			if (enabledTabs.contains(StringIds2.returnTab)) {
				TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec(getString(StringIds2.returnTab));
				thirdTabSpec.setIndicator(createTabIndicator(getString(StringIds2.returnTab)));
				Intent thirdTabIntent = new Intent(this, InTabActivity.class);
				thirdTabIntent.putExtra("tabId", StringIds2.returnTab);
				thirdTabSpec.setContent(thirdTabIntent);
				tabHost.addTab(thirdTabSpec);
			}

			if (enabledTabs.contains(StringIds2.visitTab)) {
				TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec(getString(StringIds2.visitTab));
				thirdTabSpec.setIndicator(createTabIndicator(getString(StringIds2.visitTab)));
				Intent thirdTabIntent = new Intent(this, InTabActivity.class);
				thirdTabIntent.putExtra("tabId", StringIds2.visitTab);
				thirdTabSpec.setContent(thirdTabIntent);
				tabHost.addTab(thirdTabSpec);
			}

			if (enabledTabs.contains(StringIds2.overdueDebtTab)) {
				TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec(getString(StringIds2.overdueDebtTab));
				thirdTabSpec.setIndicator(createTabIndicator(getString(StringIds2.overdueDebtTab)));
				Intent thirdTabIntent = new Intent(this, InTabActivity.class);
				thirdTabIntent.putExtra("tabId", StringIds2.overdueDebtTab);
				thirdTabSpec.setContent(thirdTabIntent);
				tabHost.addTab(thirdTabSpec);
			}

			if (enabledTabs.contains(StringIds2.creditSaleTab)) {
				TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec(getString(StringIds2.creditSaleTab));
				thirdTabSpec.setIndicator(createTabIndicator(getString(StringIds2.creditSaleTab)));
				Intent thirdTabIntent = new Intent(this, InTabActivity.class);
				thirdTabIntent.putExtra("tabId", StringIds2.creditSaleTab);
				thirdTabSpec.setContent(thirdTabIntent);
				tabHost.addTab(thirdTabSpec);
			}

			if (enabledTabs.contains(StringIds2.offerTab)) {
				TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec(getString(StringIds2.offerTab));
				thirdTabSpec.setIndicator(createTabIndicator(getString(StringIds2.offerTab)));
				Intent thirdTabIntent = new Intent(this, InTabActivity.class);
				thirdTabIntent.putExtra("tabId", StringIds2.offerTab);
				thirdTabSpec.setContent(thirdTabIntent);
				tabHost.addTab(thirdTabSpec);
			}

			// вкладка доступна вместе с вкладкой заказа
			if (enabledTabs.contains(StringIds2.orderTab)) {
				// The tag here is the calculatedOrderTab string, while the label shown is
				// calculatedOrderTitle.
				TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec(getString(StringIds2.calculatedOrderTab));
				thirdTabSpec.setIndicator(createTabIndicator(getString(StringIds2.calculatedOrderTitle)));
				Intent thirdTabIntent = new Intent(this, InTabActivity.class);
				thirdTabIntent.putExtra("tabId", StringIds2.calculatedOrderTab);
				thirdTabSpec.setContent(thirdTabIntent);
				tabHost.addTab(thirdTabSpec);
			}

			if (enabledTabs.contains(StringIds2.priceChangeTab)) {
				TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec(getString(StringIds2.priceChangeTab));
				thirdTabSpec.setIndicator(createTabIndicator(getString(StringIds2.priceChangeTab)));
				Intent thirdTabIntent = new Intent(this, InTabActivity.class);
				thirdTabIntent.putExtra("tabId", StringIds2.priceChangeTab);
				thirdTabSpec.setContent(thirdTabIntent);
				tabHost.addTab(thirdTabSpec);
			}

			if (enabledTabs.contains(StringIds2.accumulatedDiscountTab)) {
				TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec(getString(StringIds2.accumulatedDiscountTab));
				thirdTabSpec.setIndicator(createTabIndicator(getString(StringIds2.accumulatedDiscountTab)));
				Intent thirdTabIntent = new Intent(this, InTabActivity.class);
				thirdTabIntent.putExtra("tabId", StringIds2.accumulatedDiscountTab);
				thirdTabSpec.setContent(thirdTabIntent);
				tabHost.addTab(thirdTabSpec);
			}

			if (enabledTabs.contains(StringIds2.transferTab)) {
				TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec(getString(StringIds2.transferTab));
				thirdTabSpec.setIndicator(createTabIndicator(getString(StringIds2.transferTab)));
				Intent thirdTabIntent = new Intent(this, InTabActivity.class);
				thirdTabIntent.putExtra("tabId", StringIds2.transferTab);
				thirdTabSpec.setContent(thirdTabIntent);
				tabHost.addTab(thirdTabSpec);
			}

			// The photo-report tab follows a preference instead of the enabled-tab list, and also
			// uses a separate title string.
			if (PrefsTrade.isCreateDocPhoto(this)) {
				TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec(getString(StringIds2.photoReportTab));
				thirdTabSpec.setIndicator(createTabIndicator(getString(StringIds2.photoReportTitle)));
				Intent thirdTabIntent = new Intent(this, InTabActivity.class);
				thirdTabIntent.putExtra("tabId", StringIds2.photoReportTab);
				thirdTabSpec.setContent(thirdTabIntent);
				tabHost.addTab(thirdTabSpec);
			}

			// Registered after every addTab, so the automatic selection of the first tab does not
			// call onTabChanged while the icon fields below are still null. The first call can
			// come from setCurrentTabByTag further down.
			tabHost.setOnTabChangedListener(this);

			// сохраняем device_id
			AppUtils2.refreshDeviceId(getApplicationContext());

			findViewById(ViewIds.optionsButton).setOnClickListener(new OptionsMenuClickListener(this));

			((ImageView) findViewById(ViewIds.agentButton))
					.setOnClickListener(new GoToAgentClickListener(this));

			findViewById(ViewIds.exitButton).setOnClickListener(
					new ExitToStartClickListener(this));

			tabButtonLeft = (ImageView) findViewById(ViewIds.openDocumentButton);
			tabButtonLeft
					.setOnClickListener(new OpenTabDocumentListener(this));

			filterIcon = (ImageView) findViewById(ViewIds.filterButton);
			filterIcon.setOnClickListener(new RefreshClickListener(this));

			searchIcon = (ImageView) findViewById(ViewIds.searchButton);
			searchIcon.setOnClickListener(new FilterClickListener(this));

			// Отмена выбора
			cancelSelectionButton = (Button) findViewById(ViewIds.cancelSelectionButton);
			cancelSelectionButton.setOnClickListener(new MerchCountConfirmListener(
					this));

			// Подтверждение выбора
			confirmSelectionButton = (Button) findViewById(ViewIds.confirmSelectionButton);
			confirmSelectionButton
					.setOnClickListener(new CountConfirmClickListener(this));

			sendIcon = (ImageView) findViewById(ViewIds.sendButton);
			sendIcon.setOnClickListener(new StartScreenOpenListener(this));

			if (openTab != null) {
				try {
					// An exception while switching is ignored, leaving the current tab shown.
					tabHost.setCurrentTabByTag(openTab);
				} catch (Exception e) {
				}
				String visitId = getIntent().getStringExtra("VISIT_GUID");
				// The camera opens only for a visit-tab request that carries VISIT_GUID and has
				// fast photo enabled; the visit screen starts on top of the journal.
				if (openTab.equals(getString(StringIds2.visitTab))
						&& visitId != null
						&& PrefsTrade.isVisitFastPhoto(JournalActivity.this)) {
					Intent is = new Intent(this,
							VisitActivity.class);
					is.putExtra("GUID", visitId);
					is.putExtra("OPEN_CAMERA", true);
					startActivity(is);
				}

			}

			// Reached with the home-screen option on only through OPEN_TAB, so in that case
			// SyncTask is not started from here.
			if (!PrefsTrade.isUseHome(this)) {
				// автомат. обмен
				(new SyncTask(this))
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.journalMenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by id in an if-else chain, and ids that no branch matches end at
		// return false.
		if (item.getItemId() == StringIds2.menuLog) {
			Intent i = new Intent(this, LogActivity.class);
			startActivity(i);
			return true;
		} else if (item.getItemId() == StringIds2.menuNomenclature) {
			Intent i = new Intent(this, NomenclatureActivity.class);
			// show_group is the inverse of the without-group mode preference.
			i.putExtra("show_group",
					!PrefsTrade.isModeWithoutGroup(getApplicationContext()));
			startActivity(i);
			return true;
		} else if (item.getItemId() == StringIds2.menuClientsAndRoutes) {
			startActivity(new Intent(this, ClientsAndRoutesActivity.class));
			return true;
		} else if (item.getItemId() == StringIds2.menuHeaderTab) {
			Intent i = new Intent(this, InTabActivity.class);
			i.putExtra("tabId", StringIds2.menuHeaderTab);
			i.putExtra("header", true);
			startActivity(i);
		} else if (item.getItemId() == StringIds2.menuReport) {
			Intent i = new Intent(this, ReportActivity.class);
			i.putExtra("reportId", StringIds2.menuReport);
			startActivity(i);
		} else if (item.getItemId() == StringIds2.menuDownload) {
			// The download, exchange and import items share this guard: a still-RUNNING
			// currentTask is shown in a dialog instead of being replaced, so only one of them runs
			// at a time from this menu.
			if (currentTask != null
					&& currentTask.getStatus() == AsyncTask.Status.RUNNING) {
				// Если уже бежит задание - показываем диалог
				AppUtils2.showTaskDialog(this, currentTask);
				return true;
			}
			// This file name is the one the import item reads and onPrepareOptionsMenu checks for.
			currentTask = new FtpDownloadTask(this, "From1C.zip", true);
			((FtpDownloadTask) currentTask)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		} else if (item.getItemId() == StringIds2.menuExchange) {
			if (currentTask != null
					&& currentTask.getStatus() == AsyncTask.Status.RUNNING) {
				// Если уже бежит задание - показываем диалог
				AppUtils2.showTaskDialog(this, currentTask);
				return true;
			}
			// When the app's version code equals 31, the exchange item only downloads
			// From1CLite.zip; any other version runs FtpExchangeTask with To1C.zip.
			if (AppUtils2.getVersionCode(this) == 31) {
				currentTask = new FtpDownloadTask(this, "From1CLite.zip", true);
				((FtpDownloadTask) currentTask)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				return true;
			}
			currentTask = new FtpExchangeTask(this, "To1C.zip", true);
			((FtpExchangeTask) currentTask)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		} else if (item.getItemId() == StringIds2.menuImport) {
			if (currentTask != null
					&& currentTask.getStatus() == AsyncTask.Status.RUNNING) {
				// Если уже бежит задание - показываем диалог
				AppUtils2.showTaskDialog(this, currentTask);
				return true;
			}
			currentTask = new ZipImportTask(this, "From1C.zip", true);
			((ZipImportTask) currentTask)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		} else if (item.getItemId() == StringIds2.menuAbout) {
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		} else if (item.getItemId() == StringIds2.menuSettings) {
			Intent i = new Intent(this, PrefsTabActivity.class);
			i.putExtra("is_library", isLibrary);
			startActivity(i);
			return true;
		} else if (item.getItemId() == StringIds2.menuHeaderTabSecond) {
			Intent j = new Intent(this, InTabActivity.class);
			j.putExtra("header", true);
			j.putExtra("tabId", StringIds2.menuHeaderTabSecond);
			startActivity(j);
			return true;
		} else if (item.getItemId() == StringIds2.menuCheckUpdate) {
			// Not stored in currentTask, so an update check can overlap a running exchange.
			UpdateCheckTask updateCheckTask = new UpdateCheckTask();
			updateCheckTask.context = this;
			updateCheckTask.showResult = true;
			updateCheckTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		} else if (item.getItemId() == StringIds2.menuExit) {
			// не возвращаемся назад, кроме случая возврата на экран выбора
			if (PrefsTrade.isUseVisitControl(this)) {
				Intent ies = new Intent(getApplicationContext(),
						VisitControlActivity.class);
				// очищаем стек
				ies.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ies.putExtra("is_library", isLibrary);
				ies.putExtra("is_safe", true);
				startActivity(ies);
			}
			// Unlike onBackPressed, this finishes the journal whether or not visit control is on.
			finish();
			return true;
		}

		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is about to show, so the import item is enabled only while
		// From1C.zip exists in the storage directory.
		MenuItem importGoods = menu.findItem(StringIds2.menuImport);
		if (importGoods != null) {
			boolean fileExists = (new File(AppUtils2.storagePath
					+ "/welmedor/From1C.zip")).exists();
			importGoods.setEnabled(fileExists);
		}

		return true;
	}

	/**
	 * Shows the pending update dialog, then reattaches a running ZipImportTask that shows progress
	 * to this instance and asks it to report again. That way a screen recreated during an import
	 * keeps showing its progress.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The XXX placeholder in the message becomes an HTML link, and LinkMovementMethod on the
		// custom TextView makes it clickable.
		if (showUpdateDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String title = getString(StringIds2.updateDialogTitle);
			String message = getString(StringIds2.updateDialogMessage).replace(
					"XXX",
					"<a href=\"http://vendor.example/android/MT/\">"
							+ "vendor.example" + "</a>");
			showUpdateDialog = false;
			builder.setTitle(title);
			TextView textView = new TextView(this);
			textView.setPadding(2, 2, 2, 2);
			textView.setTextSize(16);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(Html.fromHtml(message));
			builder.setView(textView);
			builder.setPositiveButton(getString(android.R.string.yes),
					new RefreshDialogListener(this));
			builder.setNegativeButton(getString(android.R.string.no),
					new NoOpDialogListener(this));
			builder.show();
		}
		// проверяем, не запущен ли импорт данных
		if (currentTask != null && currentTask instanceof ZipImportTask
				&& currentTask.getStatus() == AsyncTask.Status.RUNNING
				&& ((ZipImportTask) currentTask).isShowProgress()) {
			((ZipImportTask) currentTask).setContext(this);
			((ZipImportTask) currentTask).reportProgress("");
		}
	}

	/**
	 * Both listeners are field initializers, so they are created with the activity object before
	 * onCreate runs.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DeleteTabDocumentsListener(
			this);

	DialogInterface.OnClickListener dialogCancelListener = new DeleteAllDocsListener(
			this);

	/**
	 * Resets normal mode for the shown tab: toolbar icons visible, selection buttons hidden, and
	 * in an InTabActivity each row icon shown and checkbox hidden. It then hides the open-document
	 * and filter icons on the return, transfer and price-change tabs, and the search icon on the
	 * transfer and photo-report tabs. INVISIBLE rather than GONE keeps their space in the toolbar.
	 */
	@Override
	public void onTabChanged(String tabId) {
		tabButtonLeft.setVisibility(View.VISIBLE);
		filterIcon.setVisibility(View.VISIBLE);
		searchIcon.setVisibility(View.VISIBLE);
		sendIcon.setVisibility(View.VISIBLE);
		cancelSelectionButton.setVisibility(View.GONE);
		confirmSelectionButton.setVisibility(View.GONE);
		if (getLocalActivityManager().getCurrentActivity() instanceof InTabActivity) {
			InTabActivity tabActivity = (InTabActivity) getLocalActivityManager()
					.getCurrentActivity();
			for (int i = 0; i < tabActivity.menuLabelIds.length; i++) {
				View v = tabActivity.findViewById(tabActivity.menuIconIds[i]);
				if (v instanceof ImageView)
					((ImageView) v).setVisibility(View.VISIBLE);
				View v2 = tabActivity.findViewById(tabActivity.menuLabelIds[i]);
				if (v2 instanceof CheckBox)
					((CheckBox) v2).setVisibility(View.GONE);
			}
		}
		// на части вкладок скрываем кнопки открытия документа и фильтра
		if (tabId.equals(getString(StringIds2.returnTab))
				|| tabId.equals(getString(StringIds2.transferTab))
				|| tabId.equals(getString(StringIds2.priceChangeTab))) {
			tabButtonLeft.setVisibility(View.INVISIBLE);
			filterIcon.setVisibility(View.INVISIBLE);
			if (tabId.equals(getString(StringIds2.transferTab)))
				searchIcon.setVisibility(View.INVISIBLE);
		}
		if (tabId.equals(getString(StringIds2.photoReportTab)))
			searchIcon.setVisibility(View.INVISIBLE);
	}

}
