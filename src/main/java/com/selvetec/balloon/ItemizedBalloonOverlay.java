package com.selvetec.balloon;

import android.content.Context;
import android.widget.Toast;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import java.util.ArrayList;

/**
 * Marker overlay of the route points on the map screen; a tap on a marker shows its balloon text
 * (title and snippet: time and speed).
 */
public class ItemizedBalloonOverlay extends ItemizedIconOverlay<OverlayItem> {

	public ItemizedBalloonOverlay(final Context context) {
		super(context, new ArrayList<OverlayItem>(), new OnItemGestureListener<OverlayItem>() {
			public boolean onItemSingleTapUp(int index, OverlayItem item) {
				Toast.makeText(context, item.getTitle() + "\n" + item.getSnippet(), Toast.LENGTH_LONG).show();
				return true;
			}

			public boolean onItemLongPress(int index, OverlayItem item) {
				return false;
			}
		});
	}

	/** Removes all markers. */
	public void clear() {
		removeAllItems();
	}
}
