/*
 * Activity for one client visit. onCreate wires the views to their listener classes and starts
 * ZayavkaLoadTask with the "cod_clients_tt" intent extra. showOrderInfo swaps the selection
 * spinners for read-only text, runs the chronometer from the order start and reveals the photo,
 * form, monitoring and loan controls allowed by preferences and home.serverIndex. Loan buttons
 * lead through a comment dialog and then a confirm dialog, and GPS problems are settled through a
 * non-cancelable choice list. finishWork closes the visit in TradeDb, resets the screen, may mail
 * a report, stores and uploads any dealInfo, and ends the activity; camera and video results
 * return through onActivityResult, with mediaUri kept across recreation.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selvetec.other.ColoredItem;
import com.selvetec.other.DeliveryRecord;
import com.selvetec.seller.async.StatusPollTask;
import com.selvetec.seller.model.Reservation;
import com.selvetec.sync.PhotoSaveTask;
import com.selvetec.sync.SoapUploadTask;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs;
import com.selvetec.traker.prefs_trade;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class seller_zayavka_v2 extends Activity {
	private final int tradeErrorCode = 3;
	boolean flagSet = false;
	public String address = "";
	/**
	 * Order being worked on. updateCommentHint and checkToggleButton test it for null, but
	 * showOrderInfo, finishWork and onActivityResult expect it to be set.
	 */
	public Reservation order; 
	TextView netText, addressText, typeText, additionalInfoText;
	private TextView otherAdditionalInfoText;
	Spinner tradeNetSpinner, ttSpinner, typeSpinner;
	ImageView mtImage;
	ToggleButton toggleButton;
	ImageButton gpsButton, photoButton, monitoringButton, formButton;
	Chronometer chronometer;
	/**
	 * Original toggle background, captured in onCreate so updateToggleBackground can restore it
	 * for items that are not green.
	 */
	Drawable toggleBackground;
	Uri mediaUri;
	LinearLayout loanLayout;
	private Button loanRefuseBankButton, loanRefuseClientButton, loanTransferButton;
	
	/**
	 * Deal status to record at the end of work; when non-null, finishWork writes it to iloan_log,
	 * uploads it and removes the matching clients_tt row.
	 */
	DeliveryRecord dealInfo; 
	StatusPollTask actionInfo;
	boolean finished = false;
	Handler handler; 
	/**
	 * Run in onResume and removed from handler in onPause, both only for server indexes 26 and 36.
	 */
	Runnable gpsRetryTask;
	/**
	 * One listener instance is shared by the three loan buttons, which are told apart by view id.
	 */
	private View.OnClickListener loanButtonListener = new ZayavkaV2ClickListener(this);

	// asks for a comment before a loan action
	static void showLoanCommentDialog(seller_zayavka_v2 activity, int buttonId) {
		// The question defaults to the trade error text and is replaced by the text matching
		// buttonId; it is used both as the dialog title and as the first line of the body.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String question = activity.getString(R.string.trade_error);
		if (buttonId == R.id.loanRefuseBank)
			question = activity.getString(R.string.refuse_bank_question);
		if (buttonId == R.id.loanRefuseClient)
			question = activity.getString(R.string.refuse_client_question);
		if (buttonId == R.id.loanTransfer)
			question = activity.getString(R.string.transfer_meet_question);
		builder.setTitle(question);
		builder.setIcon(R.drawable.alfabank);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(5, 5, 5, 5);
		TextView questionView = new TextView(activity);
		questionView.setText(question);
		layout.addView(questionView);
		TextView commentLabel = new TextView(activity);
		commentLabel.setTypeface(null, Typeface.BOLD);
		commentLabel.setText(activity.getString(R.string.input_comment));
		layout.addView(commentLabel);
		EditText commentEdit = new EditText(activity);
		commentEdit.setLines(3);
		commentEdit.setGravity(Gravity.TOP);
		layout.addView(commentEdit);
		builder.setView(layout);
		// buttonId and the comment field go to the Yes listener, while No goes to
		// CancelDialogListener.
		builder.setPositiveButton(android.R.string.yes, new EditTextConfirmListener(activity, buttonId, commentEdit));
		builder.setNegativeButton(android.R.string.no, new CancelDialogListener(activity));
		builder.show();
	}

	/**
	 * Second step of a loan action: it picks the confirm text for buttonId the same way, falling
	 * back to the trade error text for any other id, and hands buttonId and comment to
	 * ResultChoiceListener.
	 */
	static void confirmLoanAction(seller_zayavka_v2 activity, int buttonId, String comment) {
		String message = activity.getString(R.string.trade_error);
		if (buttonId == R.id.loanRefuseBank)
			message = activity.getString(R.string.refuse_bank_confirm);
		if (buttonId == R.id.loanRefuseClient)
			message = activity.getString(R.string.refuse_client_confirm);
		if (buttonId == R.id.loanTransfer)
			message = activity.getString(R.string.transfer_meet_confirm);
		AppUtils.showConfirmDialog(activity, message, new ResultChoiceListener(activity, buttonId, comment), null,
				R.drawable.alfabank);
	}

	// offers the choices when the GPS position is missing or does not match the address
	static void showGpsProblemDialog(seller_zayavka_v2 activity, boolean notMatchingAddress) {
		// One listener serves all four item lists, so indexes shift: index 2 is the edit entry
		// when canEdit holds but the refuse entry when it does not.
		ActionMenuListener choiceListener = new ActionMenuListener(activity);
		ColoredItem selectedItem = (ColoredItem) activity.ttSpinner.getSelectedItem();
		String ttName;
		// The name gets a leading space so it follows the edit label, as in the edit label plus "
		// Shop"; with nothing selected the label ends in "..." instead.
		if (selectedItem != null)
			ttName = " " + selectedItem.getLabel();
		else
			ttName = "...";
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so the dialog closes only through one of the listed choices.
		builder.setCancelable(false);
		// Editing the outlet is offered only when the preference allows it and the server index is
		// neither 26 nor 41.
		boolean canEdit = home.serverIndex != 26 && home.serverIndex != 41 && prefs_trade.isUseEditTt(activity);
		if (notMatchingAddress) {
			builder.setTitle(activity.getString(R.string.gps_location_not_match_address));
			if (canEdit)
				builder.setItems(new String[] { activity.getString(R.string.gps_location_determination_repeat),
						activity.getString(R.string.visit_without_gps),
						activity.getString(R.string.edit) + ttName,
						activity.getString(R.string.layout_eula_refuse) }, choiceListener);
			else
				builder.setItems(new String[] { activity.getString(R.string.gps_location_determination_repeat),
						activity.getString(R.string.visit_without_gps),
						activity.getString(R.string.layout_eula_refuse) }, choiceListener);
		} else {
			// Without a fix at all, the first item offers a GPS search rather than a repeat of the
			// determination.
			builder.setTitle(activity.getString(R.string.gps_location_not_fixed));
			if (canEdit)
				builder.setItems(new String[] { activity.getString(R.string.layout_main_search) + " GPS",
						activity.getString(R.string.visit_without_gps),
						activity.getString(R.string.edit) + ttName,
						activity.getString(R.string.layout_eula_refuse) }, choiceListener);
			else
				builder.setItems(new String[] { activity.getString(R.string.layout_main_search) + " GPS",
						activity.getString(R.string.visit_without_gps),
						activity.getString(R.string.layout_eula_refuse) }, choiceListener);
		}
		builder.show();
	}

	private void updateCommentHintDummy() {
	}

	/**
	 * Lists the distinct photo_log comments for the order's client as pills awaiting unloading.
	 * This happens only for server indexes 26 and 36 and a pill or delivery order; in every other
	 * case, including a null order, otherAdditionalInfoText keeps its current text and visibility.
	 */
	final void updateCommentHint() {
		if (home.serverIndex == 26 || home.serverIndex == 36) {
			if (order != null && PillUtils.isMppilOrDelivery(order.offer.note)) {
				// Single quotes in the client code are doubled so the value stays inside the SQL
				// string literal.
				String[] comments = AppUtils.queryStrings(AppUtils.tradeDbHelper, "SELECT DISTINCT comment FROM photo_log "+
						"WHERE cod_clients_tt='" + String.valueOf(order.offer.name).replace("'", "''") + "'");
				if (comments.length > 0) {				
					otherAdditionalInfoText.setText(Html.fromHtml(
							PillUtils.getPillsAwaitingUnloadingHtml(this, comments)));
					otherAdditionalInfoText.setVisibility(View.VISIBLE);
				} else
					otherAdditionalInfoText.setVisibility(View.GONE);
			}
		}
	}

	// fills the screen with the data of the started order
	static void showOrderInfo(seller_zayavka_v2 activity) {
		activity.tradeNetSpinner.setVisibility(View.GONE);
		activity.ttSpinner.setVisibility(View.GONE);
		activity.typeSpinner.setVisibility(View.GONE);
		// Description and address are joined with a comma only when the address is non-empty, so
		// "Shop" and "Main St 1" give "Shop, Main St 1".
		String fullAddress = activity.order.offer.description;
		if (activity.order.offer.address.length() > 0)
			fullAddress = fullAddress + ", " + activity.order.offer.address;
		activity.netText.setText(Html.fromHtml(activity.getString(R.string.net) + ": <b>"
				+ activity.order.offer.seller.name + "</b>"));
		activity.addressText.setText(Html.fromHtml(activity.getString(R.string.address) + ": <b>"
				+ fullAddress + "</b>"));
		activity.typeText.setText(Html.fromHtml(activity.getString(R.string.action_type) + ": <b>"
				+ activity.order.status.text + "</b>"));
		// Chronometer bases are in SystemClock.elapsedRealtime time, so order.startedAt must use
		// that clock. Elapsed time counts from the order start, not from opening the screen.
		activity.chronometer.setBase(activity.order.startedAt);
		activity.chronometer.start();
		// While an order runs, the GPS button is not clickable and shows the off icon; finishWork
		// restores both.
		activity.gpsButton.setClickable(false);
		activity.gpsButton.setImageResource(R.drawable.sat_off);
		activity.photoButton.setVisibility(View.VISIBLE);
		// The monitoring button appears for status codes above 1, and on server 26 for every
		// status.
		if (activity.order.status.code > 1 || home.serverIndex == 26)
			activity.monitoringButton.setVisibility(View.VISIBLE);
		// Loan buttons appear only for orders whose name starts with "$LoanWF", on server 26 or
		// 36.
		if (activity.order.offer.name.startsWith("$LoanWF") && (home.serverIndex == 26 || home.serverIndex == 36))
			activity.loanLayout.setVisibility(View.VISIBLE);
		if (prefs_trade.useForms(activity) || prefs_trade.getPhotoTarget(activity) == 4
				|| home.serverIndex == 26 && PillUtils.isMppilOrDelivery(activity.order.offer.note))
			activity.formButton.setVisibility(View.VISIBLE);
		// On server 26, for a pill or delivery order that already has a type 3 photo_log row with
		// comment '111' for this client, photo and form are disabled and a client-refusal status
		// is shown. Here apostrophes are stripped from the client code rather than doubled.
		if (home.serverIndex == 26 && PillUtils.isMppilOrDelivery(activity.order.offer.note)
				&& AppUtils.queryInt(AppUtils.tradeDbHelper,
						"SELECT COUNT(*) FROM photo_log WHERE photo_type=3 AND comment LIKE '111' AND cod_clients_tt = '"
								+ activity.order.offer.name.replace("'", "") + "'").intValue() > 0) {
			activity.photoButton.setEnabled(false);
			activity.formButton.setEnabled(false);
			AppUtils.showMessage(activity, activity.getString(R.string.status_of_application) + ": "
					+ activity.getString(R.string.refuse_client), true);
		}
		String info = "<b>" + activity.getString(R.string.additional_information) + ":</b><br>";
		// Reads otdel, times_dost and comment from the first clients_tt row with this code. Each
		// non-null value is appended, and only the first is followed by a line break.
		Cursor cursor = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(
				"SELECT otdel,times_dost,comment FROM clients_tt WHERE fid=" + Integer.toString(activity.order.offer.code),
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			if (!cursor.isNull(0))
				info = info + cursor.getString(0) + "<br>";
			if (!cursor.isNull(1))
				info = info + cursor.getString(1);
			if (!cursor.isNull(2))
				info = info + cursor.getString(2);
		}
		if (cursor != null)
			cursor.close();
		// substring(7) drops the seven-character "$LoanWF" prefix, so "$LoanWF12345" appends "
		// 12345".
		if (activity.order.offer.name.startsWith("$LoanWF"))
			info = info + " " + activity.order.offer.name.substring(7);
		// shown only when something was added after the header
		if (info.length() > activity.getString(R.string.additional_information).length() + 13) {
			activity.additionalInfoText.setText(Html.fromHtml(info));
			activity.additionalInfoText.setVisibility(View.VISIBLE);
		}
		// For pill or delivery orders on 26 and 36, this replaces the text above with the photo
		// list and shows it even when nothing was appended.
		if ((home.serverIndex == 26 || home.serverIndex == 36) && activity.order != null
				&& PillUtils.isMppilOrDelivery(activity.order.offer.note)) {
			activity.additionalInfoText.setText(Html.fromHtml(
					PillUtils.getPhotoListHtml(activity, activity.order.offer.note)));
			activity.additionalInfoText.setVisibility(View.VISIBLE);
		}
		activity.updateCommentHint();
		// The journal image is shown only when trade is enabled and the server index is not 26, 36
		// or 37.
		if (home.tradeEnabled && home.serverIndex != 26 && home.serverIndex != 36 && home.serverIndex != 37)
			activity.mtImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the green toggle background when the selected outlet item is colored green, and
	 * otherwise restores the background captured in onCreate. A missing or non-ColoredItem
	 * selection ends in the catch and leaves the background unchanged.
	 */
	static void updateToggleBackground(seller_zayavka_v2 activity) {
		try {
			if (((ColoredItem) activity.ttSpinner.getSelectedItem()).getColor() == Color.GREEN)
				activity.toggleButton.setBackgroundResource(R.drawable.btn_toggle_bg_green);
			else
				activity.toggleButton.setBackgroundDrawable(activity.toggleBackground);
		} catch (Exception e) {
			// no item selected
		}
	}

	static void markFinished(seller_zayavka_v2 activity) {
		activity.finished = true;
	}

	/**
	 * Turns the toggle on only when an order is loaded and the view exists; setChecked does not
	 * fire the button's click listener.
	 */
	public final void checkToggleButton() {
		if (order != null && toggleButton != null)
			toggleButton.setChecked(true);
	}

	DialogInterface.OnClickListener photoCheckListener = new PhotoCheckDialogListener(this);
	DialogInterface.OnClickListener checkToggleListener = new CheckToggleListener(this);
	DialogInterface.OnClickListener loanAgreementListener = new LoanAgreementListener(this);
	DialogInterface.OnClickListener startZayavkaListener = new StartZayavkaListener(this);
	DialogInterface.OnClickListener syncTaskListener = new SyncTaskListener(this);
	DialogInterface.OnClickListener noOpListener = new NoOpDialogListener(this);
	
	private Chronometer.OnChronometerTickListener chronometerTickListener = new ZayavkaV2ChronometerTickListener(this);

	/**
	 * Closes the visit for order.slot. Only on success does it reset the screen to selection mode
	 * and maybe mail an end-of-work report; a failure just shows a long error toast. In both cases
	 * any dealInfo is stored and uploaded, seller_main.pendingPhotoCheck is raised and the
	 * activity finishes.
	 */
	public final void finishWork() {
		Toast toast;
		if (TradeDb.stopTradeVisit(order.slot, "")) {
			toast = Toast.makeText(getApplicationContext(), getString(android.R.string.ok), Toast.LENGTH_SHORT);
			chronometer.stop();
			gpsButton.setClickable(true);
			gpsButton.setImageResource(R.drawable.sat);
			photoButton.setVisibility(View.INVISIBLE);
			monitoringButton.setVisibility(View.INVISIBLE);
			formButton.setVisibility(View.INVISIBLE);
			loanLayout.setVisibility(View.GONE);

			// Spinners come back and the labels lose their order values, undoing what
			// showOrderInfo set.
			tradeNetSpinner.setVisibility(View.VISIBLE);
			ttSpinner.setVisibility(View.VISIBLE);
			typeSpinner.setVisibility(View.VISIBLE);

			netText.setText(getString(R.string.net));
			addressText.setText(getString(R.string.address));
			typeText.setText(getString(R.string.action_type));

			double result[] = AppUtils.getLastLocation(this, 180000);
			if (result != null) {
				float[] temp = new float[1]; 
				Location.distanceBetween(result[1], result[0], order.offer.latitude, order.offer.longitude, temp);
				double d = (double) order.offer.radius;
			}
			String emailBox = prefs.getEmailList(this);
			// The report is mailed only when the preference is on and the address list holds an
			// '@'. User name and phone number are added only when non-blank.
			if (prefs_trade.isAutoreportMail(this) && emailBox.contains("@")) {
				Intent intent;
				// The parts are space-separated in this order: time as dd.MM.yyyy HH:mm:ss,
				// gps_service.lastStatus, user, phone, the lowercased finished-work label,
				// description(name) and address.
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				String currentDateandTime = sdf.format(new Date());
				StringBuilder message = new StringBuilder(currentDateandTime + " " + gps_service.lastStatus);
				String name = prefs_trade.getThisUser(this);
				if (name != null && name.trim().length() > 0)
					message.append(" "+name);
				String randomString = prefs_trade.getPhoneNumber(this);
				if (randomString != null && randomString.trim().length() > 0)
					message.append(" "+randomString);
				message.append(" "+getString(R.string.finished_work_with).toLowerCase()+" "+
					order.offer.description + "(" + order.offer.name + ")");
				if (address != null && address.trim().length() > 0)
					message.append(" "+address);
				AppUtils.sendMail(emailBox, "[END WORK] Android IMEI "+gps_service.lastStatus, message.toString(), "");
				// etap_2_service is started with command 1 only on this mailing path.
				intent = new Intent(this, etap_2_service.class);
				intent.putExtra("command", 1);
				startService(intent);
			}
		} else
			toast = Toast.makeText(this, getString(R.string.trade_error), Toast.LENGTH_LONG);
		
		// Both branches assign toast, so it is never null here.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
		// Runs whether or not stopTradeVisit succeeded.
		if (dealInfo != null) {
			// placing sync data to db
			ContentValues values = new ContentValues();
			values.put("dealNo", dealInfo.dealNo);
			values.put("deliveryCode", dealInfo.deliveryCode);
			values.put("address", address);
			values.put("comment", dealInfo.comment);
			AppUtils.tradeDbHelper.getWritableDatabase().insert("iloan_log", null, values);
			// send data now
			gps_timer.logAsync("Статус "+dealInfo.deliveryCode+" для "+dealInfo.dealNo, 0);
			new SoapUploadTask(this, false, null).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);

			// The clients_tt row for dealNo is deleted in both branches. The three rejection or
			// postponement codes, compared case-insensitively, also go to handleRejectedDeal.
			if (dealInfo.deliveryCode.equalsIgnoreCase("ClientRejected")
					|| dealInfo.deliveryCode.equalsIgnoreCase("CourierRejected")
					|| dealInfo.deliveryCode.equalsIgnoreCase("MeetingPostponed")) {
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM clients_tt "+
						"WHERE cod = '"+dealInfo.dealNo.replace("'", "")+"'");
				AppUtils.handleRejectedDeal(dealInfo.dealNo);							
			} else {
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM clients_tt "+
						"WHERE cod = '"+dealInfo.dealNo.replace("'", "")+"'");
			}
		}
		// Static flag in seller_main, raised on every exit through finishWork, whether it
		// succeeded or failed.
		seller_main.pendingPhotoCheck = true; 
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		gps_timer.logAsync("Конец съемки [" + Integer.toString(requestCode) + ", "+Integer.toString(resultCode)+"]", 0);
		if (requestCode == 1337 && resultCode == RESULT_OK) {
			gps_timer.logAsync("Удачное фото", 0);
			// With photo comments enabled, the comment dialog handles the photo. Otherwise
			// PhotoSaveTask saves it in the background with the file path resolved from mediaUri
			// and order.offer.name.
			if (prefs_trade.isPhotoComments(this))
				AppUtils.showPhotoComment(this, mediaUri, order.offer.name, null, 0);
			else {
				new PhotoSaveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
						AppUtils.getPhotoPath(mediaUri, this),	null, null, order.offer.name);
			}
		} else if (requestCode == 200 && resultCode == RESULT_OK) {
			// A URI returned by the video app replaces mediaUri; if none is returned, the stored
			// one is used.
			if (data != null && data.getData() != null) {
				mediaUri = data.getData();
			}
			File f = AppUtils.getVideoFile(mediaUri, this);
			// Nothing more happens when no file resolves from the URI.
			if (f != null) {
				gps_timer.logAsync("Удачное видео " + f.getName(), 0);
				if (prefs_trade.isPhotoComments(this)) 
					AppUtils.showVideoComment(this, f);
				else
					AppUtils.saveVideo(this, f, getString(R.string.video));

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_zayavka_v2);
		
		// mediaUri is restored from saved state so a capture that outlives activity recreation can
		// still be resolved in onActivityResult.
		if (savedInstanceState != null && savedInstanceState.keySet() != null 
				&& savedInstanceState.keySet().contains("mediaUri")) {
			if (mediaUri == null)
				mediaUri = Uri.parse(savedInstanceState.getString("mediaUri"));
		}
		
		netText = ((TextView) findViewById(R.id.textview_tradenet));
		addressText = ((TextView) findViewById(R.id.textview_tt));
		typeText = ((TextView) findViewById(R.id.textview_type));
		tradeNetSpinner = ((Spinner) findViewById(R.id.spinner_tradenet));
		ttSpinner = ((Spinner) findViewById(R.id.spinner_tt));
		typeSpinner = ((Spinner) findViewById(R.id.spinner_type));

		tradeNetSpinner.setOnItemSelectedListener(new ItemSelectedListener(this));
		ttSpinner.setOnItemSelectedListener(new ZayavkaV2ItemSelectedListener(this));

		mtImage = (ImageView) findViewById(R.id.imageViewMt);
		mtImage.setOnClickListener(new OpenJournalListener(this));
		findViewById(R.id.imageView_logoInfo).setOnClickListener(new OpenHomeListener(this));
		
		additionalInfoText = (TextView) findViewById(R.id.tt_additional_info);
		otherAdditionalInfoText = (TextView) findViewById(R.id.other_additional_info);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton1);
		toggleButton.setOnClickListener(new WorkToggleListener(this));
		toggleBackground = toggleButton.getBackground();
		chronometer = (Chronometer) findViewById(R.id.chronometer1);
		chronometer.setOnChronometerTickListener(chronometerTickListener);

		gpsButton = (ImageButton) findViewById(R.id.ButtonGPS);
		gpsButton.setOnClickListener(new ZayavkaV2NoGpsClickListener(this));

		photoButton = (ImageButton) findViewById(R.id.ButtonPhoto);
		photoButton.setVisibility(View.INVISIBLE);
		photoButton.setOnClickListener(new ZayavkaV2PhotoClickListener(this));

		formButton = (ImageButton) findViewById(R.id.ButtonForm);
		// Form icon: the upload icon when forms are off and photo target is 4, else the clear-all
		// icon on server 26, else the layout's own icon.
		if (!prefs_trade.useForms(this) && prefs_trade.getPhotoTarget(this) == 4)
			formButton.setImageResource(android.R.drawable.ic_menu_upload_you_tube);
		else if (home.serverIndex == 26)
			formButton.setImageResource(android.R.drawable.ic_notification_clear_all);
		formButton.setOnClickListener(new ZayavkaV2FormClickListener(this));
		formButton.setOnLongClickListener(new ZayavkaLongClickListener(this));

		monitoringButton = (ImageButton) findViewById(R.id.ButtonMonitoring);
		monitoringButton.setVisibility(View.INVISIBLE);
		monitoringButton.setOnClickListener(new StopWorkClickListener(this));
		// On 26 and 36 the monitoring button gets the bank icon, the net label reads as client and
		// the type row is hidden. Elsewhere the address label becomes "client, address".
		if (home.serverIndex == 26 || home.serverIndex == 36) {
			monitoringButton.setImageResource(R.drawable.alfabank);
			netText.setText(getString(R.string.client));
			typeSpinner.setVisibility(View.GONE);
			typeText.setVisibility(View.GONE);
		} else {
			addressText.setText(new StringBuilder(getString(R.string.client)).append(", "). 
					append(getString(R.string.address).toLowerCase()).toString());
		}

		loanLayout = (LinearLayout) findViewById(R.id.abLoan);
		loanRefuseBankButton = (Button) findViewById(R.id.loanRefuseBank);
		loanRefuseClientButton = (Button) findViewById(R.id.loanRefuseClient);
		loanTransferButton = (Button) findViewById(R.id.loanTransfer);
		loanRefuseBankButton.setOnClickListener(loanButtonListener);
		loanRefuseClientButton.setOnClickListener(loanButtonListener);
		loanTransferButton.setOnClickListener(loanButtonListener);

		// Created on the UI thread in onCreate, so it uses the main looper; onPause cancels
		// gpsRetryTask through it.
		handler = new Handler();
		gpsRetryTask = new RefreshRunnable(this);
		String currentTT = getIntent().getStringExtra("cod_clients_tt");
		// Loading runs on the thread pool with the client code from the intent, which is null when
		// the extra is absent.
		new ZayavkaLoadTask(this, currentTT).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Removes any pending post of gpsRetryTask so it does not run while the screen is paused.
		if (home.serverIndex == 26 || home.serverIndex == 36)
			handler.removeCallbacks(gpsRetryTask);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the retry task directly on the UI thread each time the screen returns, mirroring
		// the removal in onPause.
		if (home.serverIndex == 26 || home.serverIndex == 36)
			gpsRetryTask.run();
		// Refreshes the pill hint on every resume, so it picks up comments added while the screen
		// was away.
		updateCommentHint();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when set; onCreate reads the key back only if it is present.
		if (mediaUri != null)
			outState.putString("mediaUri", mediaUri.getPath());
	}
}
