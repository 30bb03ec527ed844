/*
 * Dispatches taps on the seller main menu. The tapped position is mapped through the adapter's
 * titleIds to a string resource id, and that id picks the action: starting another activity,
 * showing a confirm or input dialog, or capturing a photo or video. Several actions first check
 * TradeDb.getLastVisit and refuse with a message while a visit is open, meaning it is non-null and
 * isExpired() holds. Route start and finish take two steps: a confirm dialog whose listener holds
 * this object and reaches the activity through its field.
 */
package com.selvetec.seller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetec.forms.survey_list;
import com.selvetec.seller.model.ActiveRoute;
import com.selvetec.seller.model.Reservation;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.home;
import com.selvetec.traker.message_main;
import com.selvetec.traker.photo;
import com.selvetec.traker.prefs_trade;
import com.selvetec.traker.task_main;

import java.text.DecimalFormat;
import java.util.Calendar;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final seller_main activity;

	MenuItemClickListener(seller_main activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int index, long l) {
		MainMenuAdapter adapter = (MainMenuAdapter) parent.getAdapter();
		// While forceRebuild is set, every tap becomes a prompt to end dinner, whatever item was
		// tapped.
		if (activity.forceRebuild) {
			AppUtils.showConfirmDialog(activity, activity.getString(R.string.trade_end_dinner) + "?",
					activity.dialogClickListener, null, R.drawable.obed_on);
			return;
		}
		// Dispatch uses the resource id, not the position, so each entry still maps correctly when
		// the menu order differs.
		switch (adapter.titleIds[index]) {
		case R.string.photo_create:
			// With camera interface setting 0, AppUtils.takePhoto is used and the returned Uri is
			// kept on the activity for the capture result. Any other value opens the in-app photo
			// screen.
			if (prefs_trade.getCameraInterface(activity) == 0) {
				activity.photoUri = (AppUtils.takePhoto(activity));
				break;
			}
			activity.startActivity(new Intent(activity.getApplicationContext(), photo.class));
			break;
		case R.string.create_video:
			// Same split as for photos, but the in-app screen is told to record video through the
			// "is_video" extra.
			if (prefs_trade.getCameraInterface(activity) == 0) {
				activity.photoUri = (AppUtils.takeVideo(activity));
				break;
			}
			Intent intent1 = new Intent(activity.getApplicationContext(), photo.class);
			intent1.putExtra("is_video", true);
			activity.startActivity(intent1);
			break;
		case R.string.trade_manual:
			seller_main.showManualDialog(activity,
					activity);
			break;
		case R.string.trade_data_exchange:
			Reservation localReservation = TradeDb.getLastVisit();
			// Exchange is allowed when there is no last visit or it is not open. An open visit
			// must be ended first.
			if ((localReservation == null) || (!localReservation.isExpired())) {
				seller_main.showDataExchangeDialog(activity,
						activity);
				break;
			}
			AppUtils.showMessage(activity.getApplicationContext(), activity.getString(R.string.trade_work_need_end), true);
			break;
		case R.string.trade_setting:
			AppUtils.openActivity(activity, prefs_trade.class);
			break;
		case R.string.trade_work_with_tt:
			activity.startActivity(new Intent(activity.getApplicationContext(), seller_zayavka_v2.class));
			break;
		case R.string.trade_begin_dinner:
			Reservation localReservation1 = TradeDb.getLastVisit();
			// Same open-visit check as data exchange, followed by a confirmation that reuses the
			// activity's dialogClickListener.
			if ((localReservation1 == null) || (!localReservation1.isExpired())) {
				AppUtils.showConfirmDialog(activity, activity.getString(R.string.trade_begin_dinner) + "?",
						activity.dialogClickListener, null, R.drawable.obed_on);
				break;
			}
			AppUtils.showMessage(activity.getApplicationContext(), activity.getString(R.string.trade_work_need_end), true);
			break;
		case R.string.messages:
			activity.startActivity(new Intent(activity.getApplicationContext(), message_main.class));
			break;
		case R.string.tasks:
			activity.startActivity(new Intent(activity.getApplicationContext(), task_main.class));
			break;
		case R.string.plan:
			Calendar localCalendar = Calendar.getInstance();
			DecimalFormat df = new DecimalFormat("00");
			intent1 = new Intent(activity, seller_plan.class);
			// Builds "yyyy-MM-dd" from today's date. Calendar.MONTH is zero-based, so month index
			// 2 becomes "03", and the "00" pattern pads a day such as 7 to "07".
			intent1.putExtra("curDate", Integer.toString(localCalendar
					.get(Calendar.YEAR)) + "-"
					+ df.format(localCalendar.get(Calendar.MONTH) + 1) + "-"
					+ df.format(localCalendar.get(Calendar.DAY_OF_MONTH)));
			activity.startActivity(intent1);
			break;
		case R.string.cost_accounting:
			ActiveRoute localActiveRoute = TradeDb.getActiveRoute();
			// With no active route the item does nothing and shows no message.
			if (localActiveRoute == null) {
				break;
			}
			View localView = LayoutInflater.from(activity).inflate(R.layout.cost_dialog_04, null);
			// For this server index only, the payment label is replaced by the sum string followed
			// by the currency string.
			if (home.serverIndex == 36) {
				TextView localTextView = (TextView) localView.findViewById(R.id.textViewPay);
				localTextView.setText(activity.getString(R.string.sum) + ", "
						+ activity.getString(R.string.tenge));
			}
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);
			localBuilder.setTitle(activity.getString(R.string.cost_accounting));
			localBuilder.setView(localView);
			// The listener gets the inflated view, so it can read the entered values when OK is
			// pressed, together with the active route.
			localBuilder.setPositiveButton(android.R.string.ok, new PaymentDialogListener(localView, activity,
					localActiveRoute));
			localBuilder.show();
			break;
		case R.string.start_route:
			int travelMethod = prefs_trade.getTravelMethod(activity);
			DialogInterface.OnClickListener localOnClickListener;
			// With travel method 0, the confirmation goes on to ask for a travel method. Any other
			// value is passed straight to the work region dialog.
			if (travelMethod == 0) {
				localOnClickListener = new StartRouteConfirmListener(this);
				AppUtils.showConfirmDialog(activity, activity.getString(R.string.start_route) + "?",
						localOnClickListener, null, 0);
				break;
			}
			localOnClickListener = new StartRouteCodeConfirmListener(this, travelMethod);
			AppUtils.showConfirmDialog(activity, activity.getString(R.string.start_route) + "?",
					localOnClickListener, null, 0);
			break;
		case R.string.finish_route:
			Reservation destination = TradeDb.getLastVisit();
			// Finishing is refused while the last visit is open. With no visit at all, the confirm
			// dialog is shown.
			if ((destination != null) && (destination.isExpired())) {
				AppUtils.showMessage(activity.getApplicationContext(),
						activity.getString(R.string.trade_work_need_end), true);
				break;
			}
			localOnClickListener = new FinishRouteConfirmListener(this);
			AppUtils.showConfirmDialog(activity, activity.getString(R.string.finish_route) + "?",
					localOnClickListener, null, 0);
			break;
		case R.string.new_tt:
			activity.startActivity(new Intent(activity.getApplicationContext(), seller_new_tt.class));
			break;
		case R.string.survey:
			activity.startActivity(new Intent(activity.getApplicationContext(), survey_list.class));
			break;
		case R.string.new_product:
			activity.startActivity(new Intent(activity.getApplicationContext(), seller_edit_goods.class));
			break;
		default:
			// Ids with no case of their own show the raw position in a toast.
			Toast.makeText(activity, "" + index, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
