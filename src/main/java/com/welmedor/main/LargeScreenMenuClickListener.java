package com.welmedor.main;

import android.content.res.Configuration;
import android.view.View;

/**
 * Слушатель по клику на кнопку открытия меню
 * @see VisitActivity
 */
final class LargeScreenMenuClickListener implements View.OnClickListener {

	final VisitActivity activity;

	LargeScreenMenuClickListener(VisitActivity act) {
		activity = act;
	}

	public void onClick(View v) {
		// Если экран больше LARGE,
		// то на время открытия меню устанавливаем LARGE,
		// иначе открываем меню в первоначальном виде
		Configuration config = activity.getResources().getConfiguration();
		// On screens larger than LARGE, the size is set to LARGE only for the openOptionsMenu
		// call.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int orig = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			activity.openOptionsMenu();
			config.screenLayout = orig;
		} else activity.openOptionsMenu();

	}

}
