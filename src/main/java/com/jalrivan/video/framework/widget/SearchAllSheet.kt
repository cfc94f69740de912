/*
 * Builds a bottom sheet that searches every known site for one query and lists the merged results
 * in a three-column grid that loads more as the user scrolls. show stores the context and query,
 * runs the caller's block and only then shows the sheet. Listeners and options must be set inside
 * that block, because onViewCreated reads them once. onViewCreated wires the close button, the
 * dimming, the grid and the listeners, then loads page 1. Later pages load when the adapter's
 * load-more module asks for them.
 */
package com.jalrivan.video.framework.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrivan.video.R
import com.jalrivan.video.VideoApplication
import com.jalrivan.video.app.adapter.SearchMovieAdapter
import com.jalrivan.video.app.logic.model.Movie
import com.maxkeppeler.sheets.core.IconButton
import com.maxkeppeler.sheets.core.Sheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.MovieRepository

/**
 * Searches a query on every site of VideoApplication.siteMap and shows the results in three columns, page
 * after page until a page comes back empty.
 */
class SearchAllSheet : Sheet() {

    private var query = ""
    /**
     * page holds the next page to request, starting at 1; it moves forward only after a page
     * brings movies.
     */
    private var page = 1
    private var dimBackground = true
    private var onMovieClick: ((Movie) -> Unit)? = null
    private var onCloseClick: (() -> Unit)? = null
    private val movieAdapter = SearchMovieAdapter(mutableListOf())

    fun show(context: Context, query: String, func: SearchAllSheet.() -> Unit): SearchAllSheet {
        windowContext = context
        this.query = query
        func()
        show()
        return this
    }

    /** The close button shows the icon and runs listener when tapped. */
    fun closeButton(button: IconButton, listener: () -> Unit) {
        closeIconButton(button)
        onCloseClick = listener
    }

    fun setOnMovieClick(listener: (Movie) -> Unit) {
        onMovieClick = listener
    }

    fun allowSwipeDismiss(allow: Boolean) = draggable(allow)

    fun dimBackground(dim: Boolean) {
        dimBackground = dim
    }

    /** Inflated in the activity's theme, as the sheet's own theme lacks what a TextView asks for. */
    override fun onCreateLayoutView(): View = LayoutInflater.from(requireContext()).inflate(R.layout.sheet_search_all, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        displayButtonsView(false)
        // The listener is read here, once, so a closeButton call made after the view exists
        // changes the icon but not the click.
        onCloseClick?.let { listener -> view.findViewById<View>(R.id.btnClose).setOnClickListener { listener() } }
        // When dimBackground stays true, the window's flags are left as they are.
        if (!dimBackground) dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        view.findViewById<RecyclerView>(R.id.search_all_recyclerview).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = movieAdapter
        }
        movieAdapter.setOnItemClickListener { _, _, position -> onMovieClick?.invoke(movieAdapter.data[position]) }
        movieAdapter.loadMoreModule.setOnLoadMoreListener { loadPage() }
        loadPage()
    }

    /** A site that fails adds nothing to the page; a page with nothing from any site ends the search. */
    private fun loadPage() {
        // lifecycleScope belongs to the fragment, not to its view, so the coroutine can outlive
        // the view, which is why the view is read with view? below.
        lifecycleScope.launch {
            val movies = withContext(Dispatchers.IO) {
                // Sites are asked one after another on the IO dispatcher, so a page takes the sum
                // of their times. flatMap keeps the movies grouped in siteMap's order.
                VideoApplication.siteMap.values.flatMap { site ->
                    runCatching { MovieRepository.getMovies(site, 0, page, keyword = query) }.getOrDefault(emptyList())
                }
            }
            if (movies.isEmpty()) {
                movieAdapter.loadMoreModule.loadMoreEnd()
                // The empty notice shows only when page 1 found nothing. If every site fails on
                // page 1, the failures look the same as no results.
                if (page == 1) view?.findViewById<View>(R.id.search_all_empty)?.visibility = View.VISIBLE
            } else {
                // For example, on page 2 two sites return 10 and 0 movies: the 10 are appended and
                // page becomes 3.
                page++
                movieAdapter.addData(movies)
                movieAdapter.loadMoreModule.loadMoreComplete()
            }
        }
    }
}
