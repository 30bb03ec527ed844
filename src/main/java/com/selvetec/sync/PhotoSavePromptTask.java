package com.selvetec.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a picture taken in the photo screen to a file, shows its thumbnail and asks whether to
 * send it (PhotoSendListener, which hands it to PhotoSaveTask) or delete it.
 * execute(byte[] jpeg, String comment, String goodsGuid, String ttCode, String ttComment, Integer taskId).
 */
public final class PhotoSavePromptTask extends AsyncTask<Object, Void, File> {
	Context context;
	Bitmap thumbnail = null;
	String comment;
	/** Trade point comment (document kinds of the point); PhotoSendListener tests it. */
	String goodsGuid;
	Object extraInfo;
	Object clientCode;
	Object imageQuality;

	public PhotoSavePromptTask(Context context) {
		this.context = context;
	}

	@Override
	protected final File doInBackground(Object... params) {
		byte[] jpeg = (byte[]) params[0];
		comment = (String) params[1];
		extraInfo = params[2];
		clientCode = params[3];
		goodsGuid = (String) params[4];
		imageQuality = params[5];
		try {
			String photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fieldapp/photos/";
			if (Build.VERSION.SDK_INT >= 29)
				photoDir = context.getExternalFilesDir(null).getAbsolutePath() + "/photos/";
			File dir = new File(photoDir);
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(dir, "IMG_" + new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date()) + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(jpeg);
			} finally {
				out.close();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			thumbnail = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
			return file;
		} catch (Exception e) {
			gps_timer.logAsync("Ош.записи фото: " + e.getLocalizedMessage(), 0);
			return null;
		}
	}

	@Override
	protected final void onPostExecute(File file) {
		super.onPostExecute(file);
		if (file == null)
			return;
		View view = ((Activity) context).getWindow().getDecorView();
		ImageView imageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewPhotoThumbnail);
		if (imageViewThumbnail != null && thumbnail != null)
			imageViewThumbnail.setImageBitmap(thumbnail);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.photo));
		builder.setMessage(comment);
		builder.setPositiveButton(context.getString(R.string.send), new PhotoSendListener(this, file, view));
		builder.setNegativeButton(context.getString(R.string.delete), new PhotoDeleteListener(this, file, view));
		builder.setOnCancelListener(new PhotoCancelListener(this, file, view));
		builder.show();
	}
}
