/*
 * Screen for one task, keyed by taskGuid, with a check-box selection mode and a dialog for
 * entering task info. onCreate resolves taskGuid, first from the GUID intent extra and otherwise
 * from the TaskPrimaryActivity hosted beside it. It then wires click listeners, starts
 * TaskTableLoader on the thread pool and registers refreshReceiver for "refresh_jobs" broadcasts
 * until onDestroy. The two static helpers act on the activity passed in: toggleSelectMode flips
 * between the select image and the select/confirm buttons while showing or hiding the boxes listed
 * in checkBoxIds. showTaskInfoDialog builds a form whose widgets go to TaskInfoSaveListener. The
 * fields are package-visible, so helper classes built with this activity can reach them.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskSecondaryActivity extends Activity {
   	TextView infoView;
    Button selectButton;
    Button confirmButton;
    ScrollView contentScroll;
   	ImageView selectImage;
   	ImageView photoImage;
   	/**
   	 * Null until onCreate resolves it. showTaskInfoDialog passes it through String.valueOf, so a
   	 * still-null value becomes the text "null" in its query rather than throwing.
   	 */
   	String taskGuid = null;
	private final DecimalFormat priceFormat = new DecimalFormat("#0.00");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.mm.yyyy");
   	/**
   	 * Ids of check boxes under contentScroll that toggleSelectMode shows, hides and clears. While
   	 * it is empty, select mode leaves confirm disabled and touches no boxes.
   	 */
   	int[] checkBoxIds = new int[0];
   	List items = new ArrayList();

   	
   	/**
   	 * Kept as a field so the same instance goes to registerReceiver in onCreate and to
   	 * unregisterReceiver in onDestroy.
   	 */
   	private BroadcastReceiver refreshReceiver = new TaskUpdateReceiver(this);
   	
    DialogInterface.OnClickListener positiveListener = new DeletePositionsListener(this);
    
    DialogInterface.OnClickListener negativeListener = new DeleteAllTasksListener(this);

    // Switches between the normal view and the check box selection mode
    static void toggleSelectMode(TaskSecondaryActivity activity) {
        // A visible select image means normal mode, so this branch enters select mode by hiding
        // the image and showing both buttons.
        if (activity.selectImage.getVisibility() == View.VISIBLE) {
            activity.selectImage.setVisibility(View.GONE);
            activity.selectButton.setVisibility(View.VISIBLE);
            activity.confirmButton.setVisibility(View.VISIBLE);
            // Confirm is enabled only when at least one check box id exists; with an empty array
            // there is nothing to select.
            if (activity.checkBoxIds.length > 0) {
                activity.confirmButton.setEnabled(true);
            } else {
                activity.confirmButton.setEnabled(false);
            }
            // Each box is looked up by id under contentScroll, and ids that resolve to null or to
            // a non-CheckBox view are skipped. Boxes are unchecked on entry so an earlier
            // selection never carries over.
            for (int index = 0; index < activity.checkBoxIds.length; index++) {
                View view = activity.contentScroll.findViewById(activity.checkBoxIds[index]);
                if (view instanceof CheckBox) {
                    ((CheckBox) view).setVisibility(View.VISIBLE);
                    ((CheckBox) view).setChecked(false);
                }
            }
            // Returning here keeps the exit branch below from undoing the switch at once.
            return;
        }
        activity.selectImage.setVisibility(View.VISIBLE);
        activity.selectButton.setVisibility(View.GONE);
        activity.confirmButton.setVisibility(View.GONE);
        // On exit, boxes become INVISIBLE rather than GONE, so they keep their layout space and
        // rows do not shift; their checked state is left as it is.
        for (int index = 0; index < activity.checkBoxIds.length; index++) {
            View view = activity.contentScroll.findViewById(activity.checkBoxIds[index]);
            if (view instanceof CheckBox) {
                ((CheckBox) view).setVisibility(View.INVISIBLE);
            }
        }
    }

    static void showTaskInfoDialog(TaskSecondaryActivity activity) {
        String contactFilter = null;
        // One "not selected" entry with an empty GUID heads both spinners, so an unchosen field
        // maps to an empty GUID.
        SpinnerItem firstItem = new SpinnerItem("", activity.getString(StringIds2.not_selected));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(StringIds2.task_info_title));
        builder.setCancelable(true);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5, 5, 5, 5);

        TextView typeLabel = new TextView(activity);
        typeLabel.setText(activity.getString(StringIds2.info_type));
        typeLabel.setPadding(5, 5, 0, 0);
        layout.addView(typeLabel);

        Spinner typeSpinner = new Spinner(activity);
        CatalogAdapter typeAdapter = AppUtils2.createTableAdapter(activity, "DOCUMENT_TASK_INFO_TYPE", "GUID", "Name", null);
        typeAdapter.addFirst(firstItem);
        typeSpinner.setAdapter(typeAdapter);
        layout.addView(typeSpinner);

        CheckBox markBox = new CheckBox(activity);
        markBox.setText(activity.getString(StringIds2.info_mark));
        layout.addView(markBox);

        TextView contactLabel = new TextView(activity);
        contactLabel.setText(activity.getString(StringIds2.contact_person));
        contactLabel.setPadding(5, 5, 0, 0);
        layout.addView(contactLabel);

        // Reads A02 and A03 of the current task. The contact list is narrowed only when exactly
        // two values come back; otherwise contactFilter stays null and all contacts are listed.
        String[] taskRow = AppUtils2.getTableStringRow(activity, "SELECT A02, A03 FROM DOCUMENT_TASK WHERE GUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(activity.taskGuid)) + " LIMIT 1");
        if (taskRow.length == 2) {
            // Example: A02 "x" and A03 "y" give A03='x' AND A04='y'. If A02 is empty, only A03=''
            // is applied.
            contactFilter = "A03=" + DatabaseUtils.sqlEscapeString(String.valueOf(taskRow[0]));
            if (taskRow[0].length() > 0) {
                contactFilter = contactFilter + " AND A04=" + DatabaseUtils.sqlEscapeString(String.valueOf(taskRow[1]));
            }
        }

        Spinner contactSpinner = new Spinner(activity);
        CatalogAdapter contactAdapter = AppUtils2.createTableAdapter(activity, "CATALOG_CONTACT_PERSONS", "GUID", "Name", contactFilter);
        contactAdapter.addFirst(firstItem);
        contactSpinner.setAdapter(contactAdapter);
        layout.addView(contactSpinner);

        TextView commentLabel = new TextView(activity);
        commentLabel.setText(activity.getString(StringIds2.comment));
        commentLabel.setPadding(5, 5, 0, 0);
        layout.addView(commentLabel);

        EditText commentText = new EditText(activity);
        commentText.setLines(3);
        commentText.setGravity(Gravity.TOP);
        layout.addView(commentText);

        builder.setView(layout);
        // The save listener is handed the live widgets, so it reads their values only when the
        // positive button is pressed.
        builder.setPositiveButton(activity.getString(android.R.string.yes),
                new TaskInfoSaveListener(activity, typeSpinner, commentText, markBox, contactSpinner));
        builder.setNegativeButton(activity.getString(android.R.string.cancel), new EmptyDialogClickListener(activity));
        builder.show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.task_secondary);

        Intent intent = getIntent();
        if (intent != null) {
        	taskGuid = intent.getStringExtra("GUID");
        }
        
        if (taskGuid == null) {
    	   // Without a GUID extra, this cast chain needs the activity to be hosted inside
    	   // TaskActivity, with a TaskPrimaryActivity under "tag1". taskGuid is copied only when
    	   // that activity's isPost is zero or more, so it can stay null.
    	   TaskActivity parenActivity = (TaskActivity)getParent();
    	   TaskPrimaryActivity activity = (TaskPrimaryActivity)parenActivity.getLocalActivityManager().getActivity("tag1");
    	   if (activity.isPost >= 0) {
    		   taskGuid = activity.docGuid;
    	   }
        }

        contentScroll = (ScrollView)findViewById(ViewIds.scroll_content);
        infoView = (TextView) findViewById(ViewIds.text_info);

        selectImage = (ImageView)findViewById(ViewIds.image_select);
        selectImage.setOnClickListener(new SecondaryActionListener(this));
        
        photoImage = (ImageView)findViewById(ViewIds.image_photo);
        photoImage.setOnClickListener(new SecondaryReloadListener(this));
        
        selectButton = (Button)findViewById(ViewIds.button_select);
        selectButton.setOnClickListener(new SelectedCountClickListener(this));
        
        confirmButton = (Button)findViewById(ViewIds.button_confirm);
        confirmButton.setOnClickListener(new ConfirmAllTasksClickListener(this));

    	TaskTableLoader loader = new TaskTableLoader(this);
		
		// Running on THREAD_POOL_EXECUTOR keeps the loader from queuing behind other AsyncTasks on
		// the serial default executor. The empty Integer array passes no parameters.
		loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);

    	// Registered here and unregistered in onDestroy. The two must stay paired, or the receiver
    	// leaks or unregistering throws.
    	// From Android 14 (target 34) a receiver of the app's own broadcasts must say it is not
    	// exported.
    	if (android.os.Build.VERSION.SDK_INT >= 33)
    		registerReceiver(refreshReceiver, new IntentFilter("refresh_jobs"), android.content.Context.RECEIVER_NOT_EXPORTED);
    	else
    		registerReceiver(refreshReceiver,
    			 new IntentFilter("refresh_jobs"));
   }
    
   @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(refreshReceiver);
    }
}
