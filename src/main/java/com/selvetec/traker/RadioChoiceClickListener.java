/*
 * Applies the choices from three radio buttons when a dialog button is clicked. The GPS button
 * switches mode through AppUtils.setGpsMode, and the other two each start an ExportTask with 2 or
 * 3 as its second argument.
 */
package com.selvetec.traker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.RadioButton;

import com.selvetec.sync.ExportTask;

final class RadioChoiceClickListener implements DialogInterface.OnClickListener {
    private final RadioButton gpsRadio;
    private final Context context;
    private final RadioButton typeTwoRadio;
    private final RadioButton typeThreeRadio;

    RadioChoiceClickListener(RadioButton gpsRadio, Context context, RadioButton typeTwoRadio, RadioButton typeThreeRadio) {
        this.gpsRadio = gpsRadio;
        this.context = context;
        this.typeTwoRadio = typeTwoRadio;
        this.typeThreeRadio = typeThreeRadio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Each check is independent, so every checked button's action runs, and nothing happens
        // when none is checked.
        if (gpsRadio.isChecked()) {
            AppUtils.setGpsMode(context);
        }
        if (typeTwoRadio.isChecked()) {
            // THREAD_POOL_EXECUTOR lets the export run in parallel with other AsyncTasks instead
            // of waiting on the default serial executor.
            new ExportTask(context, 2, 0, true, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (typeThreeRadio.isChecked()) {
            new ExportTask(context, 3, 0, true, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
