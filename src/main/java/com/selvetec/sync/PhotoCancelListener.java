/*
 * Handles cancelling the photo save prompt. It deletes the captured file and, when
 * PhotoSavePromptTask holds a thumbnail, resets imageViewPhotoThumbnail to the placeholder before
 * recycling that thumbnail.
 */
package com.selvetec.sync;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.selvetec.traker.R;

import java.io.File;

final class PhotoCancelListener implements DialogInterface.OnCancelListener {
	private final File file;
	private final View view;
	final PhotoSavePromptTask holder;
	
	PhotoCancelListener(PhotoSavePromptTask holder, File file, View view) {
		this.holder = holder;
		this.file = file;
		this.view = view;
	}
	
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    	// The file is deleted even when there is no thumbnail.
    	file.delete();
	    if (holder.thumbnail!=null) {
	    	ImageView imageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewPhotoThumbnail);
	    	imageViewThumbnail.setImageResource(R.drawable.photo);
	    	holder.thumbnail.recycle();
	    }
    }

}
