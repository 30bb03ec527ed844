/*
 * Gallery adapter that shows image files, given by path, as 200x150 thumbnails decoded again on
 * every getView call.
 */
package com.selvetec.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class ImageGalleryAdapter extends BaseAdapter {
	private Context context;
	private String[] paths;
	
	public ImageGalleryAdapter(Context context, String[] paths) {
		this.context = context;
		this.paths = paths;
	}
	
	@Override
	public final int getCount() {
		return paths.length;
	}
	
	@Override
	public final Object getItem(final int position) {
		return paths[position];
	}
	
	@Override
	public final long getItemId(final int position) {
		return position;
	}
	
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		final ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(200, 150));
		
		// FIT_XY stretches the bitmap to the cell, ignoring aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setPadding(5, 5, 5, 5);
		
		// decode a downsampled thumbnail to reduce memory consumption
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
	    options.inPreferredConfig = Bitmap.Config.RGB_565;
	    options.inDither = false;
	    // Keeps one pixel in 16 along each side: a 3200x2400 photo decodes to 200x150, and RGB_565
	    // stores 2 bytes per pixel, so about 60 KB.
	    options.inSampleSize = 16;
	   
		// decodeFile returns null for a missing or unreadable file, which leaves this view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(paths[position], options));
		
		return imageView;
	}
}
