/*
 * Turns a tap on a menu grid cell into an action. It reads the adapter's labels and switches on
 * the label resource id at the tapped position, which opens dialogs, activities or confirm
 * prompts. Session status 2 blocks route finishing and data exchange and sends the user to the
 * open job instead.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.prefs_agent_ub;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final agent_ub_main activity;

    MenuItemClickListener(agent_ub_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MenuGridAdapter menuAdapter = (MenuGridAdapter) parent.getAdapter();
        final Integer[] labels = menuAdapter.getLabels();

        // Dispatch goes by label id, not by position, so reordering the adapter arrays keeps each
        // action tied to its label. Labels outside the default set, such as trade_setting or
        // work_with_job, act only if the adapter was given them.
        switch (labels[position]) {
            case R.string.trade_manual:
                agent_ub_main.showManualDialog(activity, activity);
                break;
            case R.string.trade_setting:
                AppUtils.openActivity(activity, prefs_agent_ub.class);
                break;
            case R.string.plan:
                Intent intent = new Intent(activity.getApplicationContext(),
                        agent_ub_plan.class);
                activity.startActivity(intent);
                break;
            case R.string.start_route:
                DialogInterface.OnClickListener startRouteListener = new StartRouteDialogListener(
                        this);
                // The question mark is appended to the label text for the prompt, and only the
                // confirm choice gets a listener.
                AppUtils.showConfirmDialog(activity, activity.getString(R.string.start_route)
                        + "?", startRouteListener, null, 0);
                break;
            case R.string.finish_route:
                DialogInterface.OnClickListener finishRouteListener = new FinishRouteDialogListener(
                        this);
                // status 2: a job is in progress
                if (activity.session.getStatus() == 2) {
                    // The route cannot be finished while the session's task is open; the user is
                    // asked about that task instead.
                    JobDialogs.confirmOpenJob(activity, activity.session.getTaskId());
                    break;
                }
                AppUtils.showConfirmDialog(activity, activity.getString(R.string.finish_route)
                        + "?", finishRouteListener, null, 0);
                break;
            case R.string.make_action:
                agent_ub_main.showActionDialog(activity, activity);
                break;
            case R.string.trade_data_exchange:
                // Exchange is blocked in the same way while a job is in progress.
                if (activity.session.getStatus() == 2) {
                    JobDialogs.confirmOpenJob(activity, activity.session.getTaskId());
                    break;
                }
                agent_ub_main.showExchangeDialog(activity, activity);
                break;
            case R.string.work_with_job:
                // At any status other than 2 this label does nothing.
                if (activity.session.getStatus() == 2)
                    JobDialogs.openJobEdit(activity, activity.session.getTaskId());
                break;
            default:
                // Any label id with no case here, for example one added to a custom labels array,
                // shows the under-construction message.
                AppUtils.showMessage(activity, activity.getString(R.string.under_construction),
                        false);
        }
    }

}
