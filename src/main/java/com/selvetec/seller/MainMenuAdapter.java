/*
 * Supplies the icon-and-title cells of the seller_main menu grid. The icon and title arrays are
 * parallel: position i shows titleIds[i] with iconIds[i]. The built-in defaults are used unless
 * the constructor is given replacements. When the activity's forceRebuild flag is set and
 * home.serverIndex is neither 26 nor 36, the dinner cell is drawn with its alternate title and
 * icon.
 */
package com.selvetec.seller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetec.traker.R;
import com.selvetec.traker.home;

final class MainMenuAdapter extends BaseAdapter {
    final seller_main activity;
    private Context context;
    private Integer[] iconIds = { R.drawable.file_edit, R.drawable.folder,
            R.drawable.tasks, R.drawable.diskette, R.drawable.obed_off,
            R.drawable.camera, R.drawable.camera_video, R.drawable.message,
            R.drawable.mail, R.drawable.application };
    Integer[] titleIds = { R.string.trade_work_with_tt, R.string.trade_manual,
            R.string.plan, R.string.trade_data_exchange,
            R.string.trade_begin_dinner, R.string.photo_create,
            R.string.create_video, R.string.tasks, R.string.messages,
            R.string.trade_setting };

    /**
     * A null array keeps its default. A replacement titleIds2 must be at least as long as the icon
     * array, because getCount and getView index both arrays by the same position.
     */
    public MainMenuAdapter(seller_main context, Context localContext,
            Integer[] imageIds, Integer[] titleIds2) {
        this.activity = context;
        this.context = localContext;
        if (imageIds != null)
            this.iconIds = imageIds;
        if (titleIds2 != null)
            this.titleIds = titleIds2;
    }

    public final Integer[] getIconIds() {
        return this.iconIds;
    }

    public final Integer[] getTitleIds() {
        return this.titleIds;
    }

    public final int getCount() {
        return this.iconIds.length;
    }

    /**
     * No item objects or ids are exposed, so click handling has to work from the position alone.
     */
    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0L;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        MenuItemHolder holder;
        // A holder is inflated and cached only for a fresh view, and recycled views reuse their
        // tag. The title and icon below are set on every call, so a reused cell never keeps stale
        // content.
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.seller_main_item, null);
            holder = new MenuItemHolder();
            holder.position = position;
            holder.icon = ((ImageView) convertView.findViewById(R.id.grid_item_image));
            holder.title = ((TextView) convertView.findViewById(R.id.grid_item_text));
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }

        holder.title.setText(this.context.getString(this.titleIds[position]
                .intValue()));
        // The test compares resource ids, so it finds the dinner entry wherever it sits in
        // titleIds.
        if (home.serverIndex != 26 && home.serverIndex != 36 &&
        		this.activity.forceRebuild
                && this.titleIds[position].intValue() == R.string.trade_begin_dinner)
            holder.title.setText(this.context
                    .getString(R.string.trade_end_dinner));

        holder.icon.setImageResource(iconIds[position]);
        if (home.serverIndex != 26 && home.serverIndex != 36 &&
        		activity.forceRebuild && iconIds[position] == R.drawable.obed_off)
            holder.icon.setImageResource(R.drawable.obed_on);

        return convertView;
    }
}
