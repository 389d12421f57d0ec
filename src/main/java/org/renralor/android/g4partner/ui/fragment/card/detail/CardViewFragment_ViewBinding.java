/*
 * Connects CardViewFragment's annotated fields and click methods to its layout. The constructor
 * finds each view by id, stores it in the fragment's fields and points the cover, back, edit and
 * delete views at the fragment's handlers through debouncing listeners. Those four clickable views
 * are also kept here so that unbind can clear their listeners and the fragment's fields. unbind
 * may be called only once per binding.
 */
package org.renralor.android.g4partner.ui.fragment.card.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;

/**
 * T is the fragment type, so the binding fits CardViewFragment and its subclasses.
 */
public class CardViewFragment_ViewBinding<T extends CardViewFragment> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks a binding already cleared.
   */
  protected T target;

  /**
   * The clickable views are stored only so that unbind can detach their listeners.
   */
  private View coverClickView;

  private View backClickView;

  private View editClickView;

  private View deleteClickView;

  @UiThread
  public CardViewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, naming the field and method in the message, so
    // a layout without this view fails at bind time.
    view = Utils.findRequiredView(source, R.id.ivCover, "field 'ivCover' and method 'onCoverClick'");
    target.ivCover = Utils.castView(view, R.id.ivCover, "field 'ivCover'", ImageView.class);
    coverClickView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive before the next frame, so a
    // double tap does not open the viewer twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCoverClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onBackClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // These three views only receive data and get no click listener.
    target.ivBarcode = Utils.findRequiredViewAsType(source, R.id.ivBarcode, "field 'ivBarcode'", ImageView.class);
    target.tvBarcodeNumber = Utils.findRequiredViewAsType(source, R.id.tvBarcodeNumber, "field 'tvBarcodeNumber'", TextView.class);
    target.tvCardDetails = Utils.findRequiredViewAsType(source, R.id.tvCardDetails, "field 'tvCardDetails'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnEdit, "method 'onEditClick'");
    editClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDelete, "method 'onDeleteClick'");
    deleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivCover = null;
    target.ivBack = null;
    target.ivBarcode = null;
    target.tvBarcodeNumber = null;
    target.tvCardDetails = null;

    // Clearing listeners stops the views from calling into the fragment once they are detached
    // from it.
    coverClickView.setOnClickListener(null);
    coverClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
    editClickView.setOnClickListener(null);
    editClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;

    this.target = null;
  }
}
