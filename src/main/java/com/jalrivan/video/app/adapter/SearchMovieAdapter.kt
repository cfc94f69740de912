/*
 * Binds search results into item_category_movie cards showing name, score, remarks and poster, and
 * supports appending pages through LoadMoreModule. The card size is fixed at construction and used
 * only when both dimensions are non-zero. Posters load through Glide with a placeholder while
 * loading and a separate drawable on error.
 */
package com.jalrivan.video.app.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalrivan.video.GlideApp
import com.jalrivan.video.R
import com.jalrivan.video.app.logic.model.Movie
import com.chad.library.adapter.base.module.LoadMoreModule

class SearchMovieAdapter(resultList: MutableList<Movie>, val picWidth: Int = 0, val picHeight: Int = 0) : BaseQuickAdapter<Movie, BaseViewHolder>(R.layout.item_category_movie, resultList), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Movie) {

        // picWidth and picHeight are vals, so every card gets the same size; a zero in either
        // keeps the layout's size.
        if (picWidth != 0 && picHeight != 0) {
            var layout = holder.getView<RelativeLayout>(R.id.item_relativeLayout)
            var params = layout.layoutParams
            params.width = picWidth
            params.height = picHeight
            layout.layoutParams = params
        }

        holder.setText(R.id.movie_name, item.vodName)
        // A score of "0" or "0.0" is not written: the row's score is left empty.
        if (item.vodScore != "0" && item.vodScore != "0.0") {
            holder.setText(R.id.movie_score, item.vodScore)
        } else {
            holder.setText(R.id.movie_score, "")
        }
        holder.setText(R.id.movie_remark, item.vodRemarks)
        // The placeholder shows while the poster loads; a failed load shows
        // pic_movie_pre_background instead.
        GlideApp.with(context)
            .load(item.vodPic)
            .placeholder(R.drawable.pic_movie_pre)
            .error(R.drawable.pic_movie_pre_background)
            .into(holder.getView<ImageView>(R.id.movie_img))

    }
}
