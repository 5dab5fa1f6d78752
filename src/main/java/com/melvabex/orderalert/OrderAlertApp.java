/*
 * Application subclass that starts Sentry error reporting at launch when getMetadata finds a DSN
 * under the manifest key, and pins the UI language to Dutch or English before the base context is
 * attached. It hands the base class this app's ApiClient interface and the build's version name.
 * The static setInfoToSentry gathers device, push, locale and connectivity details, plus the
 * current store's shop data when a store exists, and passes them with a device-based id to
 * setSentryUser.
 */
package com.melvabex.orderalert;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.client.ApiInterface;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.LanguageHelper;
import com.melvabex.orderalert.library.utils.StoreManager;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OrderAlertApp extends AOrderAlertApplication {

	public static final String PLATFORM = "lightspeed";

	private static final String TAG = "OA App - Lightspeed";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, getString(R.string.app_name));

		// Sentry is only set up when this metadata lookup returns a value; without it nothing
		// below is initialised and no app tag is added.
		final String sentryDsn = getMetadata(this, "com.getsentry.raven.android.DSN");
		if (sentryDsn != null) {
			Sentry.init(sentryDsn, new AndroidSentryClientFactory(this.getApplicationContext()));
			Sentry.getContext().addTag("app", getString(R.string.app_name));
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Runs before onCreate, so the chosen locale covers resources loaded afterwards; any
		// language other than "nl" falls back to "en", e.g. a German device shows English.
		final String language = Locale.getDefault().getLanguage();
		if (language.equals("nl"))
			super.attachBaseContext(LanguageHelper.onAttach(base, "nl"));
		else
			super.attachBaseContext(LanguageHelper.onAttach(base, "en"));
	}

	@Override
	public ApiInterface getApiInterface() {
		return ApiClient.getApiInterface();
	}

    public static void setInfoToSentry(Context context, String eshopId, String selectedCluster) {
        //Generate unique user id
        final String deviceId = "android:" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // These stay null when no current store exists, and setSentryUser then receives nulls for
        // all four.
        String email = null;
        String eshopName = null;
        String shopInfoId = null;
        String platformId = null;

        Map<String,Object> map = new HashMap<>();
        map.put("selectedCluster", selectedCluster);
        map.put("lsEshopId", eshopId);
        map.put("fcmToken", getFcmToken());
        map.put("language", Locale.getDefault());
        map.put("connectivity", getConnectivity(context));

        // With no current store the map keeps only the five base entries added above.
        Store store = StoreManager.get().getCurrentStore(context);
        if (store != null) {
            ShopInfo shopInfo = store.getShopInfo();
            email = shopInfo.email;
            eshopName = shopInfo.eshopName;
            map.put("Eshop ID", shopInfo.id);
            map.put("Platform ID", shopInfo.platformId);
            shopInfoId = String.valueOf(shopInfo.id);
            platformId = String.valueOf(shopInfo.platformId);
        }

        setSentryUser(deviceId, email, eshopName, map, shopInfoId, platformId);

        Log.d(TAG, "Sentry info saved");
    }

    @Override
    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
