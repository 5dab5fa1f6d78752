package com.melvabex.orderalert.library.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.BugQrCodeHelper;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.library.views.ViewDialog;

import io.sentry.Sentry;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Base of the sign-in screen: signs in again with the saved store, exchanges secret tokens for
 * access tokens, shows errors and alerts, and opens the "log in as" dialog.
 */
public abstract class ALoginActivity extends AppCompatActivity {

    /**
     * The device preferences file: the device details saved at connect, cleared on logout.
     */
    public static final String DEVICE_PREFERENCES = "device_preferences";

    private static final String TAG = "OA ALoginActivity";

    protected View mBugQrCodeBox;
    protected Toolbar mToolbar;
    protected boolean mAddingStore = false;
    protected boolean mDisableGoBack = false;

    private boolean mApiClientVersionDialogShown = false;

    protected abstract void getShopInfoAndStartMainActivity(Token secretToken, Token accessToken, boolean isActive);

    protected abstract Intent getMainActivityIntent();

    protected abstract void showFoi();

    protected abstract void showConfirmProgress(boolean show);

    protected abstract void showLoginProgress(boolean show);

    protected abstract void showErrorPage(int errorType);

    protected abstract void toggleGdprContinueButton(boolean enable);

    protected abstract void executeAuthRequest(AlertDialog alertDialog, ProgressBar loginAsProgress,
                                               EditText email, EditText token);

