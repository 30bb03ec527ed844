package com.welmedor.main;

import android.content.res.Configuration;
import android.view.View;

/**
 * Слушатель по нажатию на клавишу открытия меню
 * @see VisitControlActivity
 */
final class VisitControlMenuClickListener implements View.OnClickListener {

	final VisitControlActivity activity;

	VisitControlMenuClickListener(VisitControlActivity vcac) {
		activity = vcac;
	}

	public void onClick(View v) {

		// Если экран больше LARGE,
		// то на время открытия меню устанавливаем LARGE,
		// иначе открываем меню в первоначальном виде
		Configuration config = activity.getResources().getConfiguration();
		// On screens larger than LARGE, the size is forced to LARGE only while the menu opens.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int orig = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			activity.openOptionsMenu();
			// The full original screenLayout is put back right after the call, non-size bits
			// included.
			config.screenLayout = orig;
		} else activity.openOptionsMenu();

	}
}
