/*
 * Builds vod API URLs from a site's base URL, one for a listing page and one for a single id. Both
 * go through read, which parses the reply's list and stamps every movie with the site's code. An
 * absent list comes back as an empty list.
 */
package repository

import com.jalrivan.video.app.logic.model.Movie
import com.jalrivan.video.app.logic.model.Site
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Reads videos from a site's vod API; each movie is tagged with the site's code.
 */
object MovieRepository {

    /**
     * Gson fills list by reflection, so it stays null when the reply has no list field; read turns
     * that into an empty list.
     */
    private class VodList(val list: List<Movie>?)

    /** One page of the site's videos; type 0 and null filters are left out of the request. */
    fun getMovies(site: Site, type: Int, page: Int, area: String? = null, year: String? = null, keyword: String? = null): List<Movie> {
        val url = site.url.toHttpUrl().newBuilder().addQueryParameter("ac", "videolist").addQueryParameter("pg", "$page")
        /**
         * For example, type 0, page 2 and area set give ac=videolist&pg=2&area=…, with no t, year
         * or wd parameter.
         */
        mapOf("t" to type.takeIf { it != 0 }?.toString(), "area" to area, "year" to year, "wd" to keyword)
            .forEach { (name, value) -> if (value != null) url.addQueryParameter(name, value) }
        return read(site, url.build())
    }

    /** The site's movie vodId, or null when the site doesn't have it. */
    fun getMovie(site: Site, vodId: String): Movie? =
        read(site, site.url.toHttpUrl().newBuilder().addQueryParameter("ac", "detail").addQueryParameter("ids", vodId).build()).firstOrNull()

    private fun read(site: Site, url: HttpUrl) = fetch<VodList>(url).list.orEmpty().onEach { it.channelCode = site.code }
}