    /**
     * The preference key under which an older version of the app kept its secret token.
     */
    protected abstract String getOldTokenName();

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The admin's "log in as" dialog opens on a long press on the title.
        findViewById(R.id.login_title_box).setOnLongClickListener(view -> {
            showLoginAsDialog();
            return true;
        });
    }

    @Override
    public void onBackPressed() {
        // While the keyboard is open, back does not leave the screen.
        if (!mDisableGoBack) {
            super.onBackPressed();
        }
    }

    /**
     * The consent box drives the GDPR Continue button.
     */
    protected void setGdprViews() {
        CheckBox consent = findViewById(R.id.login_gdpr_consent);
        consent.setOnCheckedChangeListener((view, checked) -> toggleGdprContinueButton(checked));
    }

    /**
     * Signs in with the token of an older app version (moved out of the preferences) or else with
     * the saved store's secret token.
     */
    protected void tryLogin() {
        if (!AOrderAlertApplication.isOnline(this)) {
            showErrorPage(2);
            return;
        }
        Token secretToken = null;
        if (!isTokenDeleted()) {
            SharedPreferences prefs = PreferenceManager.getAppDefaultPreferences(this);
            secretToken = new Token();
            secretToken.secretToken = prefs.getString(getOldTokenName(), null);
            prefs.edit().remove(getOldTokenName()).apply();
        } else {
            Store store = StoreManager.get().getCurrentStore(this);
            if (store != null && store.isActive()) {
                secretToken = store.getSecretToken();
            }
        }
        if (secretToken == null) {
            // Nothing left to sign in with: back to the country choice.
            recreate();
            return;
        }
        showLoginProgress(true);
        requestAccessToken(secretToken);
    }

    protected void requestAccessToken(final Token secretToken) {
        Call<com.melvabex.orderalert.library.model.Response<Token>> call = AOrderAlertApplication.getInstance()
                .getApiInterface().getAccessToken("lightspeed", secretToken.secretToken);
        call.enqueue(new Callback<com.melvabex.orderalert.library.model.Response<Token>>() {
            @Override
            public void onResponse(Call<com.melvabex.orderalert.library.model.Response<Token>> call,
                                   retrofit2.Response<com.melvabex.orderalert.library.model.Response<Token>> response) {
                com.melvabex.orderalert.library.model.Response<Token> body = response.body();
                if (response.isSuccessful() && body != null && body.success) {
                    getShopInfoAndStartMainActivity(secretToken, body.data, true);
                } else {
                    resolveResponseError(response.isSuccessful() ? body : AApiClient.getErrorBody(response),
                            response.toString(), response.code(), "Access-token", true);
                }
                showApiClientVersionErrorDialogIfNeeded();
            }

            @Override
            public void onFailure(Call<com.melvabex.orderalert.library.model.Response<Token>> call, Throwable t) {
                Log.e(TAG, t.toString());
                Sentry.capture(t);
                showErrorPage(3);
                BugQrCodeHelper.showBugQrCode(ALoginActivity.this, mBugQrCodeBox, null);
                showApiClientVersionErrorDialogIfNeeded();
            }
        });
    }

    /**
     * The access token the store is saved with: the one just issued.
     */
    protected Token getRefreshedAccessToken(Token accessToken) {
        return accessToken;
    }

    /**
     * True when no token of an older app version is left in the preferences.
     */
    protected boolean isTokenDeleted() {
        return !PreferenceManager.getAppDefaultPreferences(this).contains(getOldTokenName());
    }

    /**
     * Shows the error page for a failed API answer (server error for 5xx, else a failed
     * connection), reports it, and shows the bug QR code when asked.
     */
    protected void resolveResponseError(@Nullable com.melvabex.orderalert.library.model.Response<?> response,
                                        String responseString, int code, String tag, boolean showBugQrCode) {
        String messages = response != null ? String.valueOf(response.messages) : "no body";
        Log.e(TAG, tag + " " + code + ": " + messages + " " + responseString);
        Sentry.capture("Error in " + tag + " (" + code + "): " + messages + " " + responseString);
        showErrorPage(code >= 500 ? 1 : 3);
        if (showBugQrCode) {
            BugQrCodeHelper.showBugQrCode(this, mBugQrCodeBox, tag + " " + code);
        }
    }

    protected void showAlertMessage(int titleRes, int messageRes, int iconRes) {
        showAlertMessage(getString(titleRes), getString(messageRes), iconRes);
    }

    /**
     * Shows an alert with an OK button and stops the confirm spinner of the request that led here.
     */
    protected void showAlertMessage(String title, String message, int iconRes) {
        showConfirmProgress(false);
        ViewDialog dialog = new ViewDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(iconRes);
        dialog.show();
    }

    /**
     * Opens the main screen and closes this one; after a sign-in the main screen starts a new task.
     */
    protected void startMainActivity(boolean clearTask) {
        Intent intent = getMainActivityIntent();
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    protected void hideKeypad(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void setStatusBarPrimaryColor() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    protected void setStatusBarSecondaryColor() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.login_status_bar_secondary));
    }

    protected void saveDeviceInfo(String appVersion, String osVersion, String deviceName) {
        getSharedPreferences(DEVICE_PREFERENCES, MODE_PRIVATE).edit()
                .putString("app_version", appVersion)
                .putString("os_version", osVersion)
                .putString("device_name", deviceName)
                .apply();
    }

    /**
     * Once the API has said this client version is too old, offers the update (once per screen).
     */
    protected void showApiClientVersionErrorDialogIfNeeded() {
        if (!AApiClient.isApiClientVersionError() || mApiClientVersionDialogShown) {
            return;
        }
        mApiClientVersionDialogShown = true;
        ViewDialog.showApiClientVersionError(this);
    }

    private void showLoginAsDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_login_as, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.login_as)
                .setView(view)
                .setPositiveButton(R.string.login_as, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        // Set after show, so a click runs the request instead of closing the dialog.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                executeAuthRequest(dialog, view.findViewById(R.id.login_as_progress),
                        view.findViewById(R.id.login_as_email), view.findViewById(R.id.login_as_token))));
        dialog.show();
    }

    /**
     * The install-page answer: HTTP status and, for 200, the body.
     */
    public static class Response {
        private int mStatusCode;
        private String mData;

        public void setStatusCode(int statusCode) {
            mStatusCode = statusCode;
        }

        public String getData() {
            return mData;
        }

        public void setData(String data) {
            mData = data;
        }
    }
}
