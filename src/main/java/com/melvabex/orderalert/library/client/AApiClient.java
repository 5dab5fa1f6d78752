package com.melvabex.orderalert.library.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.sentry.Sentry;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client: every request carries the client version and platform, and an
 * answer that says this version is too old is remembered for the update dialog.
 */
public abstract class AApiClient {

    public static final String HEADER_CLIENT_VERSION = "X-Client-Version";
    public static final String HEADER_CLIENT_PLATFORM = "X-Client-Platform";
    public static final String HEADER_CLIENT_OUTDATED = "X-Client-Outdated";

    private static final String TAG = "OA AApiClient";

    private static volatile boolean sApiClientVersionError = false;

    /**
     * Session cookies (the "log in as" session) outlive the per-call clients.
     */
    private static final CookieJar sCookieJar = new CookieJar() {
        private final Map<String, List<Cookie>> mCookies = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            mCookies.put(url.host(), new ArrayList<>(cookies));
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = mCookies.get(url.host());
            return cookies != null ? cookies : new ArrayList<>();
        }
    };

    protected static Retrofit getBaseClient(Gson gson, String url, String version, String platform) {
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(sCookieJar)
                .addInterceptor(chain -> {
                    okhttp3.Response response = chain.proceed(chain.request().newBuilder()
                            .header(HEADER_CLIENT_VERSION, version)
                            .header(HEADER_CLIENT_PLATFORM, platform)
                            .build());
                    if ("true".equals(response.header(HEADER_CLIENT_OUTDATED))) {
                        Log.w(TAG, "API client version " + version + " is outdated");
                        sApiClientVersionError = true;
                    }
                    return response;
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                // Callbacks on the main thread, as Retrofit does on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    protected static ApiInterface getBaseApiInterface(Retrofit retrofit) {
        return retrofit.create(ApiInterface.class);
    }

    /**
     * True once the server has said that this client version is too old.
     */
    public static boolean isApiClientVersionError() {
        return sApiClientVersionError;
    }

    /**
     * Runs the call on this thread: the answer, else the error envelope, else an unsuccessful
     * response.
     */
    public static <T> Response<T> execute(Call<Response<T>> call) {
        try {
            retrofit2.Response<Response<T>> response = call.execute();
            if (response.body() != null)
                return response.body();
            Response<T> error = getErrorBody(response);
            if (error != null)
                return error;
            Log.e(TAG, "Unreadable answer: " + response);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, e.toString());
            Sentry.capture(e);
        }
        return new Response<>();
    }

    /**
     * Reads the API's error envelope from a failed response; null when there is none to read.
     */
    public static <T> Response<T> getErrorBody(retrofit2.Response<?> response) {
        ResponseBody errorBody = response.errorBody();
        if (errorBody == null)
            return null;
        try {
            Response<T> error = AOrderAlertApplication.getGson().fromJson(errorBody.string(), Response.class);
            return error;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Unreadable error body: " + e);
            return null;
        }
    }
}
