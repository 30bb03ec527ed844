package com.welmedor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NonScrollListView extends ListView {

	public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public NonScrollListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public NonScrollListView(Context context) {
	    super(context);
	}

	// measure the full height of all rows so the list does not scroll itself
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
	
}
