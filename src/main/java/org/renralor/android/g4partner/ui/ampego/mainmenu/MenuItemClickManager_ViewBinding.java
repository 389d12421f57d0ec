/*
 * Connects each menu item view under source to the matching package-private handler on a
 * MenuItemClickManager, and later detaches them. The constructor looks up eleven required views by
 * id, keeps each in its own field and installs a debouncing click listener that forwards the click
 * to the target. unbind reverses this by clearing every listener, every view field and then the
 * target. After that, the views no longer hold the manager or its activity. Each instance binds
 * once and may be unbound at most once.
 */
package org.renralor.android.g4partner.ui.ampego.mainmenu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;

public class MenuItemClickManager_ViewBinding<T extends MenuItemClickManager> implements Unbinder {
  /**
   * Held until unbind; a null value marks a cleared binding, which unbind uses to reject a second
   * call.
   */
  protected T target;

  /**
   * Each view field like this one exists only so unbind can later remove the listener installed on
   * that view.
   */
  private View view2131689729;

  private View view2131689722;

  private View view2131689724;

  private View view2131689727;

  private View view2131689728;

  private View view2131689720;

  private View view2131689721;

  private View view2131689726;

  private View view2131689723;

  private View view2131689725;

  private View view2131689719;

  @UiThread
  public MenuItemClickManager_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id; the description string only
    // names the handler in that error message.
    view = Utils.findRequiredView(source, R.id.itemMenuMyCards, "method 'onMyCardsClick'");
    view2131689729 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has finished
    // dispatching, so a quick double tap calls onMyCardsClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyCardsClick();
      }
    });
    // Every remaining item repeats the same lookup, store and listener steps with its own id and
    // handler.
    view = Utils.findRequiredView(source, R.id.itemMenuBankAtm, "method 'onBankAtmClick'");
    view2131689722 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBankAtmClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemMenuBike, "method 'onBikeClick'");
    view2131689724 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBikeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemMenuInfos, "method 'onInfosClick'");
    view2131689727 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfosClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemMenuMyAmpego, "method 'onMyAmpegoClick'");
    view2131689728 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyAmpegoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemMenuNewStores, "method 'onNewStoresClick'");
    view2131689720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewStoresClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemMenuOffers, "method 'onOffersClick'");
    view2131689721 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOffersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemMenuParking, "method 'onParkingClick'");
    view2131689726 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onParkingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemMenuRoadInfo, "method 'onRoadInfoClick'");
    view2131689723 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRoadInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemMenuSights, "method 'onSightsClick'");
    view2131689725 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSightsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemMenuStores, "method 'onStoresClick'");
    view2131689719 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStoresClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast here instead of calling methods on view fields that were already
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Removing the listener breaks the link from the view to the target; nulling the field then
    // drops this binding's hold on the view.
    view2131689729.setOnClickListener(null);
    view2131689729 = null;
    view2131689722.setOnClickListener(null);
    view2131689722 = null;
    view2131689724.setOnClickListener(null);
    view2131689724 = null;
    view2131689727.setOnClickListener(null);
    view2131689727 = null;
    view2131689728.setOnClickListener(null);
    view2131689728 = null;
    view2131689720.setOnClickListener(null);
    view2131689720 = null;
    view2131689721.setOnClickListener(null);
    view2131689721 = null;
    view2131689726.setOnClickListener(null);
    view2131689726 = null;
    view2131689723.setOnClickListener(null);
    view2131689723 = null;
    view2131689725.setOnClickListener(null);
    view2131689725 = null;
    view2131689719.setOnClickListener(null);
    view2131689719 = null;

    // Cleared last, so the guard above treats the binding as finished only after every view is
    // released.
    this.target = null;
  }
}
