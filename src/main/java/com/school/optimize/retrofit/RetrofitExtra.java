/*
 * Builds Retrofit instances against Utils.getServiceUrl(), each with a Gson converter. The two
 * plain builders use a default OkHttpClient. The authorized builder adds an interceptor that puts
 * the stored session "token" in an Authorization header on every request. It also plugs in
 * TLSSocketFactory when that factory reports a trust manager. Every call makes a new Retrofit and
 * client, and nothing is kept between calls.
 */
package com.school.optimize.retrofit;

import com.school.optimize.PDCApp;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitExtra {
    public static Retrofit getInstance() {
        return new Retrofit.Builder()
                .baseUrl(Utils.getServiceUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .build();
    }

    /**
     * Same base URL, converter and default client as getInstance.
     */
    public static Retrofit getInstanceV() {
        return new Retrofit.Builder()
                .baseUrl(Utils.getServiceUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .build();
    }

    /**
     * All three client branches set the same timeouts and the same header interceptor. They differ
     * only in whether the custom socket factory is installed: yes when it has a trust manager, no
     * when it has none, and no when building it throws.
     */
    public static Retrofit getAuthorizeInstance() {
        OkHttpClient httpClient;
        try {
            TLSSocketFactory tlsSocketFactory = new TLSSocketFactory();

            if (tlsSocketFactory.getTrustManager() != null) {
                // Each timeout is 1000 seconds, about 16.7 minutes, and applies alike to connect,
                // read and write.
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(1000, TimeUnit.SECONDS)
                        .readTimeout(1000, TimeUnit.SECONDS)
                        .writeTimeout(1000, TimeUnit.SECONDS)
                        .addInterceptor(chain -> {
                            // The token is looked up from SessionManager on each request, not when
                            // the client is built. A token saved after this client was created is
                            // still sent.
                            Request request = chain.request().newBuilder()
                                    .addHeader("Authorization", SessionManager.getInstance(PDCApp.Companion.getInstance()).getString("token"))
                                    .build();
                            return chain.proceed(request);
                        })
                        .sslSocketFactory(tlsSocketFactory, tlsSocketFactory.getTrustManager())
                        .build();
            } else {
                // Used when the factory was built but getTrustManager() returned null. OkHttp's
                // default socket handling stays in place.
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(1000, TimeUnit.SECONDS)
                        .readTimeout(1000, TimeUnit.SECONDS)
                        .writeTimeout(1000, TimeUnit.SECONDS)
                        .addInterceptor(chain -> {
                            Request request = chain.request().newBuilder()
                                    .addHeader("Authorization", SessionManager.getInstance(PDCApp.Companion.getInstance()).getString("token"))
                                    .build();
                            return chain.proceed(request);
                        })
                        .build();
            }
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            // A failure while building the factory is only printed. The method still returns a
            // working client, just without the custom socket factory.
            e.printStackTrace();
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(1000, TimeUnit.SECONDS)
                    .readTimeout(1000, TimeUnit.SECONDS)
                    .writeTimeout(1000, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request().newBuilder()
                                .addHeader("Authorization", SessionManager.getInstance(PDCApp.Companion.getInstance()).getString("token"))
                                .build();
                        return chain.proceed(request);
                    })
                    .build();
        }

        // The chosen client backs a Retrofit instance with the same base URL and converter as the
        // plain builders.
        return new Retrofit.Builder()
                .baseUrl(Utils.getServiceUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
    }

    /**
     * Each call builds a fresh authorized client and returns a RetrofitService proxy whose
     * requests carry the Authorization header.
     */
    public static RetrofitService getApiAuthorizeInstance() {
        return getAuthorizeInstance().create(RetrofitService.class);
    }


}
