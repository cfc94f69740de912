/*
 * Gives the repositories one blocking JSON fetch. It sends a GET on DownloadManager's shared
 * client, which must already be set, rejects any non-2xx status and parses the body into T with
 * the snake-case Gson.
 */
package repository

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import download.DownloadManager
import okhttp3.HttpUrl
import okhttp3.Request
import java.io.IOException

/** Both servers write their JSON field names in snake case, e.g. vod_pic_screenshot. */
val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

/**
 * Reads url with the shared client and parses its JSON body as T; throws on any failure.
 */
inline fun <reified T> fetch(url: HttpUrl): T {
    DownloadManager.okHttpClient!!.newCall(Request.Builder().url(url).build()).execute().use {
        if (!it.isSuccessful) throw IOException("HTTP ${it.code} for $url")
        // The anonymous TypeToken subclass keeps T's generic arguments, such as List<Ranking>. A
        // body that parses to null throws instead of being returned.
        return gson.fromJson(it.body!!.string(), object : TypeToken<T>() {}.type) ?: throw IOException("no body from $url")
    }
}
