/*
 * Keeps the filter screen's type, child type, year, area and page between loads. The change
 * methods only set this state; loadMovies reads it. Each load copies the state, fetches on a new
 * thread and posts the Result back to the main thread.
 */
package com.jalrivan.video.app.ui.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalrivan.video.VideoApplication
import com.jalrivan.video.app.logic.model.Movie
import repository.MovieRepository
import kotlin.concurrent.thread

/**
 * The filter screen's choices and page; each load posts its page of movies to moviesLiveData.
 */
class FilterViewModel : ViewModel() {

    private var type = 0
    private var childType = 0
    private var year: String? = null
    private var area: String? = null
    private var page = 1

    /**
     * Counts the loads started so far. A result is delivered only when its load number still
     * equals this count.
     */
    private var loads = 0
    private val mainHandler = Handler(Looper.getMainLooper())

    val moviesLiveData = MutableLiveData<Result<List<Movie>>>()

    /** A new type drops the child type, which belongs to the old one. */
    fun changeType(type: Int) {
        this.type = type
        childType = 0
    }

    fun changeChildType(childType: Int) {
        this.childType = childType
    }

    fun changeYear(year: String?) {
        this.year = year
    }

    fun changeArea(area: String?) {
        this.area = area
    }

    fun resetPage() {
        page = 1
    }

    fun nextPage() {
        page++
    }

    fun isFirstPage() = page == 1

    /** Loads the current page; a nonzero child type is the type sent, and only the latest load is delivered. */
    fun loadMovies() {
        // For example, loads 1 and 2 both start. If load 1 answers last, loads is already 2, so
        // its stale page is dropped and never reaches moviesLiveData.
        val load = ++loads
        // For example, type 1 with child type 6 sends 6, and type 1 with child type 0 sends 1.
        val type = if (childType != 0) childType else type
        // The state is copied into locals here, so a change made while the request runs does not
        // alter what this load asked for.
        val page = page
        val area = area
        val year = year
        thread {
            val result = runCatching { MovieRepository.getMovies(VideoApplication.currentSite, type, page, area, year) }
            mainHandler.post { if (load == loads) moviesLiveData.value = result }
        }
    }
}
