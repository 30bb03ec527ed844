/*
 * Click handler that sends the captured photo. It rewrites holder.comment from a displayed label
 * to the matching code, starts PhotoSaveTask with the file and the holder's data, and resets the
 * thumbnail. Each lookup pairs a label array with a value array by index and works on the comment
 * left by the previous step, so a match in an earlier array feeds the later lookups. A comment
 * found in no array is passed on unchanged.
 */
package com.selvetec.sync;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.selvetec.seller.PillUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.home;

import java.io.File;
import java.util.Arrays;

final class PhotoSendListener implements DialogInterface.OnClickListener {
	private final File file;
	private final View view;
	final PhotoSavePromptTask holder;
	
	PhotoSendListener(PhotoSavePromptTask holder, File file, View view) {
		this.holder = holder;
		this.file = file;
		this.view = view;
	}
	
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    	// translate codes!
		String[] docTypes = holder.context.getResources().getStringArray(R.array.photo_doc_types);
		String[] loanTypes = holder.context.getResources().getStringArray(R.array.photo_loan_types);
		String[] docValues = holder.context.getResources().getStringArray(R.array.photo_doc_values);
		String[] loanValues = holder.context.getResources().getStringArray(R.array.photo_loan_values);
		// Example: if comment equals docTypes[2], it becomes docValues[2]; each value array must
		// be at least as long as its label array, or the assignment throws.
		int docTypeIndex = Arrays.asList(docTypes).indexOf(holder.comment);
		if (docTypeIndex >= 0) {
			holder.comment = docValues[docTypeIndex];
		}
		
		if (home.serverIndex==36) {
			// These labels index into the same docValues array, so they must be in the same order.
			String[] docTypesKz = holder.context.getResources().getStringArray(R.array.photo_doc_types_kz);
			docTypeIndex = Arrays.asList(docTypesKz).indexOf(holder.comment);
			if (docTypeIndex >= 0) {
				holder.comment = docValues[docTypeIndex];
			}
		}
		
		docTypeIndex = Arrays.asList(loanTypes).indexOf(holder.comment);
		if (docTypeIndex >= 0) {
			holder.comment = loanValues[docTypeIndex];
		}
		if (home.serverIndex==37) {
			docTypes = holder.context.getResources().getStringArray(R.array.photo_doc_types_diamant);
			docValues = holder.context.getResources().getStringArray(R.array.photo_diamant_values);
			docTypeIndex = Arrays.asList(docTypes).indexOf(holder.comment);
			if (docTypeIndex >= 0) {
				holder.comment = docValues[docTypeIndex];
			}			
		}
		if (home.serverIndex==41) {
			docTypes = holder.context.getResources().getStringArray(R.array.photo_doc_types_newstyle);
			docValues = holder.context.getResources().getStringArray(R.array.photo_doc_types_newstyle_values);
			docTypeIndex = Arrays.asList(docTypes).indexOf(holder.comment);
			if (docTypeIndex >= 0) {
				holder.comment = docValues[docTypeIndex];
			}
		}
		// Last step: for serverIndex 26 and goods matched by PillUtils, the code comes from
		// PillUtils.getPhotoCodeByDesc instead.
		if ((home.serverIndex==26) && (holder.goodsGuid !=null) && (PillUtils.isMppilOrDelivery(holder.goodsGuid))) {
			holder.comment = PillUtils.getPhotoCodeByDesc(holder.context, holder.comment);
		}
		// execute send
		PhotoSaveTask task = new PhotoSaveTask(holder.context);
	    // THREAD_POOL_EXECUTOR runs this save in parallel with other AsyncTasks instead of queuing
	    // it on the serial default executor.
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
	    		file,
	    		holder.comment,
	    		holder.extraInfo,
	    		holder.clientCode,
	    		holder.imageQuality);
	    if (holder.thumbnail!=null) {
	    	ImageView imageViewThumbnail = (ImageView) view.findViewById(R.id.imageViewPhotoThumbnail);
	    	imageViewThumbnail.setImageResource(R.drawable.photo);
	    	holder.thumbnail.recycle();
	    }
	}
}
