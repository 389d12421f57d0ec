/*
 * Ties a RegistrationAndLoginFragment to its inflated layout. The constructor looks up each view
 * by id, stores it in the fragment's fields, and hooks the login button and the go-to-login text
 * to the fragment's onLoginClick and goToLogin. The two clickable views are also kept in this
 * object, because unbind clears the fragment's fields before it removes their listeners. unbind
 * may run only once after construction, and a second call throws.
 */
package org.renralor.android.g4partner.ui.fragment.registration;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.renralor.android.g4partner.R;

/**
 * Assigns the form's fields from fragment_registration and wires its two click targets; unbind
 * detaches the listeners and clears the fields.
 */
public class RegistrationAndLoginFragment_ViewBinding<T extends RegistrationAndLoginFragment> implements Unbinder {
  /**
   * Set to null at the end of unbind, and the null check in unbind relies on that.
   */
  protected T target;

  /**
   * The same view as target.btnLogin, kept here because that field is already null when unbind
   * removes the listener.
   */
  private View loginButton;

  /**
   * The same view as target.tvGoToLogin, kept for the same reason as loginButton.
   */
  private View goToLoginText;

  @UiThread
  public RegistrationAndLoginFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout has no view with this id or the view is not an
    // EditText. The quoted string names the field in that error.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.etUsername, "field 'etUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.etPassword2 = Utils.findRequiredViewAsType(source, R.id.etPassword2, "field 'etPassword2'", EditText.class);
    // This view is both a field and a click target, so it is found once with findRequiredView and
    // then cast. Both jobs then share one lookup.
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onLoginClick'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    loginButton = view;
    // Butter Knife's debouncing listener drops clicks that arrive before it re-enables itself on
    // the main thread, so a fast double tap runs onLoginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvGoToLogin, "field 'tvGoToLogin' and method 'goToLogin'");
    target.tvGoToLogin = Utils.castView(view, R.id.tvGoToLogin, "field 'tvGoToLogin'", TextView.class);
    goToLoginText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToLogin();
      }
    });
    target.tvRegistration = Utils.findRequiredViewAsType(source, R.id.tvRegistration, "field 'tvRegistration'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etFamilyName = Utils.findRequiredViewAsType(source, R.id.etFamilyName, "field 'etFamilyName'", EditText.class);
    target.etPasswordCurrent = Utils.findRequiredViewAsType(source, R.id.etPasswordCurrent, "field 'etPasswordCurrent'", EditText.class);
    target.cbNewsletter = Utils.findRequiredViewAsType(source, R.id.cbNewletter, "field 'cbNewsletter'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or one after the target was cleared, fails here instead of touching views
    // that are gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etEmail = null;
    target.etUsername = null;
    target.etPassword = null;
    target.etPassword2 = null;
    target.btnLogin = null;
    target.tvGoToLogin = null;
    target.tvRegistration = null;
    target.etName = null;
    target.etFamilyName = null;
    target.etPasswordCurrent = null;
    target.cbNewsletter = null;

    // Uses the kept reference, since target.btnLogin was nulled above.
    loginButton.setOnClickListener(null);
    loginButton = null;
    goToLoginText.setOnClickListener(null);
    goToLoginText = null;

    this.target = null;
  }
}
