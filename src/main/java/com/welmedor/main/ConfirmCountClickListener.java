/*
 * Asks the user to confirm the number of products: the question is the confirm_question text plus
 * the current size of the activity's productList, shown in a message dialog wired to the
 * activity's listener c.
 */
package com.welmedor.main;

import android.view.View;

/**
 * Проверка количества
 */
final class ConfirmCountClickListener implements View.OnClickListener {
    final BackProductSecondaryActivity activity;

    ConfirmCountClickListener(BackProductSecondaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // проверка
        String query = v.getContext().getString(StringIds2.confirm_question) + " (" + Integer.toString(activity.productList.size()) + ")?";
        // With 3 products, for example, the question is the confirm_question text followed by "
        // (3)?".
        AppUtils2.showMessageDialog(v.getContext(), query, activity.c);
    }
}
