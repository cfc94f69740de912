package com.jalrivan.video.app.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrivan.video.GlideApp
import com.jalrivan.video.R
import com.jalrivan.video.VideoApplication
import com.jalrivan.video.app.adapter.DownloadAdapter
import com.jalrivan.video.app.logic.model.Movie
import com.jalrivan.video.framework.base.BaseActivity
import download.DownloadItem
import download.DownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.MovieRepository

/**
 * A movie of one site, from the extra "movieItem" = "vodId$channelCode", with its episodes to download.
 */
class DetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        bindTitleBar(R.id.detail_title_bar)

        val movieItem = intent.getStringExtra("movieItem").orEmpty()
        val site = VideoApplication.siteMap[movieItem.substringAfter("$")]
        lifecycleScope.launch {
            val movie = site?.let {
                withContext(Dispatchers.IO) {
                    runCatching { MovieRepository.getMovie(it, movieItem.substringBefore("$")) }.getOrNull()
                }
            }
            if (movie == null) {
                findViewById<TextView>(R.id.detail_name).setText(R.string.movie_not_found)
            } else {
                showMovie(movie)
            }
        }
    }

    private fun showMovie(movie: Movie) {
        findViewById<TextView>(R.id.detail_name).text = movie.vodName
        findViewById<TextView>(R.id.detail_blurb).text = movie.vodBlurb?.replace("&amp;", "")?.replace("nbsp;", "")?.trim()
        GlideApp.with(this)
            .load(movie.vodPic)
            .placeholder(R.drawable.pic_movie_pre)
            .error(R.drawable.pic_movie_pre_background)
            .into(findViewById<ImageView>(R.id.detail_img))

        // vodPlayUrl is "name$url#name$url", one such list per play source, joined by "$$$".
        val episodes = movie.vodPlayUrl.orEmpty().substringBefore("$$$").split("#").filter { it.contains("$") }
            .map { DownloadItem(it.substringBefore("$"), it.substringAfter("$")) }
        val downloadAdapter = DownloadAdapter(R.layout.item_download, episodes.toMutableList())
        downloadAdapter.setOnItemClickListener { _, _, position ->
            DownloadManager.toggle(this, downloadAdapter.data[position]) { downloadAdapter.notifyItemChanged(position) }
        }
        findViewById<RecyclerView>(R.id.detail_episodes).apply {
            layoutManager = LinearLayoutManager(this@DetailActivity)
            adapter = downloadAdapter
        }
    }
}
