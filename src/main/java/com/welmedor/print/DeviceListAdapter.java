package com.welmedor.print;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmedor.main.LayoutRes;
import com.welmedor.main.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This Adapter populates the ListView on the device discovery screen. Each cell shows
 * an icon that depicts the bond state of the device, the name of the device and its address.
 */
public final class DeviceListAdapter extends BaseAdapter {

	/**
	 * Used only as the context for inflating rows and as the owner stored in each item.
	 */
	final DeviceListActivity activity;

	private List devices;

	public DeviceListAdapter(final DeviceListActivity activity) {
		super();
		this.activity = activity;
		devices = new ArrayList();
	}

	/**
	 * Attempts to locate a device by its address, returns null if not found.
	 * 
	 * @param deviceAddress the address to compare
	 * 
	 * @return a DeviceItem object, or null if not found
	 */
	public final DeviceItem findDevice(final String deviceAddress) {
		// Linear scan where the first match wins; deviceAddress must not be null, or equals
		// throws.
		DeviceItem item;
		final Iterator i = devices.iterator();
		while (i.hasNext()) {
			item = (DeviceItem)i.next();
			if (deviceAddress.equals(item.getAddress())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Appends without a duplicate check; callers that need one row per address look it up with
	 * findDevice first.
	 */
	public final void addDevice(final String deviceName, final String deviceAddress, final int iconRes) {
		devices.add(new DeviceItem(activity, deviceName, deviceAddress, iconRes));
	}

	/**
	 * Indicates how many device items are currently in the list.
	 * 
	 * @return an int representing the size of the device list
	 */
	@Override
	public final int getCount() {
		return devices.size();
	}

	/**
	 * Returns a device item from the list at the specified position.
	 * 
	 * @param position offset of the item
	 * 
	 * @return the device item at the position
	 */
	@Override
	public final Object getItem(final int position) {
		return devices.get(position);
	}

	/**
	 * Returns the item ID for the specified position.
	 * 
	 * @param position offset of the item
	 * 
	 * @return the position itself
	 */
	@Override
	public final long getItemId(final int position) {
		// Items are only ever appended, so a position keeps naming the same device.
		return position;
	}

	/**
	 * Returns the view showing the device at the specified position.
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;

		// All three fields are set on every call, so a recycled row never shows the previous
		// device's data.
		if (convertView == null) {
			// gets an inflater from the context
			final LayoutInflater inflater = LayoutInflater.from(activity);
			// Inflated with a null parent, so layout params declared on the row's root are not
			// applied.
			view = inflater.inflate(LayoutRes.deviceItemLayout, null);
		} else {
			view = convertView;
		}

		// get the current Device to display
		final DeviceItem dv = (DeviceItem)getItem(position);

		// the icon stored for the device
		final ImageView icon = (ImageView)view.findViewById(ViewIds.deviceIcon);
		icon.setImageResource(dv.getIconRes());

		// still need to assign the name and address
		final TextView name = (TextView)view.findViewById(ViewIds.deviceNameText);
		name.setText(dv.getName());

		final TextView address = (TextView)view.findViewById(ViewIds.deviceAddressText);
		address.setText(dv.getAddress());

		// return the view to be displayed
		return view;
	}
}
