package com.welmedor.print;

/**
 * Holds the name, address and icon of a device shown in the device list.
 */
final class DeviceItem {
	final DeviceListActivity activity;

	private String name;

	private String address;

	private int iconRes;

	/**
	 * The address never changes; the name and icon are updated when discovery reports the device
	 * again, and the name may be null for unnamed devices.
	 */
	public DeviceItem(final DeviceListActivity activity, final String aName, final String aAddress, final int aIconRes) {
		this.activity = activity;
		name = aName;
		address = aAddress;
		iconRes = aIconRes;
	}

	public final String getName() {
		return name;
	}

	public final void setIconRes(final int aIconRes) {
		iconRes = aIconRes;
	}

	public final void setName(final String aName) {
		name = aName;
	}

	public final String getAddress() {
		return address;
	}

	public final int getIconRes() {
		return iconRes;
	}
}
