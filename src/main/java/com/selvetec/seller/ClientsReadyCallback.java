/*
 * Deferred selection step for ZayavkaLoadTask. Once the client adapter reports published results,
 * it selects the client whose code is args[1] in the client spinner and then refreshes the owner's
 * toggle background.
 */
package com.selvetec.seller;

import com.selvetec.other.FilterableItemAdapter;
import com.selvetec.other.ResultsListener;

final class ClientsReadyCallback implements ResultsListener {
    final ZayavkaLoadTask task;
    private final Object[] args;
    private final FilterableItemAdapter adapter;

    ClientsReadyCallback(ZayavkaLoadTask task, FilterableItemAdapter adapter, Object[] args) {
        this.task = task;
        this.adapter = adapter;
        this.args = args;
    }

    @Override
    public void onResultsPublished() {
        task.owner.ttSpinner.setSelection(adapter.findIndexByCode(args[1].toString()));
        // Обновляем значения полей
        seller_zayavka_v2.updateToggleBackground(task.owner);
    }
}
