/*
 * Tracks which journal rows are checked. Each checkbox's tag is its row id, which is added to or
 * removed from the activity's items collection. The parent JournalActivity's action button is
 * enabled only while items is non-empty.
 */
package com.welmedor.main;

import android.widget.Button;
import android.widget.CompoundButton;

final class SelectionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final LoadTableTask owner;

    SelectionCheckedListener(LoadTableTask loadTableTask) {
        this.owner = loadTableTask;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Rows are identified by the string form of the checkbox tag.
        String rowId = buttonView.getTag().toString();
        if (isChecked) {
            owner.activity.items.add(rowId);
        } else {
            owner.activity.items.remove(rowId);
        }
        // The button belongs to the parent JournalActivity, so this cast holds only while the
        // owner activity is hosted inside it.
        Button actionButton = (Button) ((JournalActivity) owner.activity.getParent()).findViewById(ViewIds.actionButton);
        if (owner.activity.items.size() > 0) {
            actionButton.setEnabled(true);
        } else {
            actionButton.setEnabled(false);
        }
    }
}
