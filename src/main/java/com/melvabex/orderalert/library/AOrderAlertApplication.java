/*
 * Base application class that stores itself in a static field on creation, so the static helpers
 * can reach preferences and resources; subclasses supply the API interface and the app version.
 * onCreate sets toast colors and starts Smartlook recording when the manifest carries an API key.
 * It also saves the Firebase messaging token to default preferences, where getFcmToken and
 * getDeviceInfo read it back. The other static helpers wrap platform checks for connectivity, Play
 * services and manifest metadata, build the shared Gson setup, and attach user details to Sentry.
 */
package com.melvabex.orderalert.library;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvabex.orderalert.library.client.ApiInterface;
import com.melvabex.orderalert.library.model.local.DeviceInfo;
import com.melvabex.orderalert.library.model.utils.adapters.FailSafeDateTypeAdapter;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.utils.gson.JsonString;
import com.melvabex.orderalert.library.utils.gson.JsonStringDeserializer;
import com.smartlook.sdk.smartlook.Smartlook;

import es.dmoral.toasty.Toasty;

import io.sentry.Sentry;
import io.sentry.event.UserBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class AOrderAlertApplication extends Application {

    /**
     * Set only in onCreate, so it stays null until the application has been created; static
     * callers such as getFcmToken depend on that.
     */
    private static AOrderAlertApplication sInstance;

    public static AOrderAlertApplication getInstance(){
        return sInstance;
    }

    public abstract ApiInterface getApiInterface();

    public abstract String getAppVersion();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so everything below and any static helper called later
        // can see the instance.
        sInstance = this;

        setToastyConfig();

        // The key comes from manifest meta-data; when it is missing, recording is skipped.
        String smartlookApiToken = AOrderAlertApplication.getMetadata(this, "com.smartlook.ApiKey");
        if (smartlookApiToken != null)
            Smartlook.setupAndStartRecording(smartlookApiToken);

        // The token arrives asynchronously, so getFcmToken returns null until this listener has
        // run once; a failed lookup writes nothing and leaves any earlier stored token in place.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                if (token == null) return;

                PreferenceManager.getAppDefaultPreferences(AOrderAlertApplication.this)
                        .edit()
                        .putString(getString(R.string.pk_fcm_token), token)
                        .apply();
            }
        });
    }

    protected void setToastyConfig() {
        // Info, error and warning toasts all share one background color.
        Toasty.Config.getInstance()
                .setInfoColor(ContextCompat.getColor(getApplicationContext(), R.color.toasty_background))
                .setErrorColor(ContextCompat.getColor(getApplicationContext(), R.color.toasty_background))
                .setWarningColor(ContextCompat.getColor(getApplicationContext(), R.color.toasty_background))
                .apply();
    }

    public DeviceInfo getDeviceInfo() {
        // Builds a new object on each call, so it picks up the token once that has been stored.
        return new DeviceInfo(getApplicationContext(), getOs(), getDevice(), getFcmToken(), getAppVersion());
    }

    public static void startAppDetailsSettingsIntent(@NonNull Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK allows the launch from a non-activity context such as the application itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Nullable
    public static String getFcmToken() {
        return PreferenceManager.getAppDefaultPreferences(AOrderAlertApplication.getInstance())
                .getString(AOrderAlertApplication.getInstance().getString(R.string.pk_fcm_token), null);
    }

    public static boolean openAppInGooglePlay(Context context) {
        if (checkPlayServices(context)) {
            // Play services availability decides the result: without it nothing is opened and the
            // method returns false.
            final String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(urlIntent);
            return true;
        } else
            return false;
    }

    public static boolean checkPlayServices(@NonNull Context c) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(c);
        return resultCode == ConnectionResult.SUCCESS;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give false.
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static String getDevice() {
        String manufacturer;
        String model;

        try {
            // Both parts are URL-encoded, so spaces become '+'; for example, manufacturer "Big Co"
            // and model "X 1" give "Big+Co X+1".
            manufacturer = URLEncoder.encode(Build.MANUFACTURER, "utf-8");
            model = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            manufacturer = "Unknown";
            model = "";
        }
        return manufacturer + " " + model;
    }

    public static String getOs() {
        return "Android";
    }

    public static String getMetadata(Context context, String name) {
        try {
            // Returns null when the package lookup fails, when there is no meta-data block, or
            // when the name is absent or not a string.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null)
                return ai.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getConnectivity(@NonNull Context context) {
        // This default text stays when there is no active network; otherwise the result is the
        // type and subtype names joined by a space.
        String connectivity = "Not online";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        if (netInfo != null)
            connectivity = netInfo.getTypeName() + " " + netInfo.getSubtypeName();
        return connectivity;
    }

    public static Gson getGson() {
        // Creates a new Gson on each call. JsonString values go through JsonStringDeserializer,
        // dates use a pattern ending in a zone offset, and lenient parsing accepts JSON that
        // strict mode would reject.
        return new GsonBuilder()
                .registerTypeAdapter(JsonString.class, new JsonStringDeserializer())
                .registerTypeAdapterFactory(FailSafeDateTypeAdapter.FACTORY)
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .setLenient()
                .create();
    }

    public static void setSentryUser(@NonNull String userId,
                                     String userEmail,
                                     String username,
                                     @Nullable Map<String, Object> additionalData,
                                     String id,
                                     String platformId) {
        // Sets the Sentry user for later events; the email is also added as the user_name tag,
        // alongside the id and platform_id tags.
        Sentry.getContext().setUser(
                new UserBuilder()
                        .setId(userId)
                        .setEmail(userEmail)
                        .setUsername(username)
                        .setData(additionalData)
                        .build());
        Sentry.getContext().addTag("user_name", userEmail);
        Sentry.getContext().addTag("id", id);
        Sentry.getContext().addTag("platform_id", platformId);
    }
}
