/*
 * Assembles Retrofit REST services that share one lazily created OkHttp client with an accept-all
 * cookie store. getService builds a fresh RestAdapter on every call. The adapter uses a Gson
 * converter that maps snake_case JSON fields and dates in yyyy-MM-dd'T'HH:mm:ss form, along with
 * the caller's error handler and a shared interceptor. The interceptor runs on every request: it
 * adds a fixed Host header and, when an access token is present, sends it as an access_token
 * cookie.
 */
package com.sohu.kuaizhan.community.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class NetworkUtils {

    /**
     * Created on the first getClient call and reused by every adapter, so cookies persist across
     * all services.
     */
    private static Client client;

    public static Client getClient() {
        if (client == null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            CookieManager cookieManager = new CookieManager();
            // Also installs the manager as the JVM-wide default handler, so plain URLConnection
            // traffic shares the same cookie store.
            CookieHandler.setDefault(cookieManager);
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            okHttpClient.setCookieHandler(cookieManager);
            client = new OkClient(okHttpClient);
        }
        return client;
    }

    public static RestAdapter.Builder getRestAdapterBuilder() {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint("https://club.site.example/apiv1");
        return builder;
    }

    /**
     * A new Gson and RestAdapter are built on every call; only the client is shared.
     */
    public static RestAdapter getRestAdapter(ErrorHandler errorHandler) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        return getRestAdapterBuilder()
                .setClient(getClient())
                .setConverter(new GsonConverter(gson))
                .setErrorHandler(errorHandler)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setRequestInterceptor(requestInterceptor)
                .build();
    }

    static RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("Host", "club.site.example");
            // The token is read on each request, so a login or logout takes effect without
            // rebuilding services. A null token sends no Cookie header.
            String accessToken = AccountNetwork.getAccessToken();
            if (accessToken != null) {
                request.addHeader("Cookie", "access_token=" + accessToken);
            }
        }

    };
    public static <T> T getService(Class<T> clazz, ErrorHandler errorHandler) {
        RestAdapter restAdapter = getRestAdapter(errorHandler);
        // Overrides the FULL level set in getRestAdapter, so services from here do not log. Call
        // getRestAdapter directly to keep request logging.
        restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        return restAdapter.create(clazz);
    }
}
