/*
 * On a long press of a tree node, hides the tree and info panel and starts loading that node's
 * table in the background. It then shows the node's label as a header, sized by the label's
 * length.
 */
package com.welmedor.main;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.welmedor.task.NomenclatureTableTask;
import com.welmedor.treeview.TreeViewAdapter;

final class NomenclatureLongClickListener implements View.OnLongClickListener {

	final NomenclatureActivity activity;

	private final TextView textView;

	NomenclatureLongClickListener(
			final NomenclatureActivity activity, final TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public final boolean onLongClick(final View v) {
		activity.infoPanel.setVisibility(View.GONE);
		activity.treeView.setVisibility(View.GONE);
		// THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
		// AsyncTasks on the serial executor.
		new NomenclatureTableTask(activity,
				v.getTag().toString()).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		// textSizeSp is computed only once. getTextSize returns pixels, so 24 px at density 1.5
		// gives 16.
		if (activity.textSizeSp == 0) {
			activity.textSizeSp = (float) ((textView.getTextSize() / activity
					.getResources().getDisplayMetrics().density));
		}

		String label = ((TreeViewAdapter) activity.treeView.getAdapter())
				.getLabel(v.getTag());
		// Labels longer than 32 characters use 70 percent of the size, so 16 becomes 11.2.
		// setTextSize(float) takes sp units.
		if (label.length() > 32) {
			textView.setTextSize(activity.textSizeSp * 0.7f);
		} else {
			textView.setTextSize(activity.textSizeSp);
		}

		textView.setText(label);
		textView.setVisibility(View.VISIBLE);
		// Returning true consumes the long press, so no ordinary click follows.
		return true;
	}

}
