/*
 * Builds a Retrofit client whose HTTPS connections trust one CA certificate shipped as a raw
 * resource. getSSLConfig turns that resource into an SSLContext, and getRetrofitHttps puts the
 * context's socket factory into an OkHttpClient with a Gson converter. If any step throws, the
 * returned Retrofit keeps a default OkHttpClient instead.
 */
package com.dormefen.app.network;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.security.cert.CertificateException;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MSslSocketFactory {

    public static Retrofit getRetrofitHttps(Context context, int resRawCertAddress){

        Retrofit.Builder retrofitBuilder =
                new Retrofit.Builder().baseUrl("https://api.github.com/")
                        .addConverterFactory(GsonConverterFactory.create());

        // This default client is kept when building the pinned client throws, so a usable Retrofit
        // is still returned, but it uses the platform's default trust.
        OkHttpClient okHttpClient = new OkHttpClient();

        try {
            SSLContext sslConfig = getSSLConfig(context, resRawCertAddress);
            okHttpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(sslConfig.getSocketFactory())
                    .build();
        }catch(Exception e){
            e.printStackTrace();
        }

        return retrofitBuilder.client(okHttpClient).build();
    }

    /**
     * Try-with-resources below needs API 19. Exactly one certificate is read, so the trust
     * managers accept only chains ending at it, and the null key managers mean no client
     * certificate is offered.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static SSLContext getSSLConfig(Context context, int certResIdAddress)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException,
            java.security.cert.CertificateException {


        // Loading CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca;
        try (InputStream caInput = context.getResources().openRawResource(certResIdAddress)) {
            ca = cf.generateCertificate(caInput);
        }


        // Creating a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // An empty store must be initialised with load(null, null) before setCertificateEntry,
        // which would otherwise throw KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);


        // Creating a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);


        // Creating an SSLSocketFactory that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext;
    }
}
