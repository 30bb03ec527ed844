package com.selvetec.seller;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Opens the tapped photo of the goods gallery in the image viewer.
 */
final class GalleryItemClickListener implements AdapterView.OnItemClickListener {

	final seller_edit_goods activity;

	GalleryItemClickListener(seller_edit_goods activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = new File((String) parent.getItemAtPosition(position));
		if (file.exists() && file.canRead()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
			activity.startActivity(intent);
		}
	}
}
