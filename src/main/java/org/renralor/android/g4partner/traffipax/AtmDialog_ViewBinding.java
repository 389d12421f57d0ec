/*
 * Made with the dialog and the view that holds its layout. It keeps the dialog and the select-all
 * button until unbind. Each lookup throws if its id is missing from the layout, so a layout
 * without one of these four views fails at binding. unbind may run only once.
 */
package org.renralor.android.g4partner.traffipax;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;

/**
 * Assigns the dialog's buttons and list from dialog_select_pois and wires the select-all button;
 * unbind detaches the listener and clears the fields.
 */
public class AtmDialog_ViewBinding<T extends AtmDialog> implements Unbinder {
  protected T target;

  private View allButton;

  @UiThread
  public AtmDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnSave'", AppCompatButton.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", AppCompatButton.class);
    // Looked up without a cast first, because this one view both fills btnAll and gets the click
    // listener; the message names both uses.
    view = Utils.findRequiredView(source, R.id.btnAll, "field 'btnAll' and method 'onAllClicked'");
    target.btnAll = Utils.castView(view, R.id.btnAll, "field 'btnAll'", AppCompatButton.class);
    allButton = view;
    // DebouncingOnClickListener ignores clicks that come right after one it has just handled, so a
    // quick double tap calls onAllClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllClicked();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnSave = null;
    target.btnCancel = null;
    target.btnAll = null;
    target.recyclerView = null;

    // The anonymous listener holds the dialog, so removing it lets the dialog be freed after
    // unbind.
    allButton.setOnClickListener(null);
    allButton = null;

    this.target = null;
  }
}
