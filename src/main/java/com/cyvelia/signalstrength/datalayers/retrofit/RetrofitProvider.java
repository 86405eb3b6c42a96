/*
 * Lazily builds and caches one Retrofit instance per backend (ads, general, consent and speed
 * test) and hands out typed API proxies from them. Every instance uses the same OkHttpClient. That
 * client is built once, with 60-second connect and read timeouts and the logging interceptor
 * created in the static block. Each getter checks its static field, builds the instance on first
 * use and returns the cached object afterwards, so the configuration is fixed by the first call.
 */
package com.cyvelia.signalstrength.datalayers.retrofit;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

public class RetrofitProvider {

    private static HttpLoggingInterceptor loggingInterceptor;
    private static OkHttpClient okHttpClient;

    static {
        // The logger body is empty, so the lines the interceptor produces are handed over and
        // discarded.
        loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
            }
        });
        // At BODY level the interceptor reads whole request and response bodies on each call, even
        // though nothing is printed.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    private static Retrofit retrofit;
    private static Retrofit retrofitConsent;
    private static Retrofit retrofitSpeedTest;
    private static Retrofit adRetrofit;

    public static <S> S createAdService(Class<S> serviceClass) {
        return getAdRetrofit().create(serviceClass);
    }

    public static <S> S createConsentService(Class<S> serviceClass) {
        return getRetrofitForConsent().create(serviceClass);
    }


    public static <S> S createSpeedTestService(String url, Class<S> serviceClass) {
        return getRetrofitForSpeedTest(url).create(serviceClass);
    }


    private static Retrofit getAdRetrofit() {
        if (adRetrofit != null) {
            return adRetrofit;
        } else {
            // Uses the same base address as getRetrofit but has its own field, so ad and general
            // services are created from separate instances.
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl("http://service.example/");
            builder.client(getHttpClient()).addConverterFactory(GsonConverterFactory.create());
            adRetrofit = builder.build();
            return adRetrofit;
        }
    }

    /**
     * Unlike the other factories, this is an instance method, so callers need a RetrofitProvider
     * object.
     */
    public <S> S createService(Class<S> serviceClass) {
        return getRetrofit().create(serviceClass);
    }

    private static OkHttpClient getHttpClient() {
        // The client is built once and shared, so every Retrofit instance here uses the same
        // connection pool and timeouts.
        if (okHttpClient == null) {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
            okHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
            okHttpClientBuilder.addInterceptor(loggingInterceptor);
            okHttpClient = okHttpClientBuilder.build();
        }
        return okHttpClient;
    }

    private static Retrofit getRetrofit() {
        if (retrofit != null) {
            return retrofit;
        } else {
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl("http://service.example/");
            builder.client(getHttpClient()).addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
            return retrofit;
        }
    }

    private static Retrofit getRetrofitForConsent() {
        if (retrofitConsent != null) {
            return retrofitConsent;
        } else {
            // Consent calls go to a different host and port from the other services.
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl("http://policy.example:8081/");
            builder.client(getHttpClient()).addConverterFactory(GsonConverterFactory.create());
            retrofitConsent = builder.build();
            return retrofitConsent;
        }
    }

    // The first base URL passed in is cached and reused for later calls
    private static Retrofit getRetrofitForSpeedTest(String baseUrl) {
        if (retrofitSpeedTest != null) {
            return retrofitSpeedTest;
        } else {
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl);
            builder.client(getHttpClient()).addConverterFactory(GsonConverterFactory.create());
            retrofitSpeedTest = builder.build();
            return retrofitSpeedTest;
        }
    }


}
