/*
 * Builds app server URLs from VideoApplication.baseUrl and turns each answer into a typed
 * BaseResponse through fetch. Because baseUrl is read on every call, a changed base address
 * applies to the next request.
 */
package repository

import com.jalrivan.video.VideoApplication
import com.jalrivan.video.app.logic.model.AppVersion
import com.jalrivan.video.app.logic.model.BaseResponse
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The app's own API at VideoApplication.baseUrl, read when each request is made.
 */
object AppRepository {

    /** The version the app server holds for appName; throws when the request fails. */
    fun getAppVersion(appName: String?): BaseResponse<AppVersion> =
        fetch(appUrl("version").addQueryParameter("appName", appName).build())

    /** The address of the welcome picture; throws when the request fails. */
    fun getWelcomeBg(): String? = fetch<BaseResponse<String>>(appUrl("welcome").build()).result

    /**
     * addPathSegments splits on slashes, so "a/b" adds two segments. toHttpUrl throws when baseUrl
     * is not a valid http or https URL.
     */
    fun appUrl(path: String) = VideoApplication.baseUrl.toHttpUrl().newBuilder().addPathSegments(path)
}
