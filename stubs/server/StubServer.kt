// Stand-in for the app's two servers, for the tests and the start: a video site's vod API (videolist with
// t, pg, area, year and wd; detail with ids) and the app's own API (version, ranking, welcome), computed
// from movies.tsv, with a plain picture for each poster and a small file for each episode.
package server

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * Serves everything from one MockWebServer and routes each request by its first path segment. vod
 * gets a filtered page of movies.tsv rows. app gets version, ranking or welcome, wrapped as status
 * 200 with a result, or status 404 when the app name doesn't match. pic gets a generated
 * one-colour PNG, and ep/id/n gets 256 KiB throttled to 64 KiB per 100 ms. Anything else gets 404.
 * start() installs the dispatcher, so it must run before any request. Pages hold 6 rows, so 13
 * matches give pagecount (13+5)/6 = 3.
 */
class StubServer {

    /** The app version the app API gives for appName; a test may change it before the request. */
    class Version(var appName: String = "jalrivan_video", var versionCode: Int = 1, var isForce: Int = 0, var newName: String = "com.jalrivan.video.next")

    val version = Version()
    var welcomePicture = "pic/welcome.png"
    val pageSize = 6

    /** One map per row of movies.tsv, keyed by the vod API's field names. */
    val movies: List<Map<String, String>> = File("stubs/server/movies.tsv").readLines().let { lines ->
        val names = lines[0].removePrefix("# ").split("\t")
        lines.drop(1).map { names.zip(it.split("\t")).toMap() }
    }

    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private val web = MockWebServer()

    val siteUrl get() = web.url("/vod/").toString()
    val appUrl get() = web.url("/app/video/").toString()

    fun start() = apply {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request.requestUrl!!)
        }
        web.start()
    }

    fun shutdown() = web.shutdown()

    private fun answer(url: HttpUrl): MockResponse {
        val path = url.pathSegments
        return when {
            path[0] == "vod" -> json(vodList(url))
            path[0] == "app" && path.last() == "version" ->
                json(if (url.queryParameter("appName") == version.appName) result(version) else mapOf("status" to 404))
            path[0] == "app" && path.last() == "ranking" -> json(result(rankings()))
            path[0] == "app" && path.last() == "welcome" -> json(result(web.url(welcomePicture).toString()))
            path[0] == "pic" -> MockResponse().setBody(Buffer().write(picture(url.encodedPath.hashCode())))
            path[0] == "ep" && path.size == 3 -> MockResponse().setBody(Buffer().write(episode(url.encodedPath)))
                .throttleBody(64 * 1024L, 100, TimeUnit.MILLISECONDS)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun result(result: Any) = mapOf("status" to 200, "result" to result)

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    /** Filters by t (the type or its parent), area, year and wd (in the name), or picks ids; then one page. */
    private fun vodList(url: HttpUrl): Map<String, Any> {
        val q = url::queryParameter
        val found = movies.filter { m ->
            if (q("ac") == "detail") m["vod_id"] in q("ids").orEmpty().split(",")
            else (q("t") == null || q("t") == m["type_id"] || q("t") == m["type_id_1"]) &&
                (q("area") == null || q("area") == m["vod_area"]) && (q("year") == null || q("year") == m["vod_year"]) &&
                (q("wd") == null || m["vod_name"]!!.contains(q("wd")!!))
        }
        val page = q("pg")?.toInt() ?: 1
        val list = found.drop((page - 1) * pageSize).take(pageSize).map { vod(it) }
        return mapOf("code" to 1, "page" to page, "pagecount" to (found.size + pageSize - 1) / pageSize, "total" to found.size, "list" to list)
    }

    /** A movie as the vod API writes it, with the addresses of its pictures and episodes on this server. */
    private fun vod(m: Map<String, String>): Map<String, Any?> {
        val id = m["vod_id"]!!
        val episodes = (1..m["episodes"]!!.toInt()).joinToString("#") { "第${it}集$" + web.url("ep/$id/$it.mp4") }
        return m - "episodes" + mapOf("vod_id" to id.toInt(), "vod_pic" to web.url("pic/$id.png").toString(),
            "vod_pic_screenshot" to web.url("pic/${id}s.png").toString(), "vod_play_url" to episodes)
    }

    /** One ranking per category, its names by score, best first. */
    private fun rankings() = listOf("电影", "电视剧", "动漫", "综艺", "纪录片").mapIndexed { i, name ->
        val names = movies.filter { it["type_id_1"] == "${i + 1}" }.sortedByDescending { it["vod_score"]!!.toDouble() }
        mapOf("ranking_name" to "${name}榜", "content" to names.joinToString("$") { it["vod_name"]!! })
    }

    /** A plain 90x120 PNG of one colour, picked by seed. */
    private fun picture(seed: Int): ByteArray {
        val row = byteArrayOf(0) + ByteArray(90 * 3) { (seed * (it % 3 * 44 + 53)).toByte() }
        val pixels = ByteArrayOutputStream().also { bytes -> DeflaterOutputStream(bytes).use { out -> repeat(120) { out.write(row) } } }
        fun chunk(type: String, data: ByteArray) = ByteBuffer.allocate(data.size + 12).putInt(data.size).put(type.toByteArray()).put(data)
            .putInt(CRC32().apply { update(type.toByteArray()); update(data) }.value.toInt()).array()
        val header = ByteBuffer.allocate(13).putInt(90).putInt(120).put(byteArrayOf(8, 2, 0, 0, 0)).array()
        return byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10) + chunk("IHDR", header) + chunk("IDAT", pixels.toByteArray()) + chunk("IEND", ByteArray(0))
    }

    /** 256 KiB made from the episode's path, so that each file has its own bytes. */
    fun episode(path: String) = ByteArray(256 * 1024) { (path.hashCode() + it).toByte() }
}
