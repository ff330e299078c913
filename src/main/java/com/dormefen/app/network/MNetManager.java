/*
 * Builds and holds the Retrofit service for the server API. The service and the Retrofit instance
 * are static, so all instances share whichever was built last. build() makes a plain client,
 * buildSetOkHttpClient finishes a builder supplied by the caller, and build(int) takes its
 * Retrofit from MSslSocketFactory using keystoreRawId. getMyHttpService calls build() only when no
 * service has been built yet.
 */
package com.dormefen.app.network;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MNetManager
{
    public Context mContext;

    private String API_BASE_URL;

    boolean isSSL = false;

    private static Retrofit retrofit;
    private static MHttpService myHttpService;

    /**
     * Defaults to false, so full request and response bodies are logged by every client built
     * before setReleaseMode(true) is called.
     */
    private boolean isReleaseMode = false;

    public MNetManager(Context context, String apiBaseUrl)
    {
        this.mContext = context;
        API_BASE_URL = apiBaseUrl;
    }

    public MHttpService getMyHttpService()
    {
        if (myHttpService == null) {
            build();
        }
        return myHttpService;
    }

    public void build()
    {
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (!isReleaseMode) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(logging);
        }

        retrofit = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        myHttpService = retrofit.create(MHttpService.class);

        isSSL = false;
    }

    public void buildSetOkHttpClient(OkHttpClient.Builder httpClient)
    {
        if (!isReleaseMode) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(logging);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        myHttpService = retrofit.create(MHttpService.class);
    }

    /**
     * This path adds no logging interceptor; the HTTPS client comes entirely from
     * MSslSocketFactory.
     */
    public void build(int keystoreRawId)
    {
        retrofit = MSslSocketFactory.getRetrofitHttps(mContext, keystoreRawId);
        myHttpService = retrofit.create(MHttpService.class);
        isSSL = true;
    }

    public void setReleaseMode(boolean is)
    {
        isReleaseMode = is;
    }
}
