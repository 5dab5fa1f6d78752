/*
 * Declares the REST endpoints as Retrofit methods, each returning a Call whose body Gson reads
 * into the Response envelope around a typed payload. POST methods send form-encoded fields and GET
 * methods send query parameters, so every argument travels under the name in its annotation.
 * AApiClient.getBaseApiInterface builds the implementation, and calls are run either with
 * AApiClient.execute on the caller's thread or with enqueue, as the drawer and settings fragments
 * do.
 */
package com.melvabex.orderalert.library.client;

import com.melvabex.orderalert.library.model.BaseOrders;
import com.melvabex.orderalert.library.model.Products;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The Order Alert REST API. Every call also carries the client version and platform headers that
 * AApiClient adds.
 */
public interface ApiInterface {

    /**
     * Sends the shop's credentials together with the device details that DeviceInfo collects, and
     * answers with a Token. Retrofit leaves out a field whose argument is null, so fields a
     * platform does not use can be passed as null.
     */
    @FormUrlEncoded
    @POST("connect")
    Call<Response<Token>> connect(@Field("platform") String platform,
                                  @Field("token") String token,
                                  @Field("shop_url") String shopUrl,
                                  @Field("cluster") String cluster,
                                  @Field("eshop_id") String eshopId,
                                  @Field("api_key") String apiKey,
                                  @Field("api_secret") String apiSecret,
                                  @Field("fcm_token") String fcmToken,
                                  @Field("app_version") String appVersion,
                                  @Field("os") String os,
                                  @Field("os_version") String osVersion,
                                  @Field("unis") String unis,
                                  @Field("device") String device,
                                  @Field("device_name") String deviceName,
                                  @Field("language") String language);

    /**
     * Trades the secret token from connect for the access token that later calls send and that the
     * fragments read from the stored Store.
     */
    @FormUrlEncoded
    @POST("access-token")
    Call<Response<Token>> getAccessToken(@Field("platform") String platform,
                                         @Field("secret_token") String secretToken);

    /**
     * Retrofit sends the boolean as the text true or false.
     */
    @GET("shop-info")
    Call<Response<ShopInfo>> getShopInfo(@Query("platform") String platform,
                                         @Query("access_token") String accessToken,
                                         @Query("adding_store") boolean addingStore);

    /**
     * The two bounds limit the orders by update time; AStreamFragment.setFilter builds them as one
     * whole day, and its loader arguments supply the two flags.
     */
    @GET("orders")
    Call<Response<BaseOrders>> getOrders(@Query("platform") String platform,
                                         @Query("access_token") String accessToken,
                                         @Query("updated_at_min") String updatedAtMin,
                                         @Query("updated_at_max") String updatedAtMax,
                                         @Query("force_download") boolean forceDownload,
                                         @Query("returns_download") boolean returnsDownload);

    /**
     * Asks for the product lines of the single order named by order_id.
     */
    @GET("products")
    Call<Response<Products>> getProducts(@Query("platform") String platform,
                                         @Query("access_token") String accessToken,
                                         @Query("order_id") String orderId);

    /**
     * Sends no access token; any session cookie in the answer is kept by AApiClient's shared
     * cookie jar and sent back on later calls to the same host.
     */
    @FormUrlEncoded
    @POST("auth")
    Call<Response<String>> auth(@Field("login_as") String loginAs);

    /**
     * The drawer fragment logs the device out locally whatever this answers.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<Response<Object>> logout(@Field("platform") String platform,
                                  @Field("access_token") String accessToken,
                                  @Field("fcm_token") String fcmToken);

    /**
     * Each notification switch is sent as a string, and the device is named only by its push
     * token, with no platform or access token.
     */
    @FormUrlEncoded
    @POST("device/notifications")
    Call<Response<Object>> updateDeviceNotifications(@Field("fcm_token") String fcmToken,
                                                     @Field("new_orders") String newOrders,
                                                     @Field("updated_orders") String updatedOrders,
                                                     @Field("paid_orders") String paidOrders,
                                                     @Field("shipped_orders") String shippedOrders,
                                                     @Field("dnd") String dnd);
}
