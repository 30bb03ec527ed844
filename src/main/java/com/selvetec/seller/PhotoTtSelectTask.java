/*
 * Asks the user which outlet a photo belongs to, one photo at a time. doInBackground decodes a
 * small preview, builds a caption from the file date and photo type, and reads the outlet list
 * from clients_tt. onPostExecute shows a dialog with these and a spinner. All three of its
 * listeners end in closeDialog, which may write the chosen code into photo_log and then calls
 * seller_main.assignPhotoPoints with the next index, so the dialogs chain through the photos
 * array.
 */
package com.selvetec.seller;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvetec.sync.UploadItem;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

final class PhotoTtSelectTask extends AsyncTask<Object, Object, Object>{
	final seller_main activity;
	UploadItem[] photos = null;
	int index = -1;
	Bitmap preview = null;
    private String dateText = null;
	/**
	 * ttCodes and ttLabels are filled in the same order, so one spinner position indexes both.
	 */
	String[] ttCodes = null;
    private String[] ttLabels = null;		
	
	public PhotoTtSelectTask(seller_main context, UploadItem[] filesList, int currentIndex) {
		this.activity = context;	
		photos = filesList;
		index = currentIndex;
	}
	
	private Boolean loadTtOptions() {
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");

	    String[] photoTypes = activity.getResources().getStringArray(R.array.photo_doc_types); 
	    String[] photoValues = activity.getResources().getStringArray(R.array.photo_doc_values);
	    
		try {
			File currentFile = new File(photos[index].path);
			if (currentFile.exists() && currentFile.canRead()){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at reduced resolution, since the bitmap is only shown as a dialog
				// preview.
				options.inSampleSize = 3;
				preview = BitmapFactory.decodeFile(currentFile.getAbsolutePath(), options);	
			}
			
			// The caption is the date label plus the file's modification time, with the type name
			// appended below. A missing file gives lastModified 0.
			dateText = activity.getString(R.string.layout_main_date) + " " + sdf.format(new Date(currentFile.lastModified())) + " ";
			if (photos[index].prefix != null){
				// photo_doc_values and photo_doc_types are parallel arrays. If prefix equals the
				// value at index 2, the name at index 2 is appended; an unknown prefix adds
				// nothing.
				int typeIndex = Arrays.asList(photoValues).indexOf(photos[index].prefix);
				if (typeIndex >= 0) dateText += photoTypes[typeIndex];
			}
	
	        List<String> ttListCodes = new ArrayList<String>();
	        List<String> ttListLabels = new ArrayList<String>();
	        
			String query = "SELECT DISTINCT cod, tradenet_cod, adress_full FROM clients_tt ORDER BY tradenet_cod, adress_full";
			SQLiteDatabase db = AppUtils.tradeDbHelper.getReadableDatabase();
			Cursor c = db.rawQuery(query, null);
	
			if (c.getCount()>0){
		        c.moveToFirst();

                for (int i = 0; i < c.getCount(); i++) {
                    String code = "";
                    String tradeNetCod = "-";
                    // Null columns fall back to an empty code, "-" and the without_address text. A
                    // row with only a code is therefore labelled "- [" + that text + "]".
                    String address = activity.getString(R.string.without_address);

                    if (!c.isNull(0)) code = c.getString(0);
                    if (!c.isNull(1)) tradeNetCod = c.getString(1);
                    if (!c.isNull(2)) address = c.getString(2);
            
                    ttListCodes.add(code);
                    ttListLabels.add(tradeNetCod + " [" + address + "]");

                    c.moveToNext();
	            }
	        }
			if (c != null && !c.isClosed()) c.close();
			
	        ttCodes = ttListCodes.toArray(new String[ttListCodes.size()]);
	        ttLabels = ttListLabels.toArray(new String[ttListLabels.size()]);
		} catch (Throwable e) {
			gps_timer.logAsync("Ош.AsyncShowDialogSelectTtForPhoto:" + e.getLocalizedMessage(), 0);
			return false;
		}
		
		return true;
	}

	// Frees the preview; on "yes" links the photo to the selected outlet, then moves on to the next photo
	static void closeDialog(PhotoTtSelectTask task, View view, int button) {
		// The view is pointed at a placeholder before recycling, so it never draws the freed
		// bitmap.
		if (task.preview != null) {
			((ImageView) view.findViewById(R.id.imageViewPhotoPreview)).setImageResource(R.drawable.photo);
			task.preview.recycle();
		}

		if (button == android.R.string.yes) {
			Spinner spinner = (Spinner) view.findViewById(R.id.spinnerTtForPhoto);
			int pos = spinner.getSelectedItemPosition();
			// With no outlets the spinner has no adapter and returns -1, so no update runs.
			if (pos >= 0 && task.ttCodes.length > pos) {
				SQLiteDatabase db = AppUtils.tradeDbHelper.getWritableDatabase();
				// Only an empty outlet code is filled, so an outlet already set for this path is
				// never overwritten.
				String update = "UPDATE photo_log SET cod_clients_tt=?"
						+ " WHERE (cod_clients_tt='' OR cod_clients_tt IS NULL) AND pPath=?";
				db.execSQL(update, new Object[] { task.ttCodes[pos], task.photos[task.index].path });
			}
		}

		// Yes and No pass positive resource ids and Cancel passes 0, so only cancelling ends the
		// chain.
		if (button > 0) {
			seller_main.assignPhotoPoints(task.activity, task.photos, task.index + 1);
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return loadTtOptions();
	}
		
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((Boolean)result);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(R.string.select_object_address);
        LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View previewLayout = factory.inflate(R.layout.photo_set_tt, null);

		if(preview!=null){
        	ImageView img = (ImageView) previewLayout.findViewById(R.id.imageViewPhotoPreview);
        	img.setImageBitmap(preview);
        }
        if(dateText!=null){
        	TextView text = (TextView) previewLayout.findViewById(R.id.textViewCommentPhoto);
        	text.setText(dateText);
        }
        
        // The spinner is left without an adapter when loading failed or clients_tt had no rows.
        if(ttCodes!=null && ttLabels!=null && ttLabels.length>0) {
            Spinner spinnerTt = (Spinner) previewLayout.findViewById(R.id.spinnerTtForPhoto);
    		ArrayAdapter<String> ttAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, ttLabels);
    		ttAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		spinnerTt.setAdapter(ttAdapter);
        }

        alert.setView(previewLayout);

        alert.setPositiveButton(android.R.string.yes, new PhotoTtOkListener(this, previewLayout));

        alert.setNegativeButton(android.R.string.no, new PhotoTtNoListener(this, previewLayout));

        alert.setOnCancelListener(new PhotoTtCancelListener(this, previewLayout));
        
        alert.show();
	}
}
