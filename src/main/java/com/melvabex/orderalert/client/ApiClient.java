/*
 * Builds the app's API interface from the base client, using the app's Gson, a fixed client
 * version and platform tag, and a service URL that the orderalert.api.url system property can
 * override.
 */
package com.melvabex.orderalert.client;

import com.melvabex.orderalert.OrderAlertApp;
import com.melvabex.orderalert.library.client.AApiClient;
import com.melvabex.orderalert.library.client.ApiInterface;

public class ApiClient extends AApiClient {

    private static final String API_CLIENT_VERSION = "1.5.13";
    private static final String API_CLIENT_PLATFORM = "lightspeed";

    private static String SERVICE_URL = "https://service.example/";

    public static ApiInterface getApiInterface() {
        return getBaseApiInterface(
                getBaseClient(OrderAlertApp.getGson(), System.getProperty("orderalert.api.url", SERVICE_URL), API_CLIENT_VERSION, API_CLIENT_PLATFORM)
        );
    }
}
