package org.renralor.android.g4partner.ui.fragment.card.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alexvasilkov.gestures.commons.FinderView;
import com.alexvasilkov.gestures.views.GestureImageView;

import org.renralor.android.g4partner.R;

/**
 * Connects CropFragment's gesture view and finder fields to the layout and routes crop button
 * clicks to crop() through a debouncing listener. The button view is kept so unbind can remove its
 * listener before clearing the fields; a second unbind throws.
 */
public class CropFragment_ViewBinding<T extends CropFragment> implements Unbinder {
  protected T target;

  private View cropClickView;

  @UiThread
  public CropFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Both views are required, so a layout without either one fails when it is bound.
    target.gestureImageView = Utils.findRequiredViewAsType(source, R.id.gestureImageView, "field 'gestureImageView'", GestureImageView.class);
    target.finder = Utils.findRequiredViewAsType(source, R.id.cropping_finder, "field 'finder'", FinderView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnCrop, "method 'crop'");
    cropClickView = view;
    // Debouncing keeps a fast double tap from running crop(), and so dismiss(), twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.crop();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gestureImageView = null;
    target.finder = null;

    // Detaching the listener stops a late click from reaching a fragment whose views are already
    // gone.
    cropClickView.setOnClickListener(null);
    cropClickView = null;

    this.target = null;
  }
}
