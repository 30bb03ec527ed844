/*
 * Activity for one agent task. It shows the debt, task type and check-in controls, records
 * employee comments and status, and offers photo or video capture, asking for a comment on each
 * captured file. onCreate fills its fields from the intent extras sent by the plan screen, then
 * shows either a fixed debt (non-zero task id) or a debt spinner for a new task. Each onResume
 * runs LastEventLoader, which sets checkState and calls refreshButtons, so the comment and photo
 * buttons follow whether this task is the checked-in one. Dialog buttons hand off to listener
 * classes that receive this activity.
 */
package com.selvetec.ukrborg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvetec.other.ItemAdapter;
import com.selvetec.other.NamedItem;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

import java.io.File;

public class agent_ub_job extends Activity {
    private ImageButton aboutButton;
    private ImageButton photoButton;
	private Spinner typeCategorySpinner;
	private ImageButton checkButton;
	TextView checkLabel;
	private EditText idEdit;
	private LinearLayout spinnerLayout;
	private ImageButton commentButton;
	
	/**
	 * Task fields copied from the intent extras in onCreate. A taskId of 0 means no task was
	 * passed and a debt must be picked from the spinner.
	 */
	int taskId;
	int debtId;
	int type;
	int status;
	String userTaskId;
	String debtor;
	String window;
	String typeTitle;
	String info;
	String comment;
	String statusTitle;
	String priority;
	String userDebtId;
	String employeeComment;
	
	Spinner idSpinner;
	/**
	 * Latest state from LastEventLoader. It is null until the loader's first onPostExecute, and
	 * refreshButtons dereferences it.
	 */
	public JobState checkState;
	EditText debtorEdit;
	Spinner typeSpinner;
	/**
	 * Target of the capture result. It is kept across recreation through onSaveInstanceState, so
	 * onActivityResult can still resolve the file.
	 */
	Uri photoUri;
	
    /**
     * Fills the type spinner with tasks_ub_type rows whose id starts with the category digit.
     * Category 2 lists ids such as 21, and any other category lists ids such as 11. A selectedId
     * above 0 is then selected by its code.
     */
    final void loadTypes(int categoryId,int selectedId) {
    	
    	//categoryId: 1-ОRD, 2-LEGAL
    	
    	ItemAdapter adapter;
    	
    	if (categoryId==2) adapter=AppUtils.createTableAdapter(this,"tasks_ub_type","id","title", "CAST(id AS TEXT) LIKE '2%'");
    	else adapter=AppUtils.createTableAdapter(this,"tasks_ub_type","id","title","CAST(id AS TEXT) LIKE '1%'");
    	
		typeSpinner.setAdapter(adapter);
		if (selectedId>0) typeSpinner.setSelection(adapter.findIndexByCode(Integer.toString(selectedId)));
    }	
    
  //диалог для ввода описания события с камеры
	private void showCommentDialog(String mediaType,String fileName,String reportId) {
       	// Asks for a description of a captured file. OK passes the text, report id, media type and
       	// file path to SaveMediaClickListener; cancel goes to CancelMediaClickListener.
       	AlertDialog.Builder alert = new AlertDialog.Builder(this);
       	
        alert.setTitle(getString(R.string.comment));
        alert.setIcon(R.drawable.file_edit);

        final EditText input = new EditText(this);
        input.setLines(5);
        input.setPadding(5,5,5,5);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        alert.setView(input);

        alert.setPositiveButton(android.R.string.ok,new SaveMediaClickListener(this,input,reportId,mediaType,fileName));

        alert.setNegativeButton(android.R.string.cancel,new CancelMediaClickListener(this));

        alert.show();    	
    }   
	
