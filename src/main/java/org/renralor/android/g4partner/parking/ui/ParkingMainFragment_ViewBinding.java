/*
 * Connects ParkingMainFragment to its inflated layout. The constructor assigns the eight view
 * fields and attaches debounced click listeners: the car-picker image calls manageParkingCars and
 * the start button calls startParking. unbind nulls every assigned field, detaches both listeners
 * and clears the target, after which the instance cannot be unbound again.
 */
package org.renralor.android.g4partner.parking.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;

public class ParkingMainFragment_ViewBinding<T extends ParkingMainFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the car-picker image so unbind can detach its click listener.
   */
  private View view2131689751;

  /**
   * Holds the start button for the same reason.
   */
  private View view2131689748;

  @UiThread
  public ParkingMainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etCarNation = Utils.findRequiredViewAsType(source, R.id.etCarNation, "field 'etCarNation'", EditText.class);
    target.etPlate = Utils.findRequiredViewAsType(source, R.id.etPlate, "field 'etPlate'", EditText.class);
    target.etParkingMins = Utils.findRequiredViewAsType(source, R.id.etParkingMins, "field 'etParkingMins'", EditText.class);
    target.cbUntilStop = Utils.findRequiredViewAsType(source, R.id.cbUntilStop, "field 'cbUntilStop'", CheckBox.class);
    // A single lookup serves both the ivParkingCars field and the manageParkingCars click. The
    // view is then cast to ImageView, and the message names both uses if the cast fails.
    view = Utils.findRequiredView(source, R.id.ivParkinCars, "field 'ivParkingCars' and method 'manageParkingCars'");
    target.ivParkingCars = Utils.castView(view, R.id.ivParkinCars, "field 'ivParkingCars'", ImageView.class);
    view2131689751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageParkingCars();
      }
    });
    target.etCustomZone = Utils.findRequiredViewAsType(source, R.id.etCustomZone, "field 'etCustomZone'", EditText.class);
    target.tvZoneId = Utils.findRequiredViewAsType(source, R.id.tvZoneId, "field 'tvZoneId'", TextView.class);
    target.tvZoneInfo = Utils.findRequiredViewAsType(source, R.id.tvZoneInfo, "field 'tvZoneInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnStartParking, "method 'startParking'");
    view2131689748 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startParking();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws instead of touching views that are already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etCarNation = null;
    target.etPlate = null;
    target.etParkingMins = null;
    target.cbUntilStop = null;
    target.ivParkingCars = null;
    target.etCustomZone = null;
    target.tvZoneId = null;
    target.tvZoneInfo = null;

    // Listeners are detached before the references are dropped, so the views no longer call back
    // into the fragment.
    view2131689751.setOnClickListener(null);
    view2131689751 = null;
    view2131689748.setOnClickListener(null);
    view2131689748 = null;

    this.target = null;
  }
}
