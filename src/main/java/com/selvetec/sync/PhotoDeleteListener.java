/*
 * Click handler that discards the captured photo. It deletes the file and dismisses the prompt,
 * then, when the holder has a thumbnail, resets imageViewPhotoThumbnail to the placeholder before
 * recycling it.
 */
package com.selvetec.sync;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.selvetec.traker.R;

import java.io.File;

final class PhotoDeleteListener implements DialogInterface.OnClickListener {
	private final File file;
	private final View view;
	final PhotoSavePromptTask holder;
	
	PhotoDeleteListener(PhotoSavePromptTask holder, File file, View view) {
		this.holder = holder;
		this.file = file;
		this.view = view;
	}
	
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    	file.delete();
    	dialogInterface.dismiss();
	    if (holder.thumbnail!=null) {
	    	// The view must contain imageViewPhotoThumbnail, or findViewById returns null and
	    	// setImageResource fails.
	    	ImageView imageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewPhotoThumbnail);
	    	imageViewThumbnail.setImageResource(R.drawable.photo);
	    	holder.thumbnail.recycle();
	    }
    }

}
