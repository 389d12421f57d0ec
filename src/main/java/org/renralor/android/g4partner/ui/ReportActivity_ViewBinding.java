/*
 * Binds the report screen's button, address field and toolbar, all looked up in the given source
 * view, onto the target activity's fields. unbind nulls the same three fields and drops the
 * target. Because the target is dropped, a second unbind throws instead of passing silently.
 */
package org.renralor.android.g4partner.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;

/**
 * Assigns the activity's annotated view fields from activity_report; unbind clears them again.
 */
public class ReportActivity_ViewBinding<T extends ReportActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ReportActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails, naming the quoted field, if the id is absent or the view has another
    // type.
    target.btnSendReport = Utils.findRequiredViewAsType(source, R.id.btnSendReport, "field 'btnSendReport'", AppCompatButton.class);
    // The field name and the id differ: tvPlacesAutocomplete is bound to actvAddress.
    target.tvPlacesAutocomplete = Utils.findRequiredViewAsType(source, R.id.actvAddress, "field 'tvPlacesAutocomplete'", AppCompatAutoCompleteTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing target makes the binder single use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnSendReport = null;
    target.tvPlacesAutocomplete = null;
    target.toolbar = null;

    this.target = null;
  }
}
