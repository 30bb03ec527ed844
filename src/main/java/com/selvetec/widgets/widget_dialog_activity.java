/*
 * Shows a small untitled confirmation prompt whose question depends on the action of the launching
 * intent. For "STARTSTOP_SERVICE" it asks whether to start or to finish a route, depending on
 * whether gps_service is running. For "FAST_DISTANCE" it asks whether to refresh the covered
 * distance. The save and cancel buttons are handed to listener objects that receive this activity.
 * An intent with no action closes the activity before any view is wired.
 */
package com.selvetec.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_service;

public class widget_dialog_activity extends Activity {


    TextView commentView;
    private Button saveButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_widget_dialog);

        Intent workIntent = getIntent();
        // Without an action no question can be chosen, so the activity closes; the return keeps
        // onCreate from binding buttons afterwards.
        if (workIntent == null || workIntent.getAction() == null) {
            finish();
            return;
        }

        saveButton = (Button)findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(new WidgetDialogButtonListener(this));

        cancelButton = (Button)findViewById(R.id.buttonCansel);
        cancelButton.setOnClickListener(new WidgetDialogCloseListener(this));

        commentView = (TextView)findViewById(R.id.textViewComment);

        if (workIntent.getAction().equalsIgnoreCase("STARTSTOP_SERVICE")) {
            String mess = getString(R.string.start_route) + "?";
            // The service state is read once here, so the text does not change if the service
            // starts or stops while the prompt is open.
            if (AppUtils.isServiceRunning(getApplicationContext(), gps_service.class)) {
                mess = getString(R.string.finish_route) + "?";
            }
            commentView.setText(mess);
        } else if (workIntent.getAction().equalsIgnoreCase("FAST_DISTANCE")) {
            commentView.setText(getString(R.string.menu_refresh) + " " + getString(R.string.distance_covered).toLowerCase() + "?");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
