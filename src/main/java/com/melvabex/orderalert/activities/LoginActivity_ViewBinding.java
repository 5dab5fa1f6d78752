/*
 * ButterKnife view binding for the login screen: the constructor looks up each view by id under a
 * root view and stores it in the matching LoginActivity field, and unbind clears those fields
 * again. The activity's fields are only usable between construction and unbind, and the binding
 * may be unbound once.
 */
package com.melvabex.orderalert.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvabex.orderalert.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set or
    // the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.mMainBox = Utils.findRequiredViewAsType(source, R.id.login_main_box, "field 'mMainBox'", LinearLayout.class);
    target.mTitleBox = Utils.findRequiredViewAsType(source, R.id.login_title_box, "field 'mTitleBox'", LinearLayout.class);
    target.mSelectCountryBox = Utils.findRequiredViewAsType(source, R.id.login_select_country_box, "field 'mSelectCountryBox'", LinearLayout.class);
    target.mGdprBox = Utils.findRequiredViewAsType(source, R.id.login_gdpr_box, "field 'mGdprBox'", RelativeLayout.class);
    target.mFillInStoreBox = Utils.findRequiredViewAsType(source, R.id.login_fill_in_store_box, "field 'mFillInStoreBox'", LinearLayout.class);
    target.mErrorBox = Utils.findRequiredViewAsType(source, R.id.login_error_box, "field 'mErrorBox'", RelativeLayout.class);
    target.mErrorClose = Utils.findRequiredViewAsType(source, R.id.login_error_close, "field 'mErrorClose'", TextView.class);
    target.mLsWebView = Utils.findRequiredViewAsType(source, R.id.ls_webview, "field 'mLsWebView'", WebView.class);
    target.mButtonEu = Utils.findRequiredViewAsType(source, R.id.login_btn_cluster_eu, "field 'mButtonEu'", Button.class);
    target.mButtonUs = Utils.findRequiredViewAsType(source, R.id.login_btn_cluster_us, "field 'mButtonUs'", Button.class);
    target.mFillInStore = Utils.findRequiredViewAsType(source, R.id.login_fill_in_store, "field 'mFillInStore'", EditText.class);
    target.mButtonConfirmShop = Utils.findRequiredViewAsType(source, R.id.login_confirm_shop_id, "field 'mButtonConfirmShop'", FrameLayout.class);
    target.mConfirmBox = Utils.findRequiredViewAsType(source, R.id.login_confirm_box, "field 'mConfirmBox'", FrameLayout.class);
    target.mConfirmArrow = Utils.findRequiredViewAsType(source, R.id.login_confirm_arrow, "field 'mConfirmArrow'", TextView.class);
    target.mConfirmProgress = Utils.findRequiredViewAsType(source, R.id.login_confirm_progress, "field 'mConfirmProgress'", ProgressBar.class);
    target.mLoginProgress = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'mLoginProgress'", ProgressBar.class);
    target.mLoginAddStore = Utils.findRequiredViewAsType(source, R.id.login_add_store_title, "field 'mLoginAddStore'", TextView.class);
    target.mGdprContinue = Utils.findRequiredViewAsType(source, R.id.login_gdpr_continue, "field 'mGdprContinue'", FrameLayout.class);
    target.mGdprContinueArrow = Utils.findRequiredViewAsType(source, R.id.login_gdpr_continue_arrow, "field 'mGdprContinueArrow'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing, so callers must unbind
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first means the binding no longer keeps the activity reachable.
    this.target = null;

    // Every field assigned in the constructor is nulled here, so a field added there needs a
    // matching line here or the activity keeps holding that view.
    target.mMainBox = null;
    target.mTitleBox = null;
    target.mSelectCountryBox = null;
    target.mGdprBox = null;
    target.mFillInStoreBox = null;
    target.mErrorBox = null;
    target.mErrorClose = null;
    target.mLsWebView = null;
    target.mButtonEu = null;
    target.mButtonUs = null;
    target.mFillInStore = null;
    target.mButtonConfirmShop = null;
    target.mConfirmBox = null;
    target.mConfirmArrow = null;
    target.mConfirmProgress = null;
    target.mLoginProgress = null;
    target.mLoginAddStore = null;
    target.mGdprContinue = null;
    target.mGdprContinueArrow = null;
  }
}
