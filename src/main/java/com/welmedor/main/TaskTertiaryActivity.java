/*
 * Shows, in one text view, the A05 text of the DOCUMENT_TASK row chosen by the launching intent's
 * GUID extra. The GUID is escaped into the query, and literal backslash-n sequences in the stored
 * text become real line breaks. With no extra or no value, the layout's text stays.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.widget.TextView;

public class TaskTertiaryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.task_tertiary);
         
        TextView commentText = (TextView)findViewById(ViewIds.text_comment);
        Intent data = getIntent();
        String commentGuid = data.getStringExtra("GUID");
        if (commentGuid != null) {
        	 String comment = AppUtils2.getTableStringValue(this, "SELECT A05 FROM DOCUMENT_TASK WHERE GUID="+DatabaseUtils.sqlEscapeString(commentGuid));
        	 if (comment != null) commentText.setText(comment.replace("\\n", "\n"));
        }
    }
}
