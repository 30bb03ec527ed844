package com.welmedor.main;

import android.view.MotionEvent;
import android.view.View;

/**
 * Запрещает родителю перехватывать касания, чтобы прокручивался вложенный элемент
 * @see VisitControlActivity
 */
final class ScrollTouchListener implements View.OnTouchListener {

	final VisitControlActivity activity;

	ScrollTouchListener(VisitControlActivity vcac) {
		activity = vcac;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Asked on every touch event, so the parent never steals the gesture midway.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		// Returning false leaves the event to the view, so it still scrolls.
		return false;
	}
}
