/*
 * Connects ParkingInProgressFragment to its inflated layout. The constructor fills the time
 * TextView and attaches debounced click listeners that call endParking and goToMaps. unbind undoes
 * each step and drops the fragment reference.
 */
package org.renralor.android.g4partner.parking.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;

public class ParkingInProgressFragment_ViewBinding<T extends ParkingInProgressFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the stop button so unbind can detach its listener.
   */
  private View view2131689746;

  /**
   * Holds the directions button for the same reason.
   */
  private View view2131689747;

  /**
   * A required view missing from source fails here, and the message names the field or method that
   * needed it.
   */
  @UiThread
  public ParkingInProgressFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvParkingTime = Utils.findRequiredViewAsType(source, R.id.tvParkingTime, "field 'tvParkingTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnStopParking, "method 'endParking'");
    view2131689746 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endParking();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGoToMyCar, "method 'goToMaps'");
    view2131689747 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToMaps();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so a second unbind lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvParkingTime = null;

    view2131689746.setOnClickListener(null);
    view2131689746 = null;
    view2131689747.setOnClickListener(null);
    view2131689747 = null;

    this.target = null;
  }
}
