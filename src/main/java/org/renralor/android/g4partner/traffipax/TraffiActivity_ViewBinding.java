/*
 * Connects a TraffiActivity to its layout. The constructor looks up each required view in source,
 * assigns it to the matching target field and attaches click listeners to five buttons that call
 * the target's handler methods. The binding keeps the target and the clicked views so that unbind
 * can later null every field, detach the listeners and mark itself cleared. Construction is marked
 * for the UI thread, and unbind may be called only once.
 */
package org.renralor.android.g4partner.traffipax;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.traffipax.adapter.MapWrapperLayout;

public class TraffiActivity_ViewBinding<T extends TraffiActivity> implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null as its already-cleared mark.
   */
  protected T target;

  /**
   * The button views are kept only so unbind can remove their listeners, because the activity has
   * no fields for them.
   */
  private View poiSettingsButton;

  private View atmSettingsButton;

  private View poiSendButton;

  private View settingsButton;

  private View mapsButton;

  @UiThread
  public TraffiActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup fails with an exception that uses the description string to name the field. It
    // fails when the id is absent from source or the view is not of the requested class. A layout
    // that drops one of these ids therefore breaks binding when the constructor runs.
    target.mapWrapperLayout = Utils.findRequiredViewAsType(source, R.id.mapWrapperLayout, "field 'mapWrapperLayout'", MapWrapperLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tvSpeed, "field 'tvSpeed'", TextView.class);
    target.tvClosestTraffiDistance = Utils.findRequiredViewAsType(source, R.id.tvTraffiDistance, "field 'tvClosestTraffiDistance'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.slidingUpPanel = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'slidingUpPanel'", SlidingUpPanelLayout.class);
    target.fabDrive = Utils.findRequiredViewAsType(source, R.id.fabDrive, "field 'fabDrive'", FloatingActionButton.class);
    target.fabMode = Utils.findRequiredViewAsType(source, R.id.fabMode, "field 'fabMode'", FloatingActionButton.class);
    target.fabNightMode = Utils.findRequiredViewAsType(source, R.id.fabNightMode, "field 'fabNightMode'", FloatingActionButton.class);
    target.sOfficial = Utils.findRequiredViewAsType(source, R.id.sOfficial, "field 'sOfficial'", SwitchCompat.class);
    target.sNkh = Utils.findRequiredViewAsType(source, R.id.sNkh, "field 'sNkh'", SwitchCompat.class);
    target.sPois = Utils.findRequiredViewAsType(source, R.id.sPois, "field 'sPois'", SwitchCompat.class);
    target.sPolice = Utils.findRequiredViewAsType(source, R.id.sPolice, "field 'sPolice'", SwitchCompat.class);
    target.sTengelySuly = Utils.findRequiredViewAsType(source, R.id.sTengelySuly, "field 'sTengelySuly'", SwitchCompat.class);
    target.sReport = Utils.findRequiredViewAsType(source, R.id.sReport, "field 'sReport'", SwitchCompat.class);
    target.sFrequent = Utils.findRequiredViewAsType(source, R.id.sFrequent, "field 'sFrequent'", SwitchCompat.class);
    target.sAtms = Utils.findRequiredViewAsType(source, R.id.sAtms, "field 'sAtms'", SwitchCompat.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    // nightLayer is fetched as a plain View with no type check.
    target.nightLayer = Utils.findRequiredView(source, R.id.nightModeLayer, "field 'nightLayer'");
    target.etAdditionalInfoTraffi = Utils.findRequiredViewAsType(source, R.id.etAdditionalInfoTraffi, "field 'etAdditionalInfoTraffi'", AppCompatEditText.class);
    target.sBicikli = Utils.findRequiredViewAsType(source, R.id.sBicikli, "field 'sBicikli'", SwitchCompat.class);
    // One local is reused for every button, and each view is stored in its own field before the
    // local is reassigned.
    View view;
    view = Utils.findRequiredView(source, R.id.btnPoiSettings, "method 'openPoiSettings'");
    poiSettingsButton = view;
    // The debouncing listener drops further clicks that arrive right after one is handled, so a
    // quick double tap calls openPoiSettings once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPoiSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAtmSettings, "method 'openAtmSettings'");
    atmSettingsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAtmSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPoiSend, "method 'sendPoi'");
    poiSendButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendPoi();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSettings, "method 'openSettings'");
    settingsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabMaps, "method 'openMaps'");
    mapsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMaps();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied into a local so it can be checked here and cleared only after the views
    // are released.
    T target = this.target;
    // A second unbind finds target null and throws, instead of touching fields that are already
    // gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every view field drops the activity's references to the view hierarchy once
    // unbinding is done.
    target.mapWrapperLayout = null;
    target.recyclerView = null;
    target.tvSpeed = null;
    target.tvClosestTraffiDistance = null;
    target.toolbar = null;
    target.slidingUpPanel = null;
    target.fabDrive = null;
    target.fabMode = null;
    target.fabNightMode = null;
    target.sOfficial = null;
    target.sNkh = null;
    target.sPois = null;
    target.sPolice = null;
    target.sTengelySuly = null;
    target.sReport = null;
    target.sFrequent = null;
    target.sAtms = null;
    target.drawerLayout = null;
    target.nightLayer = null;
    target.etAdditionalInfoTraffi = null;
    target.sBicikli = null;

    // Removing each listener breaks the link from the view to the anonymous listener, which holds
    // target; the field is then cleared.
    poiSettingsButton.setOnClickListener(null);
    poiSettingsButton = null;
    atmSettingsButton.setOnClickListener(null);
    atmSettingsButton = null;
    poiSendButton.setOnClickListener(null);
    poiSendButton = null;
    settingsButton.setOnClickListener(null);
    settingsButton = null;
    mapsButton.setOnClickListener(null);
    mapsButton = null;

    // Cleared last, so an exception above leaves the binding not yet marked as cleared.
    this.target = null;
  }
}
