/*
 * Runs the login and add-store screen. The user picks a region, which sets the API host and app
 * key, passes a consent box, and enters a store ID. A background task then checks the install URL
 * and, if the page reports no known error, loads it in an embedded WebView. The WebViewClient
 * watches each navigation for a token query parameter, and the next page start then calls connect,
 * which passes the returned secret token to requestAccessToken. getShopInfoAndStartMainActivity
 * finishes by saving the shop through StoreManager and opening MainActivity. Flags such as
 * mRedirect, mCancelRedirect and mClearHistory carry state from one WebView callback to the next.
 */
package com.melvabex.orderalert.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvabex.orderalert.OrderAlertApp;
import com.melvabex.orderalert.R;
import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.activities.ALoginActivity;
import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.model.local.DeviceInfo;
import com.melvabex.orderalert.library.utils.BugQrCodeHelper;
import com.melvabex.orderalert.library.utils.ErrorHelper;
import com.melvabex.orderalert.library.utils.IconHelper;
import com.melvabex.orderalert.library.utils.StoreManager;

import es.dmoral.toasty.Toasty;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Extends ALoginActivity and uses fields it does not declare itself (mToolbar, mBugQrCodeBox,
 * mAddingStore, mDisableGoBack) along with helpers such as tryLogin, requestAccessToken,
 * showAlertMessage and startMainActivity. It supplies the store-specific steps, views and network
 * calls that those helpers work with.
 */
public class LoginActivity extends ALoginActivity {

    /**
     * Makes the world illustration animate only once per activity instance. It is set right after
     * animateWorldwide runs at the end of onCreate.
     */
    private boolean mWorldwideAnimated = false;
    /**
     * Set on the first region button click, so animateStoreId plays once however often the user
     * switches between EU and US.
     */
    private boolean mStoreIdAnimated = false;
    /**
     * Written by the EU and US button handlers. mSelectedApiUrl and mSelectedAppKey feed
     * buildInstallUrl, so a region must be chosen before loadInstallUrl runs.
     */
    private String mSelectedCluster;
    private String mSelectedApiUrl;
    private String mSelectedAppKey;
    /**
     * The typed store ID. It is saved only when the install URL request actually starts, which
     * needs the device to be online, and is later passed to connect and Sentry.
     */
    private String mEshopId;
    /**
     * Token read from a redirect URL's token parameter, null until then. onPageFinished reads null
     * as a sign that the WebView still has to be shown. executeAuthRequest also overwrites this
     * field.
     */
    private String mToken = null;
    /**
     * Set after a successful install-URL check, so the next finished page clears the WebView's
     * back list. It is reset once used.
     */
    private boolean mClearHistory = false;
    /**
     * Raised in shouldOverrideUrlLoading when a token appears. The next onPageStarted stops that
     * load, lowers the flag and calls connect.
     */
    private boolean mRedirect = false;
    /**
     * Raised when the cancel path is navigated to. onPageFinished then leaves the WebView through
     * onBackPressed.
     */
    private boolean mCancelRedirect = false;
    /**
     * Read from the same redirect URL as mToken and later handed to connect, together with
     * mLanguage.
     */
    private String mCluster;
    private String mLanguage;

    /**
     * Views injected by ButterKnife.bind in onCreate. They are null before that call, so no code
     * may touch them earlier.
     */
    @BindView(R.id.login_main_box)
    LinearLayout mMainBox;
    @BindView(R.id.login_title_box)
    LinearLayout mTitleBox;
    @BindView(R.id.login_progress)
    ProgressBar mLoginProgress;
    @BindView(R.id.login_confirm_progress)
    ProgressBar mConfirmProgress;
    @BindView(R.id.login_error_box)
    RelativeLayout mErrorBox;
    @BindView(R.id.login_error_close)
    TextView mErrorClose;
    @BindView(R.id.login_select_country_box)
    LinearLayout mSelectCountryBox;
    @BindView(R.id.login_fill_in_store_box)
    LinearLayout mFillInStoreBox;
    @BindView(R.id.login_gdpr_box)
    RelativeLayout mGdprBox;
    @BindView(R.id.login_gdpr_continue)
    FrameLayout mGdprContinue;
    @BindView(R.id.login_gdpr_continue_arrow)
    TextView mGdprContinueArrow;
    @BindView(R.id.login_confirm_box)
    FrameLayout mConfirmBox;
    @BindView(R.id.login_confirm_arrow)
    TextView mConfirmArrow;
    @BindView(R.id.login_btn_cluster_eu)
    Button mButtonEu;
    @BindView(R.id.login_btn_cluster_us)
    Button mButtonUs;
    @BindView(R.id.login_fill_in_store)
    EditText mFillInStore;
    @BindView(R.id.login_confirm_shop_id)
    FrameLayout mButtonConfirmShop;
    @BindView(R.id.ls_webview)
    WebView mLsWebView;
    @BindView(R.id.login_add_store_title)
    TextView mLoginAddStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must come after setContentView, because binding looks up the views in the inflated
        // layout.
        ButterKnife.bind(this);

