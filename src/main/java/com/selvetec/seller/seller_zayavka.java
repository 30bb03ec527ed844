/*
 * Runs the seller's visit screen for one trade point, whose code arrives as the "cod_clients_tt"
 * intent extra. Unless home.useAltServer is set, onCreate hands off to seller_zayavka_v2;
 * otherwise it wires the views to listener classes that each hold this activity, then starts
 * TradeDataLoadTask to fill the screen. Static helpers read the local trade database through
 * AppUtils.tradeDbHelper (trade_type, clients_tt, trade_log). completeVisit ends the visit, may
 * store the trade point's coordinates, records any loan outcome and finishes. For server index 26
 * or 36, a status-poll runnable is started in onResume and removed in onPause.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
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

import com.selvetec.other.DeliveryRecord;
import com.selvetec.seller.async.StatusPollTask;
import com.selvetec.seller.model.Reservation;
import com.selvetec.sync.PhotoSaveTask;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_trade;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class seller_zayavka extends Activity { 
	    
    // Interface components 
	Spinner spinnerTradenet ;
	Spinner spinnerTt ;
	Spinner spinnerType ;
	
	TextView textTradenet;
	TextView textTt;
	TextView textType;
	TextView ttAdditionalInfo;

	Chronometer chronometer;
	
	ToggleButton toggleButton;
	
	ImageButton buttonGps;
	ImageButton buttonPhoto;
	ImageButton buttonMonitoring;
	ImageButton buttonForm;
	
	ImageView imageViewMt;
	
	/**
	 * Current visit; completeVisit reads its slot and offer and clears it once the offer's
	 * coordinates are saved. setToggleChecked does nothing while it is null.
	 */
	public Reservation visitData = null;
	/**
	 * Starts at 5; setStateActive sets it to 1.
	 */
	int state = 5;
	
	public String clientCode = "";
	/**
	 * Set from the "cod_clients_tt" extra in onCreate and passed to TradeDataLoadTask.
	 */
	String clientTtCode = null;
	boolean hasPhoto;
	/**
	 * imageUri and imageUriTtCode outlive activity recreation: onSaveInstanceState stores them and
	 * onCreate restores them. The photo branch of onActivityResult reads both.
	 */
	Uri imageUri;
	String imageUriTtCode;
	Drawable icon;
	
	LinearLayout loanLayout;
	/**
	 * When non-null at the end of completeVisit, its deal number, delivery code and comment go to
	 * iloan_log and its row is deleted from clients_tt.
	 */
	DeliveryRecord loanData = null;
	
	private Button buttonRefuseBank;
	private Button buttonRefuseClient;
	private Button buttonTransfer;

	// auto-refresh for server status
	Handler handler = null;
	/**
	 * A StatusPollRunnable, run in onResume and removed in onPause, only when home.serverIndex is
	 * 26 or 36.
	 */
	Runnable refreshTask = null;
			
	public String address = "";
	StatusPollTask tradeData = null;
	private TradeDataLoadTask loadTask = null;
	
	double[] coordinates = null;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.seller_zayavka);
        // Without the alternate server, this screen only forwards the trade point code to
        // seller_zayavka_v2 and finishes. The return keeps the view wiring below from running on a
        // finishing activity.
        if (!home.useAltServer) {
	        Intent intent = new Intent(getApplicationContext(), com.selvetec.seller.seller_zayavka_v2.class);
	        intent.putExtra("cod_clients_tt", getIntent().getStringExtra("cod_clients_tt"));        
	        startActivity(intent);
        	finish();
        	return;
        }
        
        // Each key is checked separately because onSaveInstanceState writes each one only when its
        // value is non-null.
        if ((savedInstanceState != null) && (savedInstanceState.keySet() != null)) {
	        if ((savedInstanceState.keySet().contains("pImageUri")) && (imageUri == null))
	        	imageUri = Uri.parse(savedInstanceState.getString("pImageUri"));
	        if ((savedInstanceState.keySet().contains("pImageUriTtCode")) && (imageUriTtCode == null))
	        	imageUriTtCode = savedInstanceState.getString("pImageUriTtCode");
        }
        
        // Get components from layout
        textTradenet = (TextView) findViewById(R.id.textview_tradenet);
        textTt = (TextView) findViewById(R.id.textview_tt);
        textType = (TextView) findViewById(R.id.textview_type);
        
        loanLayout = (LinearLayout) findViewById(R.id.abLoan);
        buttonRefuseBank = (Button) findViewById(R.id.loanRefuseBank);
        buttonRefuseClient = (Button) findViewById(R.id.loanRefuseClient);
        buttonTransfer = (Button) findViewById(R.id.loanTransfer);
        // buttonClickListener and the other listener fields are instance initializers, so they
        // already exist at construction, before onCreate, even though they are declared further
        // down.
        buttonRefuseBank.setOnClickListener(buttonClickListener);
        buttonRefuseClient.setOnClickListener(buttonClickListener);
        buttonTransfer.setOnClickListener(buttonClickListener);
        
        View imgRefresh = findViewById(R.id.imageView_ChangeMode); 
    	imgRefresh.setOnClickListener(new SellerActionClickListener(this));
    	
    	View imgHomeRefresh = findViewById(R.id.imageView_logoInfo); 
    	imgHomeRefresh.setOnClickListener(new OpenHomeClickListener(this));
                
        spinnerTradenet = (Spinner) findViewById(R.id.spinner_tradenet);
        spinnerTt = (Spinner) findViewById(R.id.spinner_tt);
        spinnerType = (Spinner) findViewById(R.id.spinner_type);
        ttAdditionalInfo = (TextView) findViewById(R.id.tt_additional_info);
        
        imageViewMt = (ImageView) findViewById(R.id.imageViewMt);
        imageViewMt.setOnClickListener(new OpenJournalClickListener(this));
                
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton1);
        toggleButton.setOnClickListener(new WorkToggleClickListener(this));
        toggleButton.setOnCheckedChangeListener(new ToggleCheckedListener(this));
        
        // Timer
        chronometer = (Chronometer)findViewById(R.id.chronometer1);

        // Buttons
        buttonGps = (ImageButton) findViewById(R.id.ButtonGPS);
        buttonGps.setOnClickListener(new NoGpsClickListener(this));

        buttonPhoto = (ImageButton) findViewById(R.id.ButtonPhoto);
        // Photo and monitoring buttons start hidden; completeVisit hides them again when the visit
        // stops.
        buttonPhoto.setVisibility(View.INVISIBLE);
        buttonPhoto.setOnClickListener(new PhotoClickListener(this));
        
        buttonForm = (ImageButton) findViewById(R.id.ButtonForm);
        // The form button shows a video icon only when forms are off and fast video is on. The
        // same SurveyVideoClickListener handles it either way.
        if (!prefs_trade.useForms(this) && prefs_trade.isFastVideo(this))
        	buttonForm.setImageResource(android.R.drawable.ic_menu_upload_you_tube);
        buttonForm.setOnClickListener(new SurveyVideoClickListener(this));
        
        buttonMonitoring = (ImageButton) findViewById(R.id.ButtonMonitoring);
        buttonMonitoring.setVisibility(View.INVISIBLE);
        // Server index 26 or 36 gets the monitoring icon and a client label, with the type row
        // hidden and the mode toggle disabled. The same two values gate polling in
        // onPause/onResume and skip the address question in completeVisit.
        if ((home.serverIndex == 26) || (home.serverIndex == 36)) {
        	buttonMonitoring.setImageResource(R.drawable.alfabank);
        	textTradenet.setText(getString(R.string.client));
            spinnerType.setVisibility(View.GONE);
        	textType.setVisibility(View.GONE);
        	imgRefresh.setEnabled(false);
        }
        buttonMonitoring.setOnClickListener(new MonitoringClickListener(this));
        
        // Refresh status of buttons after server polling
        handler = new Handler();
        refreshTask = new StatusPollRunnable(this);
              
        clientTtCode = getIntent().getStringExtra("cod_clients_tt");
        // THREAD_POOL_EXECUTOR lets the load run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        loadTask = new TradeDataLoadTask(this, this, clientTtCode);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	static void setStateActive(seller_zayavka activity) {
		activity.state = 1;
	}
	
	/**
	 * Returns the fid of the first trade_type row whose name equals text exactly. Returns -1 when
	 * no row matches or the query throws; errors are logged, the cursor is closed afterwards, and
	 * the database is left open.
	 */
	public static int getTradeTypeIdByName(String text) {
    	int result = -1;
    	
		SQLiteDatabase db = null;
		Cursor c = null;
		String q = "SELECT fid FROM trade_type WHERE name=? LIMIT 1";
		
		try { 
			db = AppUtils.tradeDbHelper.getReadableDatabase();
			c = db.rawQuery(q, new String[]{text});
			if ((c != null) && (c.getCount() > 0)) {
				c.moveToFirst();
				result = c.getInt(0);
			}
		} catch (Exception e) {
			gps_timer.logAsync("Ош. getTradeTypeByName: " + e.getLocalizedMessage(), 0);
		} 

		if (c != null)
			c.close();
			        	
    	return result;    	
    }
		    
    /**
     * Resolves a trade point code from a trade network id and a full address. A tradenetId
     * starting with the "without network" string matches rows whose tradenet_cod is empty or NULL.
     * If no usable code is found, the text between the first '[' and the first ']' of the address
     * is returned, e.g. "Main st 5 [A123]" gives "A123". address must be non-null, since that
     * fallback runs outside the try.
     */
    public static String getClientTtIdByAddressAndTradenet(Context context, String tradenetId, String address) {
    	String result = null;
    	
		SQLiteDatabase db = null;
		Cursor c = null;
		String q = null;

		try { 
			db = AppUtils.tradeDbHelper.getReadableDatabase();
			double coordinates[];
			String additionalInfo = "";
			
			q = "SELECT cod,otdel,times_dost,longitude,latitude,comment FROM clients_tt WHERE "
					+ "tradenet_cod=? AND adress_full=? LIMIT 1";
			String[] args = new String[]{tradenetId, address};
			if (tradenetId.startsWith(context.getString(R.string.without_net))) {
				q = "SELECT cod,otdel,times_dost,longitude,latitude,comment FROM clients_tt WHERE "
						+ "(tradenet_cod='' OR tradenet_cod IS NULL) AND adress_full=? LIMIT 1";
				args = new String[]{address};
			}
			c = db.rawQuery(q, args);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				
				// An empty cod leaves result null, so the bracket fallback still applies.
				if (c.getString(0).length() > 0) 
					result = c.getString(0);
				
				if (!c.isNull(1))
					additionalInfo = additionalInfo + c.getString(1) + "<br>";
				if (!c.isNull(2))
					additionalInfo = additionalInfo + c.getString(2);										
				if (!c.isNull(5))
					additionalInfo = additionalInfo + c.getString(5);
				// Coordinates are kept only when both are present and positive, stored as
				// {longitude, latitude} from columns 3 and 4.
				if (!c.isNull(3) && !c.isNull(4) && c.getDouble(3) > 0 && c.getDouble(4) > 0) 
					coordinates = new double[]{c.getDouble(3), c.getDouble(4)};
			} else
				result = null;
		} catch (Exception e) {
			gps_timer.logAsync("Ош. getClients_ttIdByAddressAndTradenet: " + e.getLocalizedMessage(), 0);
		} 

		if (c != null)
			c.close();
		
	    // Fall back to the code given in square brackets in the address
	    if (result == null) {
	    	int i = address.indexOf("[");
	    	int j = address.indexOf("]");
	    	if (i >= 0 && j >= 0 && i < j)
	    		result = address.substring(i + 1, j);
	    }
			        	
    	return result;
    }
    
    /**
     * First of two steps for the loan buttons. It builds a dialog whose title and text come from
     * the button id, falling back to the trade_error text for any other id, and adds a bold label
     * and a three-line comment field. Yes hands the button id and the EditText itself to
     * TextInputConfirmListener.
     */
    static void showLoanCommentDialog(seller_zayavka activity, int buttonId) {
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
    	builder.setPositiveButton(android.R.string.yes, new TextInputConfirmListener(activity, buttonId, commentEdit));
    	builder.setNegativeButton(android.R.string.no, new DialogCancelListener());
    	builder.show();
    }
    
    /**
     * Second step: shows the confirmation text for the same button id. RefuseReasonListener
     * receives the button id and the typed comment to act on if the user agrees.
     */
    static void confirmLoanAction(seller_zayavka activity, int buttonId, String comment) {
    	String message = activity.getString(R.string.trade_error);
    	if (buttonId == R.id.loanRefuseBank)
    		message = activity.getString(R.string.refuse_bank_confirm);
    	if (buttonId == R.id.loanRefuseClient)
    		message = activity.getString(R.string.refuse_client_confirm);
    	if (buttonId == R.id.loanTransfer)
    		message = activity.getString(R.string.transfer_meet_confirm);
    	AppUtils.showConfirmDialog(activity, message,
    			new RefuseReasonListener(activity, buttonId, comment), null, R.drawable.alfabank);
    }
    
    /**
     * Returns trade type names for the type spinner. By default it returns every type, highest fid
     * first. Server 36 or 37 returns only the merchandising type. A positive idTradeNet overrides
     * both and returns the distinct types logged in trade_log for that fid. It returns an empty
     * array when nothing matches or the query fails.
     */
    public static String[] getWorkTypes(int idTradeNet) {
    	
    	String result[];
    	List<String> rows = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor c = null;
		String q = "SELECT fid, name FROM trade_type ORDER BY fid DESC";
		if ((home.serverIndex == 36) || (home.serverIndex == 37)) // Мерчандайзинг
        	q = "SELECT fid, name FROM trade_type WHERE name LIKE 'Мерчандайзинг'"; 
		
		// idTradeNet is an int, so concatenating it puts only digits into the SQL.
		if (idTradeNet > 0) 
			q = "SELECT DISTINCT trade_type.fid, trade_type.name FROM trade_log "
				+ "LEFT JOIN trade_type ON trade_type.fid = trade_log.id_trade_type "
				+ "WHERE trade_log.fid = " + Integer.toString(idTradeNet) + " ORDER BY trade_type.fid DESC";
		try { 
			db = AppUtils.tradeDbHelper.getReadableDatabase();
			c = db.rawQuery(q, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					// The LEFT JOIN can produce a NULL name when a logged type id has no
					// trade_type row; such rows are skipped.
					if (!c.isNull(1))
						rows.add(c.getString(1));
					c.moveToNext();				
				}
			}
		} catch (Exception e) {
			gps_timer.logAsync("Ош. getWorkTypeZayavka: " + e.getLocalizedMessage(), 0);
		} 
		
		if (c != null)
			c.close();
				
		result = rows.toArray(new String[rows.size()]);
    	return result;
    }
    
    /**
     * Switches between the full layout with three spinners and a compact one where each label
     * reads "label: value". Any exception is swallowed. For example, a spinner with no selection
     * throws after the spinners are already hidden, leaving the labels with their old text.
     */
    static void toggleCompactMode(seller_zayavka activity) {
    	try {
    		if (activity.spinnerTradenet.getVisibility() == View.GONE) {
    			activity.spinnerTradenet.setVisibility(View.VISIBLE);
    			activity.spinnerTt.setVisibility(View.VISIBLE);
    			activity.spinnerType.setVisibility(View.VISIBLE);
    			activity.textTradenet.setText(activity.getString(R.string.net));
    			activity.textTt.setText(activity.getString(R.string.address));
    			activity.textType.setText(activity.getString(R.string.action_type));
    		} else {
    			activity.spinnerTradenet.setVisibility(View.GONE);
    			activity.spinnerTt.setVisibility(View.GONE);
    			activity.spinnerType.setVisibility(View.GONE);
    			
    			// Show the selected values in bold after the labels
    			SpannableString tradenetText = new SpannableString(activity.getString(R.string.net) + ": "
    					+ activity.spinnerTradenet.getSelectedItem().toString());
    			SpannableString ttText = new SpannableString(activity.getString(R.string.address) + ": "
    					+ activity.spinnerTt.getSelectedItem().toString());
    			SpannableString typeText = new SpannableString(activity.getString(R.string.action_type) + ": "
    					+ activity.spinnerType.getSelectedItem().toString());
    			// The bold span starts after the label and the two characters ": ". For a label
    			// "Net" (length 3), characters from index 5 to the end are bold.
    			tradenetText.setSpan(new StyleSpan(Typeface.BOLD), activity.getString(R.string.net).length() + 2,
    					tradenetText.length(), 0);
    			ttText.setSpan(new StyleSpan(Typeface.BOLD), activity.getString(R.string.address).length() + 2,
    					ttText.length(), 0);
    			typeText.setSpan(new StyleSpan(Typeface.BOLD), activity.getString(R.string.action_type).length() + 2,
    					typeText.length(), 0);
    			activity.textTradenet.setText(tradenetText);
    			activity.textTt.setText(ttText);
    			activity.textType.setText(typeText);
    		}
    	} catch (Exception e) {}
    }
    
    /**
     * Offers three choices by position: search GPS again, visit without GPS, or refuse.
     * ChoiceDialogListener acts on the chosen index.
     */
    static void showGpsNotFixedDialog(seller_zayavka activity) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle(activity.getString(R.string.gps_location_not_fixed));
    	builder.setItems(new String[]{activity.getString(R.string.layout_main_search) + " GPS",
    			activity.getString(R.string.visit_without_gps),
    			activity.getString(R.string.layout_eula_refuse)}, new ChoiceDialogListener(activity));
    	builder.show();
    }
    
    /**
     * These listener fields are built at construction with a reference to this activity and are
     * used by dialogs and the chronometer elsewhere.
     */
    Chronometer.OnChronometerTickListener tickListener = new ChronometerTickListener(this);

    DialogInterface.OnClickListener positiveListener = new StartZayavkaClickListener(this);
    
    DialogInterface.OnClickListener visitListener = new AgreementClickListener(this);
    
    DialogInterface.OnClickListener cancelListener = new PhotoCheckClickListener(this);
    
    /**
     * Ends the visit through TradeDb.stopTradeVisit for visitData.slot. On success it stops the
     * chronometer, re-enables the GPS button and hides the visit controls. On failure it shows a
     * long error toast. The loan record and finish() run in both cases unless the address question
     * below returns early.
     */
    public final void completeVisit() {
		Toast toast = null;
    	if (TradeDb.stopTradeVisit(visitData.slot, "")) {
			toast = Toast.makeText(getApplicationContext(), getString(android.R.string.ok), Toast.LENGTH_SHORT);
        	chronometer.stop();
            buttonGps.setClickable(true);
            buttonGps.setImageResource(R.drawable.sat);
            buttonPhoto.setVisibility(View.INVISIBLE);
            buttonMonitoring.setVisibility(View.INVISIBLE);
            buttonForm.setVisibility(View.INVISIBLE);
            loanLayout.setVisibility(View.GONE);
 
            // Coordinates are handled only when the offer has positive latitude and longitude.
            // Otherwise visitData stays set.
            if (visitData.offer.latitude > 0 && visitData.offer.longitude > 0) {
            	// Asking first is skipped for servers 26 and 36 and when the askPlaceOnTtStop
            	// preference is off; in those cases the coordinates are saved directly.
            	if ((home.serverIndex != 26) && (home.serverIndex != 36) && (prefs_trade.askPlaceOnTtStop(this))) {
            		// Спросить, находимся ли на адресе ТТ, перед отсылкой координат
            		DialogInterface.OnClickListener positiveListener = 
            				new CoordsSyncConfirmListener(this);
            	
            		DialogInterface.OnClickListener negativeListener = 
            				new ExitDialogListener(this);
                
            		AppUtils.showConfirmDialog(this, getString(R.string.you_are_on_address) + ": " +
                            	visitData.offer.address + " (" + visitData.offer.seller.name + ")?",
                            positiveListener, negativeListener,
                            R.drawable.sat);
            		// Returning here skips the toast, the loan record and finish(); whatever
            		// follows is left to CoordsSyncConfirmListener or ExitDialogListener.
            		return;
            	} else {
            		gps_timer.logAsync("Отсыл коорд. ТТ [" + visitData.offer.name + "]", 0);
            		AppUtils.saveCoordinates(visitData.offer.latitude, visitData.offer.longitude);
            		visitData = null;            
            	}
            }
    	} else 
    		toast = Toast.makeText(this, getString(R.string.trade_error), Toast.LENGTH_LONG);
    	
    	// toast is set on every path that reaches here. Halving the default offsets pulls the
    	// centred toast slightly off centre.
    	toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();

        // The loan outcome is inserted into iloan_log with the screen's address, then the deal's
        // row is removed from clients_tt. Quotes are stripped from dealNo because it is
        // concatenated into the SQL, so "A'1" matches cod "A1".
        if (loanData != null) {
    	    // Put deliveryCode in database
            ContentValues insertCloseValues = new ContentValues();
                    
			String dealNo = loanData.dealNo;
			insertCloseValues.put("dealNo", dealNo);
            insertCloseValues.put("deliveryCode", loanData.deliveryCode);
            insertCloseValues.put("address", address);
            insertCloseValues.put("comment", loanData.comment);
            
            AppUtils.tradeDbHelper.getWritableDatabase().insert("iloan_log", null, insertCloseValues);
            gps_timer.logAsync("Статус " + loanData.deliveryCode + " для " + dealNo, 0);
                    
            // Both branches delete the row; only the three rejection or postponement codes,
            // compared ignoring case, also call AppUtils.handleRejectedDeal.
            if (loanData.deliveryCode.equalsIgnoreCase("ClientRejected") ||
            		loanData.deliveryCode.equalsIgnoreCase("CourierRejected") ||
            		loanData.deliveryCode.equalsIgnoreCase("MeetingPostponed")) {
            	// Удаляем заявку из clients_tt
                AppUtils.tradeDbHelper.getWritableDatabase()
        			.execSQL("DELETE FROM clients_tt WHERE cod = '" + dealNo.replace("'", "") + "'");                      
                
                AppUtils.handleRejectedDeal(dealNo);
            } else {
            	// Удаляем заявку из clients_tt
                AppUtils.tradeDbHelper.getWritableDatabase()
    					.execSQL("DELETE FROM clients_tt WHERE cod = '" + dealNo.replace("'", "") + "'");
            }
        }

        // Set before finishing so the seller main screen knows a photo check is pending.
        seller_main.pendingPhotoCheck = true;
        finish();
    }
    
    /**
     * Checks the toggle only once both the visit data and the view exist, since either may still
     * be null.
     */
    public final void setToggleChecked() {
    	if ((visitData != null) && (toggleButton != null))
        	toggleButton.setChecked(true);
    }

    /**
     * Shared by the three loan buttons in onCreate; it is created at construction, before onCreate
     * runs.
     */
    private View.OnClickListener buttonClickListener = new ZayavkaClickListener(this);
    
    DialogInterface.OnClickListener refuseBankListener = new ToggleStateListener(this);
    
    DialogInterface.OnClickListener refuseClientListener = new UploadClickListener(this);
    
    DialogInterface.OnClickListener transferListener = new GpsRefusalClickListener(this);
        
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        gps_timer.logAsync("Конец съемки [" + Integer.toString(requestCode) + ", " + 
				Integer.toString(resultCode) + "]", 0);
		// Photo
        if ((requestCode == 1337) && (resultCode == RESULT_OK)) {
	        gps_timer.logAsync("Удачное фото", 0);
	        
	        if (prefs_trade.isPhotoComments(this)) {
	        	AppUtils.showPhotoComment(this, imageUri, imageUriTtCode, null, Integer.valueOf(0));
	        } else {
		        new PhotoSaveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
		        		AppUtils.getPhotoPath(imageUri, this), null, null, imageUriTtCode);
	        }
	    } else
        // Video
	    if ((requestCode == 200) && (resultCode == RESULT_OK)) {
	    	// A URI returned by the video app replaces imageUri; otherwise the URI prepared before
	    	// recording is used.
	    	if ((imageReturnedIntent != null) && (imageReturnedIntent.getData() != null))
	    		imageUri = imageReturnedIntent.getData();
	        File f = AppUtils.getVideoFile(imageUri, this);
			// If no file can be resolved, the video is silently ignored.
			if (f != null) {
		        gps_timer.logAsync("Удачное видео " + f.getName(), 0);

		        if (prefs_trade.isPhotoComments(this))
		            AppUtils.showVideoComment(this, f);
		        else
		            AppUtils.saveVideo(this, f, getString(R.string.video));
			} 
	    }
	}

    // auto-refresh for server status
	@Override
    public void onPause() {
		super.onPause();
		// Removes pending polls so none run while the screen is not visible.
		if ((home.serverIndex == 26) || (home.serverIndex == 36))
			handler.removeCallbacks(refreshTask);
	}
	
    @Override
    public void onResume() {
		super.onResume();
		// Runs one poll immediately each time the screen returns, for the polling servers only.
		if ((home.serverIndex == 26) || (home.serverIndex == 36))
			refreshTask.run();
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Only non-null values are written, matching the per-key checks in onCreate. The URI is
    	// stored by its path and read back with Uri.parse.
    	super.onSaveInstanceState(outState);    	    	
    	if (imageUriTtCode != null)
    		outState.putString("pImageUriTtCode", imageUriTtCode);
    	if (imageUri != null) 
    		outState.putString("pImageUri", imageUri.getPath());
    }
	
}
