/*
 * Binds the activity's pager in two steps. The constructor looks up the pager by id in the given
 * source view and stores it on the target. unbind nulls the field and drops the target, so a
 * second unbind throws.
 */
package org.renralor.android.g4partner.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.ui.misc.ViewPagerFixed;

/**
 * Assigns the activity's pager from the dialog layout; unbind clears it again.
 */
public class ImageViewerActivity_ViewBinding<T extends ImageViewerActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ImageViewerActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fails, naming the quoted field, if the id is absent or the view is not a ViewPagerFixed.
    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPagerFixed.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing target makes the binder single use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vp = null;

    this.target = null;
  }
}
