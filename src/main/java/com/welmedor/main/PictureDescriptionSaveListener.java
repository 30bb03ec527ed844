/*
 * Dialog button handler that saves an edit field's text as the Description of the PICTURES row
 * with the given GUID. After saving, it closes the visit screen, but only when the context is a
 * VisitActivity started with OPEN_CAMERA set true.
 */
package com.welmedor.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

final class PictureDescriptionSaveListener implements DialogInterface.OnClickListener
{
	private final EditText descriptionField;
	private final String pictureGuid;
	private final Context context;
	
	PictureDescriptionSaveListener(EditText edit, String guid, Context context)
	{
		descriptionField = edit;
		pictureGuid = guid;
		this.context = context;
	}
	
	public final void onClick(DialogInterface dialog,int which) 
	{
		// Записать комментарий:
		 ContentValues cvk = new ContentValues();
		 cvk.put("Description", descriptionField.getText().toString());
		 // If no row matches the GUID, the update changes nothing and no error is raised.
		 AppUtils2.dbHelper.getWritableDatabase().update("PICTURES", cvk, "GUID=?", new String[] {pictureGuid});

		// проверяем, не с экрана ли открытия камеры изменяется параметра
	    if(context instanceof VisitActivity && ((VisitActivity)context).getIntent().getBooleanExtra("OPEN_CAMERA", false) == true)
	    {
	    	((VisitActivity)context).finish();
	    }
	}
}
