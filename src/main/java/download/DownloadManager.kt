/*
 * Holds the shared OkHttp client and runs episode downloads, each on its own thread, into a file
 * under the app's download folder named after the URL's path. toggle reads the episode's status to
 * decide whether to pause or start. start makes a fresh DownloadEntity and keeps the running Call
 * in calls under the URL, so a pause can cancel it. Every change is reported through step on the
 * main thread. A pause cancels the call and sets status 3, after which step ignores anything the
 * old thread still posts.
 */
package download

import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * The app's one HTTP client, and the downloads of episodes into the app's files.
 */
object DownloadManager {

    /** Every request of the app goes through this client: the APIs, the pictures and the downloads. */
    var okHttpClient: OkHttpClient? = OkHttpClient()

    /**
     * A concurrent map, because the download threads remove their own entries while the main
     * thread adds and cancels them.
     */
    private val calls = ConcurrentHashMap<String, Call>()

    /** Where the episode at url is saved. */
    fun file(context: Context, url: String) =
        File(context.filesDir, "download/" + url.toHttpUrl().encodedPath.trim('/').replace('/', '_'))

    /**
     * A tap on an episode: downloads it when it is new, paused or failed, pauses it while it runs, and leaves
     * it alone when it is done. onChange runs on the main thread after each step.
     */
    fun toggle(context: Context, item: DownloadItem, onChange: () -> Unit) {
        val entity = item.downloadEntity
        when (entity?.status) {
            0, 1, 2 -> {
                entity.status = 3
                // Cancelling makes the blocked execute or read throw IOException on the download
                // thread. The status 5 that follows is dropped, because the status is already 3.
                calls.remove(item.url)?.cancel()
                onChange()
            }
            // A finished episode ignores taps.
            4 -> {}
            else -> start(context, item, onChange)
        }
    }

    private fun start(context: Context, item: DownloadItem, onChange: () -> Unit) {
        val entity = DownloadEntity()
        item.downloadEntity = entity
        // The item first shows status 0 with 0 percent, before the request is even built.
        onChange()
        val call = okHttpClient!!.newCall(Request.Builder().url(item.url).build())
        // A restart replaces the old call under the same URL, so a pause always cancels the newest
        // one.
        calls[item.url] = call
        val mainHandler = Handler(Looper.getMainLooper())
        // Steps are applied on the main thread, and none after the download was paused or restarted.
        fun step(status: Int, progress: Long? = entity.currentProgress) = mainHandler.post {
            if (item.downloadEntity === entity && entity.status != 3) {
                entity.status = status
                entity.currentProgress = progress
                onChange()
            }
        }
        step(1)
        thread {
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body!!
                    val file = file(context, item.url).apply { parentFile!!.mkdirs() }
                    var done = 0L
                    var percent = -1L
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val count = input.read(buffer)
                                if (count < 0) break
                                output.write(buffer, 0, count)
                                done += count
                                // For example, 3,000 of 12,000 bytes gives 25. With no known
                                // length, the progress stays 0 until the step that reports 100.
                                val now = if (body.contentLength() > 0) done * 100 / body.contentLength() else 0
                                // Posting only when the whole percent changes keeps the main
                                // thread to about 101 progress steps per download.
                                if (now != percent) {
                                    percent = now
                                    step(2, now)
                                }
                            }
                        }
                    }
                    step(4, 100)
                }
            } catch (e: IOException) {
                step(5)
            } finally {
                // The two-argument remove drops the entry only while it is still this call, so a
                // restart's newer call stays cancellable.
                calls.remove(item.url, call)
            }
        }
    }
}
