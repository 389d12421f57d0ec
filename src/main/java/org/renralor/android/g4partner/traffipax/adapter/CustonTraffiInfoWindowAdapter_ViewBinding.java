/*
 * Connects the adapter's five @BindView fields to views in an inflated report window and clears
 * them again. The constructor looks up each view by id and casts it, failing if one is missing or
 * of another type. unbind nulls those fields.
 */
package org.renralor.android.g4partner.traffipax.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;

public class CustonTraffiInfoWindowAdapter_ViewBinding<T extends CustonTraffiInfoWindowAdapter> implements Unbinder {
  protected T target;

  @UiThread
  public CustonTraffiInfoWindowAdapter_ViewBinding(T target, View source) {
    this.target = target;

    //source is the viewgroup

    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnCustomInfoWindowOk, "field 'btnOk'", AppCompatButton.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCustomInfoWindowCancel, "field 'btnCancel'", AppCompatButton.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvCustomInfoWindowTitle, "field 'tvTitle'", TextView.class);
    target.tvSnippet = Utils.findRequiredViewAsType(source, R.id.tvCustomInfoWindowSnippet, "field 'tvSnippet'", TextView.class);
    target.tvAdditionalInfo = Utils.findRequiredViewAsType(source, R.id.tvCustomInfoWindowAdditionalInfo, "field 'tvAdditionalInfo'", TextView.class);

  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnOk = null;
    target.btnCancel = null;
    target.tvTitle = null;
    target.tvSnippet = null;
    target.tvAdditionalInfo = null;

    this.target = null;
  }
}
