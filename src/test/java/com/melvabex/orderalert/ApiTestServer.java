package com.melvabex.orderalert;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melvabex.orderalert.client.ApiClient;
import com.melvabex.orderalert.library.client.ApiInterface;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.stubs.server.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the API stand-in once, points the app at it ("orderalert.api.url") with its state reset
 * to the seed, and routes every https:// URL opened through java.net.URL (the web store's install
 * page) to it. Call start() in @Before. Also the tests' shared sign-in and wait.
 */
public final class ApiTestServer {

    private static final String URL_PROPERTY = "orderalert.api.url";
    private static final String ROUTED_PROPERTY = "orderalert.https.routed";

    private static String sUrl;

    public static synchronized String start() {
        try {
            if (sUrl == null)
                sUrl = "http://127.0.0.1:" + ApiServer.start() + "/";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty(URL_PROPERTY, sUrl);
        ApiServer.reset();
        // URL's factory is JVM-wide and may be set once, while each Robolectric sandbox has its
        // own copy of this class: the handler reads the server's address at each connection.
        if (System.getProperty(ROUTED_PROPERTY) == null) {
            System.setProperty(ROUTED_PROPERTY, "true");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL(System.getProperty(URL_PROPERTY) + url.getFile().substring(1)).openConnection();
                }
            });
        }
        return sUrl;
    }

    /** Signs in as email ("log in as") and keeps that shop as the current store. */
    public static void signIn(String email) throws IOException {
        ApiInterface api = ApiClient.getApiInterface();
        api.auth(email).execute();
        StoreManager.get().addStore(RuntimeEnvironment.getApplication(), new Token(), new Token(),
                api.getShopInfo("lightspeed", null, false).execute().body().data, 1);
    }

    /** Lets OkHttp's threads and the main looper run until done holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier done) {
        try {
            for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(30);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
