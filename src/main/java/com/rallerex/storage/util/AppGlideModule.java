/*
 * Glide module that makes Glide fetch URL images through the app's shared OkHttp client from
 * HttpUtil, by replacing the default GlideUrl-to-stream loader.
 */
package com.rallerex.storage.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@com.bumptech.glide.annotation.GlideModule
public class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        OkHttpClient client = HttpUtil.getClient();
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from also scanning the manifest for older-style modules.
        return false;
    }
}
