/*
 * Routes Glide's network image loads through the OkHttp client held by DownloadManager, by
 * replacing the loader that turns a GlideUrl into an InputStream with an OkHttp-backed factory.
 * The @GlideModule annotation produces the GlideApp entry point that the adapters call.
 */
package com.jalrivan.video

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import download.DownloadManager
import java.io.InputStream

@GlideModule
class OkHttpAppGlideModule: AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        // Load images through the shared OkHttp client
        val client = DownloadManager.okHttpClient!!
        // DownloadManager.okHttpClient must already be set when Glide registers its components,
        // because the !! above throws NullPointerException on null.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }
}
