/*
 * Focus-change listener for nomenclature table rows that keeps the owning task and reacts to
 * nothing.
 */
package com.welmedor.task;

import android.view.View;

final class EmptyFocusListener implements View.OnFocusChangeListener {
   final NomenclatureTableTask task;

   EmptyFocusListener(NomenclatureTableTask task) {
      this.task = task;
   }

   public final void onFocusChange(View view, boolean hasFocus) {
   }
}
