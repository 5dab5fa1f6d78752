package com.melvabex.orderalert;

import com.melvabex.orderalert.stubs.server.ApiServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Starts the API stand-in once, points the app at it ("orderalert.api.url") with its state reset
 * to the seed, and routes every https:// URL opened through java.net.URL (the web store's install
 * page) to it. Call start() in @Before.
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
}
