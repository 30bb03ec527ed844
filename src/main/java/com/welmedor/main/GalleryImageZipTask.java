/*
 * Extracts one image file from a zip archive in the background into the salesapp folder under the
 * storage path, then shows it in the activity's photo view. onPreExecute puts a placeholder icon
 * up first. doInBackground returns an error text or null. onPostExecute logs and shows any error,
 * or else loads the extracted file, falling back to the placeholder when the file is absent.
 */
package com.welmedor.main;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

final class GalleryImageZipTask extends AsyncTask<Object, Object, Object> {
	
	final NomenclatureActivity activity;
	private File file;
	private String fileName;
	
	public GalleryImageZipTask(NomenclatureActivity activity, String zipName, String fileName) {
		this.activity = activity;
		this.file = new File(zipName);
		this.fileName = fileName;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return extractZip();
	}

	/**
	 * Null is returned on success and also after a caught exception, which is only logged. In both
	 * cases onPostExecute goes on to look for the file.
	 */
	private String extractZip() {
		try {
			if (!file.exists())
				return "GoodsPhotosFromCDB.zip недоступен!";
			
			File destDir = new File(AppUtils2.storagePath + "/salesapp");

			if (!destDir.exists())
				destDir.mkdirs();

			if (!AppUtils2.unzipFile(activity, file.getAbsolutePath(),
					destDir.getAbsolutePath() + "/", this.fileName))
				return "Ошибка распаковки";
		} catch (Exception e1) {
			AppUtils2.sendLogInBackground("Ош.AsyncGalleryImageFromZip: "
					+ e1.getLocalizedMessage(), activity);
		}
		return null;
	}
	
	protected void onPostExecute(Object res) {
		String err = (String) res;

		super.onPostExecute(err);

		if (err != null) {
			AppUtils2.sendLogInBackground(err + "!", activity);
			AppUtils2.showInfoDialog(err + "!", null, activity);
		} else
			try {
				File image = new File(AppUtils2.storagePath
						+ "/salesapp/" + this.fileName);
				if (image.exists())
					activity.photoView.setImageURI(Uri.fromFile(image));
				else
					activity.photoView.setImageResource(android.R.drawable.ic_menu_report_image);
			} catch (Throwable e) {
				AppUtils2
						.sendLogInBackground("Ош.imageGallery: "
								+ e.getLocalizedMessage(),
								activity);
			}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.photoView.setImageResource(android.R.drawable.ic_menu_report_image);
	}

}
