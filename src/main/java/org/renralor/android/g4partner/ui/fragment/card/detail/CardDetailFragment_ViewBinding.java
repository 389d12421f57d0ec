/*
 * Connects CardDetailFragment to its layout. The constructor looks up six views and assigns them
 * to the fragment's fields, then attaches debounced click listeners to four views that call the
 * fragment's handlers. unbind reverses this by clearing the fields and removing the listeners; it
 * may run once, and a second call throws.
 */
package org.renralor.android.g4partner.ui.fragment.card.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;

public class CardDetailFragment_ViewBinding<T extends CardDetailFragment> implements Unbinder {
  /**
   * Becomes null after unbind, which is how unbind detects a second call.
   */
  protected T target;

  /**
   * Views that carry listeners are kept so unbind can detach them.
   */
  private View saveView;

  private View coverView;

  private View backView;

  private View barcodeView;

  @UiThread
  public CardDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the view is missing or of another type, and names the field
    // in the error.
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.etCardName = Utils.findRequiredViewAsType(source, R.id.etCardName, "field 'etCardName'", EditText.class);
    target.etCardNumber = Utils.findRequiredViewAsType(source, R.id.etCardNumber, "field 'etCardNumber'", EditText.class);
    target.etCardBarcode = Utils.findRequiredViewAsType(source, R.id.etCardBarcode, "field 'etCardBarcode'", EditText.class);
    target.etCardComment = Utils.findRequiredViewAsType(source, R.id.etCardComment, "field 'etCardComment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'onSaveClick'");
    saveView = view;
    // DebouncingOnClickListener ignores clicks that closely follow an earlier one, so a double tap
    // on save starts one upload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCover, "method 'onCoverPhotoClick'");
    coverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCoverPhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBackPhotoClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCamera, "method 'onBarcodeScanClick'");
    barcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBarcodeScanClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivCover = null;
    target.ivBack = null;
    target.etCardName = null;
    target.etCardNumber = null;
    target.etCardBarcode = null;
    target.etCardComment = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // fragment.
    saveView.setOnClickListener(null);
    saveView = null;
    coverView.setOnClickListener(null);
    coverView = null;
    backView.setOnClickListener(null);
    backView = null;
    barcodeView.setOnClickListener(null);
    barcodeView = null;

    this.target = null;
  }
}
