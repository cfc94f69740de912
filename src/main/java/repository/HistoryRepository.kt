/*
 * Fetches the ranking list from the app server in one blocking call, and turns any failure inside
 * fetch into null.
 */
package repository

import com.jalrivan.video.app.logic.model.BaseResponse
import com.jalrivan.video.app.logic.model.Ranking

object HistoryRepository {

    /** The app server's rankings, or null when the request fails. */
    fun fetchRanking(): BaseResponse<List<Ranking>>? =
        runCatching { fetch<BaseResponse<List<Ranking>>>(AppRepository.appUrl("ranking").build()) }.getOrNull()
}
