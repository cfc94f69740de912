/*
 * Shows one category page. The key argument picks a type number, and the first page of that type
 * is fetched from the current site off the main thread. The result fills both a banner and a
 * three-column grid. The load runs in the view's lifecycle scope, so it is cancelled when the view
 * is destroyed. A failed load leaves both the banner and the grid empty.
 */
package com.jalrivan.video.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrivan.video.R
import com.jalrivan.video.VideoApplication
import com.jalrivan.video.app.adapter.CategoryRecyclerAdapter
import com.jalrivan.video.app.adapter.CommonBannerAdapter
import com.jalrivan.video.app.logic.model.Movie
import com.youth.banner.Banner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.MovieRepository

/**
 * One category page: a banner of its first movies above a 3-column grid of the category's movies.
 */
class MovieFragment : Fragment() {

    private var onLoadListener: (() -> Unit)? = null

    /** The listener runs once, when the first load of the page ends. */
    fun setOnLoadListener(listener: () -> Unit) {
        onLoadListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_movie, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both getValue and the !! throw when the argument is missing or is not one of movie, tv,
        // carton, show or documentary, so the fragment must be made through newInstance with one
        // of those keys.
        val type = types.getValue(requireArguments().getString("key")!!)
        val movieAdapter = CategoryRecyclerAdapter(R.layout.item_category_movie, mutableListOf())
        view.findViewById<RecyclerView>(R.id.movie_recyclerview).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = movieAdapter
        }
        val banner = view.findViewById<Banner<Movie?, CommonBannerAdapter>>(R.id.banner)
        viewLifecycleOwner.lifecycleScope.launch {
            val movies = withContext(Dispatchers.IO) {
                runCatching { MovieRepository.getMovies(VideoApplication.currentSite, type, 1) }.getOrNull()
            }
            if (movies != null) {
                // The banner is bound to the view's lifecycle, so its autoplay stops and resumes
                // with the page. It is set up only when the load succeeds.
                banner.addBannerLifecycleObserver(viewLifecycleOwner)
                    .setAdapter(CommonBannerAdapter(requireContext(), movies.take(VideoApplication.pageSize)))
                movieAdapter.setList(movies)
            }
            // The listener runs after a failure as well, so whoever waits on the first load is
            // always told that it ended. Clearing the listener keeps a recreated view from calling
            // it again.
            onLoadListener?.invoke()
            onLoadListener = null
        }
    }

    companion object {
        private val types = mapOf("movie" to 1, "tv" to 2, "carton" to 3, "show" to 4, "documentary" to 5)

        fun newInstance(key: String) = MovieFragment().apply { arguments = bundleOf("key" to key) }
    }
}
