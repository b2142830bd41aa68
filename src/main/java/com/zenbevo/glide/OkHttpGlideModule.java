/*
 * Swaps Glide's default loader for GlideUrl images with one backed by a custom OkHttp client, so
 * those image downloads use the socket factory, trust manager and hostname verifier supplied by
 * SslHelper.
 */
package com.zenbevo.glide;

import app.glide.SslHelper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * The annotation lets Glide's annotation processor find this module and call registerComponents
 * while Glide is being set up.
 */
@GlideModule
public class OkHttpGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = new OkHttpClient.Builder()
                // OkHttp 4 needs the trust manager beside the factory: the one-argument form
                // throws on JDK 9+ and Android 10+.
                .sslSocketFactory(SslHelper.getSocketFactory(), SslHelper.getTrustManager())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build();
        // replace drops the loaders already registered for GlideUrl to InputStream, so all
        // GlideUrl loads go through this client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
