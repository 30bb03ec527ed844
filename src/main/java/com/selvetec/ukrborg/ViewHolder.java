/*
 * Plain holder for one list row's code, title view and icon view.
 */
package com.selvetec.ukrborg;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	
	ViewHolder() {
	}
  	
	int code;
	TextView title;
  	ImageView icon;
    	
}
