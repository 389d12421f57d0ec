/*
 * Binds the activity's toolbar, looked up by id in the given source view. unbind nulls the field
 * and drops the target, so a second unbind throws.
 */
package org.renralor.android.g4partner.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;

/**
 * Assigns the activity's toolbar from activity_show_poi; unbind clears it again.
 */
public class ShowPoisActivity_ViewBinding<T extends ShowPoisActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ShowPoisActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fails, naming the quoted field, if the id is absent or the view is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing target makes the binder single use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    this.target = null;
  }
}