        mBugQrCodeBox = findViewById(R.id.bug_qr_code_box);

        mToolbar = findViewById(R.id.login_toolbar);
        mToolbar.setTitle(R.string.add_store);
        setSupportActionBar(mToolbar);
        // getSupportActionBar can return null, so it is checked before the up arrow is enabled.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        IconHelper.setIcon(mErrorClose, "e939");

        setGdprViews();

        // The consent continue button starts disabled and stays inert until
        // toggleGdprContinueButton(true) is called.
        disableGdprContinueButton();

        // Continue moves from the consent box to the store ID entry. It responds only once it has
        // been enabled.
        mGdprContinue.setOnClickListener((view) -> showFillInStoreBox());

        // Retry hides the error page and the bug QR code, then repeats the login that uses the
        // stored token.
        mErrorBox.findViewById(R.id.error_try_again).setOnClickListener((view) -> {
            // Hide bug qr code
            BugQrCodeHelper.hideBugQrCode(mBugQrCodeBox);

            // Hide Error page and try to do login with existing token
            mErrorBox.setVisibility(View.GONE);
            tryLogin();
        });

        // Closing the error page goes straight to the main screen, passing false.
        mErrorClose.setOnClickListener((view) -> {
            // close error page
            startMainActivity(false);
        });

        Bundle bundle = getIntent().getExtras();
        // The "add_shop" extra set to true opens this screen to add another store. Without extras,
        // mAddingStore keeps whatever value it already had.
        if (bundle != null) {
            mAddingStore = bundle.getBoolean("add_shop");
        }

        // A login is tried in every case except one: the token is deleted and the screen is either
        // adding a store or has no active store. For example, adding=true with an active store
        // takes the else branch and still calls tryLogin when isTokenDeleted is false.
        if (!mAddingStore && StoreManager.get().isStoreActive(this)) {
            tryLogin();
        } else {
            if (!isTokenDeleted()) {
                tryLogin();
            }
        }

        // In add-store mode, the toolbar with its up arrow and the add-store title take the place
        // of the title box.
        if (mAddingStore) {
            mToolbar.setVisibility(View.VISIBLE);
            mTitleBox.setVisibility(View.GONE);
            mLoginAddStore.setVisibility(View.VISIBLE);
        }

        IconHelper.setIcon(mGdprContinueArrow, "e915");
        IconHelper.setIcon(mConfirmArrow, "e915");

