/*
 * Caches the icon and title views of one MainMenuAdapter cell in the view's tag.
 */
package com.selvetec.seller;

import android.widget.ImageView;
import android.widget.TextView;

final class MenuItemHolder {
    MenuItemHolder() {
    }

    /**
     * Records the position the cell was first built for; getView does not update it when a view is
     * reused.
     */
    int position;
    ImageView icon;
    TextView title;
}
