/*
 * Binds MainFragmentAmpego's annotated view fields to views in the inflated layout and later
 * clears them. The constructor finds each id in source and stores the cast view in the target's
 * field; unbind sets those fields back to null and drops the target, so it can run only once.
 */
package org.renralor.android.g4partner.ui.ampego.mainmenu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.ui.misc.ControllableAppBarLayout;
import org.renralor.android.g4partner.ui.misc.SliderLayout;
import org.renralor.android.g4partner.ui.misc.SwitchableCoordinatorLayout;

public class MainFragmentAmpego_ViewBinding<T extends MainFragmentAmpego> implements Unbinder {
  protected T target;

  @UiThread
  public MainFragmentAmpego_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is absent or the view has
    // another type, so a layout mismatch shows up at bind time.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.anim_toolbar, "field 'toolbar'", Toolbar.class);
    target.controllableAppBarLayout = Utils.findRequiredViewAsType(source, R.id.toolbarController, "field 'controllableAppBarLayout'", ControllableAppBarLayout.class);
    target.switchableCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'switchableCoordinatorLayout'", SwitchableCoordinatorLayout.class);
    target.vp = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'vp'", ViewPager.class);
    target.tab = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tab'", TabLayout.class);
    target.sliderLayout = Utils.findRequiredViewAsType(source, R.id.slider, "field 'sliderLayout'", SliderLayout.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.ivSearch, "field 'ivSearch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.controllableAppBarLayout = null;
    target.switchableCoordinatorLayout = null;
    target.vp = null;
    target.tab = null;
    target.sliderLayout = null;
    target.ivSearch = null;

    this.target = null;
  }
}