        // SRC_IN tints the spinner white while keeping its shape.
        mConfirmProgress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, android.R.color.white),
                PorterDuff.Mode.SRC_IN);

        // Each region button stores the host and key that buildInstallUrl needs, then moves on to
        // the consent box. For example, EU yields the host api.webshopapp.com and US yields
        // api.shoplightspeed.com.
        mButtonEu.setOnClickListener((view) -> {
            mSelectedCluster = "eu1";
            mSelectedApiUrl = "api.webshopapp.com";
            mSelectedAppKey = "YOUR_EU_APP_KEY";
            showGdprBox();
            if (!mStoreIdAnimated) {
                animateStoreId();
                mStoreIdAnimated = true;
            }
        });
        mButtonUs.setOnClickListener((view) -> {
            mSelectedCluster = "us1";
            mSelectedApiUrl = "api.shoplightspeed.com";
            mSelectedAppKey = "YOUR_US_APP_KEY";
            showGdprBox();
            if (!mStoreIdAnimated) {
                animateStoreId();
                mStoreIdAnimated = true;
            }
        });

        //Show Confirm button while editing Store ID textView
        mFillInStore.setOnFocusChangeListener((v, hasFocus) -> {
            // The confirm button is visible only while the store ID field has focus. This is why
            // clearing the focus elsewhere also hides it.
            if (hasFocus) {
                mButtonConfirmShop.setVisibility(View.VISIBLE);
            } else {
                mButtonConfirmShop.setVisibility(View.GONE);
            }
        });

        mButtonConfirmShop.setOnClickListener((view) -> {
            // An empty ID only writes to the log. Any non-empty text, including text made only of
            // spaces, goes on to loadInstallUrl.
            if (mFillInStore.getText().length() == 0) {
                Log.d("LoginActivity", "Empty Store ID");
            } else {
                loadInstallUrl();
            }
        });

        // While the keyboard is open, mDisableGoBack is set and the header views are hidden to
        // free space; they come back when it closes. In add-store mode the toolbar and the
        // add-store title are toggled; otherwise the title box is.
        KeyboardVisibilityEvent.setEventListener(this,
                isOpen -> {
                    if (isOpen) {
                        mDisableGoBack = true;
                        if (mAddingStore) {
                            mLoginAddStore.setVisibility(View.GONE);
                            mToolbar.setVisibility(View.GONE);
                        } else {
                            mTitleBox.setVisibility(View.GONE);
                        }
                    } else {
                        mDisableGoBack = false;
                        if (mAddingStore) {
                            mLoginAddStore.setVisibility(View.VISIBLE);
                            mToolbar.setVisibility(View.VISIBLE);
                        } else {
                            mTitleBox.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );

        // Scripts must run for the install pages to work. Their alert() calls reach onJsAlert
        // below.
        mLsWebView.getSettings().setJavaScriptEnabled(true);
        mLsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The flag is copied before it is cleared, so the connect check below still knows
                // that this page start follows a token redirect.
                boolean tokenPage = mRedirect;
                if (mRedirect) {
                    // Stops the redirect target from loading, since the token has already been
                    // taken from its URL.
                    view.stopLoading();
                    mRedirect = false;
                }
                // The start of the page that carries a captured token calls connect with the
                // captured cluster, language and store ID, then drops the WebView cache.
                if (tokenPage && mToken != null) {
                    connect(mCluster, mLanguage, mEshopId, mToken);
                    view.clearCache(true);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the keypad after every page load, not only the first.
                hideKeypad(LoginActivity.this);

                // After the cancel page loads, the WebView is visible and the store box is gone,
                // so onBackPressed takes its WebView branch. That branch hides the WebView and
                // shows the store ID entry again.
                if (mCancelRedirect) {
                    onBackPressed();
                    mCancelRedirect = false;
                    return;
                }

                // On the first finished page after the install URL, the confirm spinner and store
                // box give way to the WebView. This is skipped once a token exists, so the login
                // progress screen is not replaced.
                if (mLsWebView.getVisibility() == View.GONE && mToken == null) {
                    showConfirmProgress(false);
                    mFillInStoreBox.setVisibility(View.GONE);
                    mLsWebView.setVisibility(View.VISIBLE);
                    setStatusBarSecondaryColor();
                }

                // Clearing after the page has finished means the back list starts from the install
                // page, so back navigation stops there.
                if (mClearHistory) {
                    view.clearHistory();
                    mClearHistory = false;
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("LoginActivity", "Loading url: " + url);

                // Inspects each navigation without blocking it, since the result is the superclass
                // default. For example, a URL with ?token=abc&cluster_id=eu1&language=en sets
                // mToken to abc, mCluster to eu1 and mLanguage to en, and raises mRedirect.
                Uri uri = Uri.parse(url);
                String token = uri.getQueryParameter("token");
                // Empty tokens are ignored. !mRedirect keeps the first token until its redirect
                // has been handled in onPageStarted.
                if (token != null && !token.equals("") && !mRedirect) {
                    mRedirect = true;
                    mToken = token;
                    mCluster = uri.getQueryParameter("cluster_id");
                    mLanguage = uri.getQueryParameter("language");
                }

                // Built from the language alone ("/en/apps/cancel"), as the install URL is. A
                // match only raises mCancelRedirect; onPageFinished then acts on it once the
                // cancel page has loaded.
                String cancelPath = "/" + Locale.getDefault().getLanguage() + "/apps/cancel";
                // The !mCancelRedirect check raises the flag only once until onPageFinished lowers
                // it again.
                if (cancelPath.equals(uri.getPath()) && !mCancelRedirect) {
                    mCancelRedirect = true;
                }

                // A navigation to the admin login path is stopped, which leaves the WebView on its
                // current page.
                if ("/admin/auth/login".equals(uri.getPath())) {
                    view.stopLoading();
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mLsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Page alerts become the app's own dialogs. The exact text "Not shop owner" gets a
                // dedicated message; any other text is reported to Sentry and shown as it is. Null
                // or empty messages are dismissed without a dialog.
                if (message != null && !message.equals("")) {
                    if (message.equals("Not shop owner")) {
                        showAlertMessage(R.string.not_shop_owner_title, R.string.not_shop_owner_message, R.drawable.ic_not_shop_owner);
                    } else {
                        Sentry.capture("Error in Install App: " + message);
                        showAlertMessage(getString(R.string.install_app_error_title), message, R.drawable.ic_not_shop_owner);
                    }

                    // Steps the WebView back to the page before the one that raised the alert.
                    if (mLsWebView.canGoBack()) {
                        mLsWebView.goBack();
                    }
                }
                // Cancelling the result and returning true marks the alert as handled, so the
                // WebView shows no default dialog of its own.
                result.cancel();
                return true;
            }
        });

        if (!mWorldwideAnimated) {
            animateWorldwide();
            mWorldwideAnimated = true;
        }

    }

    /**
     * While the WebView is visible and has history, the back key walks that history. Otherwise the
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mLsWebView.getVisibility() == View.VISIBLE
                && mLsWebView.canGoBack()) {
            mLsWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (mGdprBox.getVisibility() == View.VISIBLE) {
            showSelectCountryBox();
        } else if (mFillInStoreBox.getVisibility() == View.VISIBLE) {
            // Clearing the focus also hides the confirm button through the focus listener.
            mFillInStore.clearFocus();
            showGdprBox();
        } else if (mLsWebView.getVisibility() == View.VISIBLE) {
            mLsWebView.setVisibility(View.GONE);
            setStatusBarPrimaryColor();
            showFillInStoreBox();
        } else {
            super.onBackPressed();
        }
    }

    private void loadInstallUrl() {
        showConfirmProgress(true);
        final String shopId = mFillInStore.getText().toString();
        // Uses the device's language code, such as "en". The cancel path checked in
        // shouldOverrideUrlLoading is built from the same value.
        final String appLanguage = Locale.getDefault().getLanguage();
        final String installUrl = buildInstallUrl(mSelectedApiUrl, appLanguage, mSelectedAppKey, shopId);

        Log.d("LoginActivity", installUrl);

        if (OrderAlertApp.isOnline(this)) {
            // mEshopId is stored only for online attempts, right before the background check
            // starts.
            mEshopId = shopId;
            new LoadInstallUrlTask(installUrl).execute();
        } else {
            showAlertMessage(R.string.error_server_title, R.string.error_no_connection_text, R.drawable.ic_connection_error);
        }
    }

    private String buildInstallUrl(String apiUrl, String language, String key, String eshopId) {
        return "https://" + apiUrl + "/" + language + "/apps/install?api_key=" + key + "&shop_id=" + eshopId;
    }

    /**
     * Sends the OAuth token from the WebView redirect, together with device details, to the
     * backend's connect call. A successful body carries a secret Token that requestAccessToken
     * takes next. Device info is saved locally before the request goes out.
     */
    private void connect(String cluster, String language, String eshopId, String oAuthToken) {
        showLoginProgress(true);

        DeviceInfo deviceInfo = AOrderAlertApplication.getInstance().getDeviceInfo();
        saveDeviceInfo(deviceInfo.getAppVersion(), deviceInfo.getOsVersion(), deviceInfo.getDeviceName());

        // The arguments are positional and must match the order of the connect declaration. Three
        // of the slots are passed as null.
        Call<com.melvabex.orderalert.library.model.Response<Token>> call = ApiClient.getApiInterface().connect(
                "lightspeed",
                oAuthToken,
                null,
                cluster,
                eshopId,
                null,
                null,
                deviceInfo.getFcmToken(),
                deviceInfo.getAppVersion(),
                deviceInfo.getOs(),
                deviceInfo.getOsVersion(),
                deviceInfo.getUnis(),
                deviceInfo.getDevice(),
                deviceInfo.getDeviceName(),
                language);
        // Tags Sentry with this store ID and cluster before the request, and again once it
        // succeeds.
        setInfoToSentry(eshopId, cluster);
        //asynchronous call
        call.enqueue(new Callback<com.melvabex.orderalert.library.model.Response<Token>>() {
            @Override
            public void onResponse(Call<com.melvabex.orderalert.library.model.Response<Token>> call,
                                   retrofit2.Response<com.melvabex.orderalert.library.model.Response<Token>> response) {
                //Response is successful if status code is in between 200-300.
                if (response.isSuccessful()) {
                    //get data
                    com.melvabex.orderalert.library.model.Response<Token> loginResponse = response.body();

                    // A 2xx reply can still fail. A missing body or success=false goes to
                    // resolveResponseError along with the raw response text and status code.
                    if (loginResponse == null || !loginResponse.success) {
                        //Something went wrong
                        resolveResponseError(loginResponse, response.toString(), response.code(), "Connect", true);
                    } else {
                        //request was successful
                        //get access token via request
                        Log.d("LoginActivity", "Messages: " + Arrays.toString(loginResponse.messages.toArray()));
                        Log.d("LoginActivity", "Data: " + loginResponse.data.toString());

                        setInfoToSentry(eshopId, cluster);
                        //get secret token
                        final Token secretToken = loginResponse.data;
                        // Hands the secret token on to the next login step; this method does
                        // nothing more after that.
                        requestAccessToken(secretToken);
                    }
                } else {
                    //Get error response
                    resolveResponseError(AApiClient.getErrorBody(response), response.toString(), response.code(), "Connect", true);
                }

                // Runs after success and after every error branch, and is called from onFailure
                // too.
                showApiClientVersionErrorDialogIfNeeded();
            }

            @Override
            public void onFailure(Call<com.melvabex.orderalert.library.model.Response<Token>> call, Throwable t) {
                // Reached on network or conversion failures, not on HTTP error codes. It reports
                // the throwable, shows an alert and turns the login spinner off.
                Log.e("LoginActivity", t.toString());
                Sentry.capture(t);
                showAlertMessage(R.string.error_server_title, R.string.error_server_text, R.drawable.ic_connection_error);
                showLoginProgress(false);

                showApiClientVersionErrorDialogIfNeeded();
            }
        });
    }

    /**
     * Last login step. The access token fetches shop details, and on success StoreManager stores
     * the secret token, the refreshed access token and the shop before MainActivity starts.
     * mAddingStore is sent along with the request. A failed call shows error page 3 together with
     * the bug QR code.
     */
    @Override
    protected void getShopInfoAndStartMainActivity(final Token secretToken,
                                                   final Token accessToken,
                                                   boolean isActive) {
        //Hide qr code
        BugQrCodeHelper.hideBugQrCode(mBugQrCodeBox);

        //Create the call
        Call<com.melvabex.orderalert.library.model.Response<ShopInfo>> infoCall = ApiClient.getApiInterface().getShopInfo("lightspeed", accessToken.accessToken,
                mAddingStore);

        // Tags Sentry with no store ID or cluster, both before the request and after storing the
        // shop.
        setInfoToSentry(null, null);
        infoCall.enqueue(new Callback<com.melvabex.orderalert.library.model.Response<ShopInfo>>() {
            @Override
            public void onResponse(Call<com.melvabex.orderalert.library.model.Response<ShopInfo>> call,
                                   retrofit2.Response<com.melvabex.orderalert.library.model.Response<ShopInfo>> response) {
                if (response.isSuccessful()) {
                    //get data
                    com.melvabex.orderalert.library.model.Response<ShopInfo> infoResponse = response.body();

                    if (infoResponse == null || !infoResponse.success) {
                        //Something went wrong
                        resolveResponseError(infoResponse, response.toString(), response.code(), "Shop-info", false);
                    } else {
                        //request was successful
                        Log.d("LoginActivity", "Messages: " + Arrays.toString(infoResponse.messages.toArray()));
                        Log.d("LoginActivity", "Data: " + infoResponse.data.toString());

                        ShopInfo shopInfo = infoResponse.data;

                        // The access token is stored only after passing through
                        // getRefreshedAccessToken. The last argument is the fixed value 1.
                        StoreManager.get().addStore(LoginActivity.this, secretToken,
                                getRefreshedAccessToken(accessToken), shopInfo,
                                1);

                        setInfoToSentry(null, null);
                        startMainActivity(true);
                    }
                } else {
                    //Get server error response
                    resolveResponseError(AApiClient.getErrorBody(response), response.toString(), response.code(), "Shop-info", false);
                }

                showApiClientVersionErrorDialogIfNeeded();
            }

            @Override
            public void onFailure(Call<com.melvabex.orderalert.library.model.Response<ShopInfo>> call, Throwable t) {
                Log.e("LoginActivity", t.toString());
                Sentry.capture(t);
                // Only transport failures reach this line. HTTP errors and success=false go to
                // resolveResponseError instead.
                showErrorPage(3);
                BugQrCodeHelper.showBugQrCode(LoginActivity.this, mBugQrCodeBox, null);

                showApiClientVersionErrorDialogIfNeeded();
            }
        });
    }

    @Override
    protected Intent getMainActivityIntent() {
        return new Intent(this, MainActivity.class);
    }

    @Override
    protected void showFoi() {
    }

    private void setInfoToSentry(String eshopId, String cluster) {
        OrderAlertApp.setInfoToSentry(this, eshopId, cluster);
    }

    @Override
    protected void showConfirmProgress(boolean show) {
        if (show) {
            mConfirmBox.setVisibility(View.GONE);
            mConfirmProgress.setVisibility(View.VISIBLE);
        } else {
            mConfirmProgress.setVisibility(View.GONE);
            mConfirmBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showLoginProgress(boolean show) {
        if (show) {
            if (mAddingStore) {
                mToolbar.setVisibility(View.GONE);
            }

            findViewById(R.id.login_root).setBackgroundColor(Color.TRANSPARENT);
            mLsWebView.setVisibility(View.GONE);
            mMainBox.setVisibility(View.GONE);
            mButtonConfirmShop.setVisibility(View.GONE);
            mLoginProgress.setVisibility(View.VISIBLE);
            setStatusBarPrimaryColor();
        } else {
            if (mAddingStore) {
                mToolbar.setVisibility(View.VISIBLE);
            }


            findViewById(R.id.login_root).setBackgroundColor(Color.WHITE);
            mLsWebView.setVisibility(View.VISIBLE);
            mMainBox.setVisibility(View.VISIBLE);
            mButtonConfirmShop.setVisibility(View.VISIBLE);
            mLoginProgress.setVisibility(View.GONE);
            setStatusBarSecondaryColor();
        }
    }

    @Override
    protected void showErrorPage(int errorType) {
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.login_root), "alpha", 0f, 1f);
        animator.setDuration(500);
        animatorSet.play(animator);
        animatorSet.start();

        findViewById(R.id.login_root).setBackgroundColor(Color.WHITE);
        mLoginProgress.setVisibility(View.GONE);
        ErrorHelper.showErrorPage(this, mErrorBox, errorType);
    }

    @Override
    protected void toggleGdprContinueButton(boolean enable) {
        if (enable) {
            enableGdprContinueButton();
        } else {
            disableGdprContinueButton();
        }
    }

    /**
     * Full opacity together with setEnabled(true) marks the continue button as usable.
     */
    private void enableGdprContinueButton() {
        mGdprContinue.setAlpha(1f);
        mGdprContinue.setEnabled(true);
    }

    private void disableGdprContinueButton() {
        // Half opacity shows the disabled state, and setEnabled(false) stops clicks from reaching
        // the listener.
        mGdprContinue.setAlpha(0.5f);
        mGdprContinue.setEnabled(false);
    }

    /**
     * Each of the three step methods shows one box and hides the other two. They also toggle the
     * welcome header, and the add-store title in add-store mode. The consent continue button is
     * visible only with the consent box.
     */
    private void showSelectCountryBox() {
        findViewById(R.id.login_welcome).setVisibility(View.VISIBLE);
        if (mAddingStore) {
            mLoginAddStore.setVisibility(View.VISIBLE);
        }
        mFillInStoreBox.setVisibility(View.GONE);
        mGdprBox.setVisibility(View.GONE);
        mGdprContinue.setVisibility(View.GONE);
        mSelectCountryBox.setVisibility(View.VISIBLE);
    }

    private void showGdprBox() {
        // Only the consent step hides the welcome header.
        findViewById(R.id.login_welcome).setVisibility(View.GONE);
        if (mAddingStore) {
            mLoginAddStore.setVisibility(View.GONE);
        }
        mFillInStoreBox.setVisibility(View.GONE);
        mSelectCountryBox.setVisibility(View.GONE);
        mGdprBox.setVisibility(View.VISIBLE);
        mGdprContinue.setVisibility(View.VISIBLE);
    }

    private void showFillInStoreBox() {
        findViewById(R.id.login_welcome).setVisibility(View.VISIBLE);
        if (mAddingStore) {
            mLoginAddStore.setVisibility(View.VISIBLE);
        }
        mSelectCountryBox.setVisibility(View.GONE);
        mGdprBox.setVisibility(View.GONE);
        mGdprContinue.setVisibility(View.GONE);
        mFillInStoreBox.setVisibility(View.VISIBLE);
        // When the field already has text, it gets focus again and the confirm button is shown
        // directly, so returning from the WebView leaves the ID ready to resubmit.
        if (mFillInStore.getText().length() != 0) {
            mFillInStore.requestFocus();
            mButtonConfirmShop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both pins share one Animation instance, so they move in step.
     */
    private void animateWorldwide() {
        ImageView worldwide = findViewById(R.id.image_worldwide);
        ImageView pinDark = findViewById(R.id.image_worldwide_pin_dark);
        ImageView pinOrange = findViewById(R.id.image_worldwide_pin_orange);

        Animation animZoom = AnimationUtils.loadAnimation(this, R.anim.zoom_fade_in);
        Animation animMove = AnimationUtils.loadAnimation(this, R.anim.bounce_top_fade);

        worldwide.startAnimation(animZoom);
        pinDark.startAnimation(animMove);
        pinOrange.startAnimation(animMove);
    }

    private void animateStoreId() {
        ImageView storeIdStore = findViewById(R.id.image_store_id_store);
        ImageView storeIdId = findViewById(R.id.image_store_id_id);

        Animation animZoom = AnimationUtils.loadAnimation(this, R.anim.zoom_fade_in);

        storeIdStore.startAnimation(animZoom);
        storeIdId.startAnimation(animZoom);
    }

    /**
     * Handles a dialog holding an email and a token, both of which must be non-empty. The auth
     * call receives only the email. On success the dialog closes, the login spinner shows, and, if
     * the device is online, shop info is requested with newly constructed Token objects. Otherwise
     * error page 2 is shown. Any failure shows a warning toast and hides the dialog's spinner.
     */
    @Override
    protected void executeAuthRequest(final AlertDialog alertDialog, final ProgressBar loginAsProgress,
                                      final EditText email, final EditText token) {
        final String loginAs = email.getText().toString();
        // mToken is assigned before the emptiness check, so even an entry that is then refused
        // replaces any token captured earlier.
        mToken = token.getText().toString();
        if (!loginAs.isEmpty() && !mToken.isEmpty()) {
            loginAsProgress.setVisibility(View.VISIBLE);
            Call<com.melvabex.orderalert.library.model.Response<String>> responseCall = ApiClient.getApiInterface().auth(loginAs);

            responseCall.enqueue(new Callback<com.melvabex.orderalert.library.model.Response<String>>() {
                @Override
                public void onResponse(Call<com.melvabex.orderalert.library.model.Response<String>> call,
                                       retrofit2.Response<com.melvabex.orderalert.library.model.Response<String>> response) {
                    if (response.isSuccessful()) {
                        com.melvabex.orderalert.library.model.Response orderAlertResponse = response.body();
                        if (orderAlertResponse != null && orderAlertResponse.success) {
                            loginAsProgress.setVisibility(View.INVISIBLE);
                            alertDialog.dismiss();

                            showLoginProgress(true);

                            // Check for Network connectivity
                            if (OrderAlertApp.isOnline(LoginActivity.this)) {
                                // Request Shop info and start Main Activity
                                getShopInfoAndStartMainActivity(new Token(), new Token(), false);
                            } else {
                                showErrorPage(2);
                            }
                        } else {
                            loginAsProgress.setVisibility(View.INVISIBLE);

                            Toasty.warning(LoginActivity.this, "OA Response - Something went wrong").show();
                        }

                    } else {
                        loginAsProgress.setVisibility(View.INVISIBLE);

                        Toasty.warning(LoginActivity.this, "Response - Something went wrong").show();
                    }
                }

                @Override
                public void onFailure(Call<com.melvabex.orderalert.library.model.Response<String>> call, Throwable t) {
                    loginAsProgress.setVisibility(View.INVISIBLE);

                    Toasty.warning(LoginActivity.this, "Something went wrong").show();
                }
            });
        } else {
            Toasty.warning(LoginActivity.this, "Empty password or token!").show();
        }
    }

    @Override
    protected String getOldTokenName() {
        return "token";
    }

    /**
     * Checks the install URL with a plain GET off the main thread before anything is shown.
     * onPostExecute searches the body for known error texts and loads the URL in the WebView only
     * when it finds none.
     */
    private class LoadInstallUrlTask extends AsyncTask<Void, Void, ALoginActivity.Response> {
        private String installUrl;

        LoadInstallUrlTask(String url) {
            installUrl = url;
        }

        @Override
        protected ALoginActivity.Response doInBackground(Void... voids) {
            // The result starts with no data. It stays that way for a non-200 code and for any
            // exception.
            final ALoginActivity.Response response = new ALoginActivity.Response();

            HttpURLConnection connection = null;
            try {
                URL url = new URL(installUrl);
                connection = (HttpURLConnection) url.openConnection();
                // The 5000 ms limits apply separately to connecting and to reading.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                int responseCode = connection.getResponseCode();
                response.setStatusCode(responseCode);

                // Only a 200 body is read. Lines are joined without separators, which is enough
                // for the substring checks that follow.
                if (responseCode == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        builder.append(inputLine);
                    }
                    reader.close();

                    response.setData(builder.toString());
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnects in finally, so the connection is closed on success and after
                // exceptions alike.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(ALoginActivity.Response response) {
            // Null data covers non-200 codes, timeouts and bad URLs alike. The stored status code
            // is not consulted here.
            if (response.getData() == null) {
                Sentry.capture("Error in install url: " + installUrl);
                showAlertMessage(R.string.error_server_title, R.string.error_server_text,
                        R.drawable.ic_connection_error);
            } else {
                // These are plain substring tests on the page body, and "Shop not found" is
                // checked first if both texts appear.
                if (response.getData().contains("Shop not found")) {
                    showAlertMessage(R.string.shop_not_found_title, R.string.shop_not_found_message,
                            R.drawable.ic_not_shop);
                } else if (response.getData().contains("App not found")) {
                    showAlertMessage(R.string.app_not_found_title, R.string.app_not_found_message,
                            R.drawable.ic_not_shop);
                } else {
                    // Set before loadUrl, so the onPageFinished that this load triggers clears the
                    // back list.
                    mClearHistory = true;
                    mLsWebView.loadUrl(installUrl);
                }
            }

        }
    }
}