	//выбор съемки: фото или видео
	void showMediaTypeDialog() {
		// Item order matters, because ChoiceClickListener receives index 0 for the first entry and
		// 1 for the second.
		String[] items = new String[] {getString(R.string.photo), getString(R.string.video)};
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.dialog_select));
		alert.setIcon(R.drawable.file_edit);
		alert.setItems(items, new ChoiceClickListener(this));
		alert.show();
	}
	
	//диалог для ввода комментария сотрудника
	void showEmployeeCommentDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.comment));
		alert.setIcon(R.drawable.file_edit);
		
		final EditText input = new EditText(this);
		input.setLines(5);
		input.setPadding(5,5,5,5);
		input.setGravity(Gravity.TOP | Gravity.LEFT);
		// Prefills the current employee comment so that editing keeps the existing text.
		if (this.employeeComment!=null && this.employeeComment.length()>0) input.append(this.employeeComment);
		alert.setView(input);
		
		alert.setPositiveButton(android.R.string.ok,new EmployeeCommentListener(this,input));
		
		alert.setNegativeButton(android.R.string.cancel,new DismissClickListener(this));
		
		alert.show();
	}
	
	//диалог для выбора статуса
	void showStatusDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.status));
		alert.setIcon(R.drawable.file_edit);
		
		Spinner spinner = new Spinner(this);
		// Lists every tasks_ub_status row and preselects the one whose id equals the current
		// status. There is only a neutral button, so the choice is applied through
		// StatusConfirmListener.
		ItemAdapter adapter = AppUtils.createTableAdapter(this,"tasks_ub_status","id","title",null);
		spinner.setAdapter(adapter);
		spinner.setSelection(adapter.findIndexByCode(Integer.toString(this.status)));
		alert.setView(spinner);
		
		alert.setNeutralButton(android.R.string.ok,new StatusConfirmListener(this,spinner));
		
		alert.show();
	}
    
	
	/**
	 * Requires checkState to be set. If a different task is checked in (status 2 with another task
	 * id), it logs, shows an error and finishes the screen; finish does not return early, so the
	 * buttons below are still updated.
	 */
	public final void refreshButtons() {
		if (this.checkState.getStatus()==2 && this.checkState.getTaskId()!=this.taskId) {
			gps_timer.logAsync("Ошибка: CHECK_IN != task_id ("+Integer.toString(this.taskId)+")",0);
			AppUtils.showMessage(getApplicationContext(), getString(R.string.trade_error), true);	
			finish();
		}
		
		// Status 2 for this task shows the check-out label and enables the comment and photo
		// buttons. Any other state shows check-in and disables them.
		if (this.checkState.getStatus()==2 && this.checkState.getTaskId()==this.taskId) {
			checkLabel.setText(getString(R.string.check_out));
			checkButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			commentButton.setEnabled(true);
			photoButton.setEnabled(true);
		} else {
			checkLabel.setText(getString(R.string.check_in));
			checkButton.setImageResource(android.R.drawable.ic_menu_edit);
			commentButton.setEnabled(false);
			photoButton.setEnabled(false);
		} 
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  	// Every result is logged, including cancelled ones.
	  	gps_timer.logAsync("Конец съемки ["+Integer.toString(requestCode)+", "+Integer.toString(resultCode)+"]",0);
	  	
		// Request code 1337 leads to media type "1", and 200 leads to "2". Both resolve the file
		// from photoUri and ask for a comment keyed by debtId. Nothing happens when the file
		// cannot be resolved.
		if (requestCode==1337 && resultCode==RESULT_OK) {
		    File file = AppUtils.getVideoFile(photoUri,this);
		    
		    if (file!=null) {
		    	gps_timer.logAsync("Удачное фото "+file.getName(),0);
		    	//спросить описание
		    	showCommentDialog("1", file.getAbsolutePath(),Integer.toString(this.debtId));
		    } 
		} 
		if (requestCode==200 && resultCode==RESULT_OK) {
		    File file = AppUtils.getVideoFile(photoUri,this);
		    
		    if (file!=null) {
		    	gps_timer.logAsync("Удачное видео "+file.getName(),0);
		    	//спросить описание
		    	showCommentDialog("2", file.getAbsolutePath(),Integer.toString(this.debtId));
		    } 		    		    
		}		
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ub_job);
        // photoUri is restored first, so a capture result that arrives after recreation still has
        // its target.
        if (savedInstanceState != null) photoUri = savedInstanceState.getParcelable("photoUri");
        
       
        // Missing extras default to 0 for numbers and null for strings.
        this.taskId=this.getIntent().getIntExtra("task_id",0);
        this.debtId=this.getIntent().getIntExtra("debt_id",0);
        this.type=this.getIntent().getIntExtra("type",0);
        this.status=this.getIntent().getIntExtra("status",0);
		this.userTaskId=this.getIntent().getStringExtra("user_task_id");
		this.debtor=this.getIntent().getStringExtra("debtor");
		this.window=this.getIntent().getStringExtra("window");
		this.typeTitle=this.getIntent().getStringExtra("type_title");
		this.info=this.getIntent().getStringExtra("info");
		this.statusTitle=this.getIntent().getStringExtra("status_title");
		this.comment=this.getIntent().getStringExtra("comment");
		this.priority=this.getIntent().getStringExtra("priority");
		this.userDebtId=this.getIntent().getStringExtra("user_debt_id");
		this.employeeComment=this.getIntent().getStringExtra("employee_comment");
		
        
        this.idSpinner = (Spinner)findViewById(R.id.spinnerId);
		this.idEdit = (EditText)findViewById(R.id.editTextId);
		this.debtorEdit = (EditText)findViewById(R.id.editTextDebtor);
		
		this.spinnerLayout = (LinearLayout)findViewById(R.id.linearLayoutSpinner);
	   
		
		// A known task shows its debt id and debtor as text. Otherwise the debt spinner lists
		// tasks_ub_debt rows labelled with their user debt id.
		if (this.taskId!=0) {
			idEdit.setVisibility(View.VISIBLE);
			idEdit.setText(this.userDebtId);
			debtorEdit.setText(this.debtor);
		}
		else {
	    		spinnerLayout.setVisibility(View.VISIBLE);
	    		
	    		ItemAdapter adapterId = AppUtils.createTableAdapter(this, "tasks_ub_debt", "id", "'id'||user_debt_id",null);
	    					
			idSpinner.setAdapter(adapterId);
			idSpinner.setOnItemSelectedListener(new DebtSpinnerListener(this));
			//проставляем код, если он передан
			if (this.debtId>0) idSpinner.setSelection(adapterId.findIndexByCode(Integer.toString(this.debtId)));
			// With no debts there is nothing to pick, so the screen shows a message and finishes.
			// The rest of onCreate still runs.
			if (adapterId.getCount()==0) {
				AppUtils.showMessage(getApplicationContext(), getString(R.string.update_manuals_and_documents)+"!", true);
				finish();
			}
		}
		
		this.typeCategorySpinner = (Spinner)findViewById(R.id.spinnerTypeCategory);
        NamedItem[] categoryList = new NamedItem[] {
        		new NamedItem("1","ОRD"),
        		new NamedItem("2","LEGAL")
        		};
        ItemAdapter adapterCategory = new ItemAdapter(this,categoryList);
        
        typeCategorySpinner.setAdapter(adapterCategory);
        
        // Types below 20, including a missing type of 0, preselect the first category; others
        // select the second. This matches the leading id digit that loadTypes filters on.
        if (type<20) typeCategorySpinner.setSelection(0);
        else typeCategorySpinner.setSelection(1);
        
        typeCategorySpinner.setOnItemSelectedListener(new StepSelectListener(this));
        
        this.typeSpinner = (Spinner)findViewById(R.id.spinnerType);
        
        // The position plus one gives the category code, 1 or 2, and the passed type is
        // preselected.
        loadTypes(this.typeCategorySpinner.getSelectedItemPosition()+1,type);
        
        this.photoButton = (ImageButton)findViewById(R.id.imageButtonPhoto);
        photoButton.setOnClickListener(new ArchiveClickListener(this));
        // The photo button starts disabled; refreshButtons enables it once checkState shows this
        // task checked in.
        photoButton.setEnabled(false);
    
        this.aboutButton = (ImageButton)findViewById(R.id.imageButtonAbout);
        aboutButton.setOnClickListener(new ReportClickListener(this));
        
        // For an existing task the category and type are locked. For a new task the about button
        // is disabled instead.
        if (this.taskId!=0) {
            typeCategorySpinner.setEnabled(false);
        	typeSpinner.setEnabled(false);      	
        } else aboutButton.setEnabled(false);
        
        this.commentButton = (ImageButton)findViewById(R.id.imageButtonComment);
        // The comment button is not disabled here; its enabled state is first set by
        // refreshButtons.
        commentButton.setOnClickListener(new ResetClickListener(this));
        
      
        this.checkButton = (ImageButton)findViewById(R.id.imageButtonCheck);
        
        this.checkLabel = (TextView)findViewById(R.id.textViewCheck);
        
        checkButton.setOnClickListener(new CheckButtonListener(this));
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onResume() {
    	
    	// Runs on every resume, including return from capture, so the check state is reloaded each
    	// time. The thread pool executor lets it run alongside other AsyncTasks.
    	super.onResume();
    	
    	//фоновая асинхронная загрузка для обновления статуса
    	new LastEventLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }    
    
}
