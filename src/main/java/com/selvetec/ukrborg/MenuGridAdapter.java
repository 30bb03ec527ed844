/*
 * Feeds the main menu grid. Each cell pairs an icon drawable with a label string by index, and
 * MenuItemClickListener reads the labels back to choose the action for a tapped cell.
 */
package com.selvetec.ukrborg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetec.traker.R;

final class MenuGridAdapter extends BaseAdapter {

    private Context context;
    final agent_ub_main activity;

    /**
     * Default icons, index-aligned with labels; cell 0 shows shoppingcart_checkout together with
     * start_route.
     */
    private Integer[] icons = {
            R.drawable.shoppingcart_checkout,
            R.drawable.tasks,
            R.drawable.message,
            R.drawable.folder,
            R.drawable.diskette
    };

    /**
     * Package-visible defaults. Its entries are string resource ids, and the click listener
     * switches on them.
     */
    Integer[] labels = {
            R.string.start_route,
            R.string.plan,
            R.string.make_action,
            R.string.trade_manual,
            R.string.trade_data_exchange
    };

    public MenuGridAdapter(agent_ub_main activity, Context context, Integer[] icons,
                           Integer[] labels) {
        super();
        this.activity = activity;
        this.context = context;
        // A null argument keeps the matching default array, so a caller can replace only the icons
        // or only the labels.
        if (icons != null) this.icons = icons;
        if (labels != null) this.labels = labels;
    }

    public final Integer[] getIcons() {
        return icons;
    }

    public final Integer[] getLabels() {
        return labels;
    }

    @Override
    public final int getCount() {
        // The cell count follows icons alone, so labels must be at least as long as icons or
        // getView fails on the index.
        return icons.length;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        // A new cell is inflated only when no recycled view is offered, and the holder is kept in
        // the tag so later calls skip findViewById.
        if (convertView == null) {
            view = activity.getLayoutInflater().inflate(R.layout.seller_main_item, null);
            holder = new ViewHolder();
            holder.code = position;
            holder.icon = (ImageView) view.findViewById(R.id.grid_item_image);
            holder.title = (TextView) view.findViewById(R.id.grid_item_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Text and image are set again on every call because a recycled view still carries the
        // content of its previous position.
        holder.title.setText(context.getString(labels[position]));
        holder.icon.setImageResource(icons[position]);

        return view;
    }

}
