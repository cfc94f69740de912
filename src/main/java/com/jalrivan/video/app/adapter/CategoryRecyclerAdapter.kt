/*
 * Binds a Movie to a row whose contents depend on the layout the adapter was built with: a score
 * for item_category_movie, a cleaned blurb for item_category_movie_long, or the actor plus an
 * area/type/year/remarks line for any other layout. When both picWidth and picHeight are non-zero,
 * they set the row's size. A row whose name is null or empty counts as blank and has its views
 * cleared. Tapping a filled row opens DetailActivity with the movie's id and channel.
 */
package com.jalrivan.video.app.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jalrivan.video.GlideApp
import com.jalrivan.video.R
import com.jalrivan.video.app.logic.model.Movie
import com.jalrivan.video.app.ui.activity.DetailActivity

class CategoryRecyclerAdapter(private var layoutResId: Int, movieList: MutableList<Movie>, column: Int = 3, var picWidth: Int = 0, var picHeight: Int = 0) :
    BaseQuickAdapter<Movie, BaseViewHolder>(layoutResId, movieList) {

    override fun convert(holder: BaseViewHolder, item: Movie) {

        // A zero in either dimension keeps the size from the layout XML.
        if (picWidth != 0 && picHeight != 0) {
            var layout = holder.getView<RelativeLayout>(R.id.item_relativeLayout)
            var params = layout.layoutParams
            params.width = picWidth
            params.height = picHeight
            layout.layoutParams = params
        }


        // A null or empty name marks a blank row, which goes to the else branch that resets the
        // recycled views.
        if (item.vodName != null && item.vodName != "") {
            holder.setText(R.id.movie_name, item.vodName)
            if (layoutResId == R.layout.item_category_movie) {
                holder.setVisible(R.id.movie_score_layout, true)
                // A score of "0" or "0.0" is not written: the row's score is left empty.
                if (item.vodScore != "0" && item.vodScore != "0.0") {
                    holder.setText(R.id.movie_score, item.vodScore)
                } else {
                    holder.setText(R.id.movie_score, "")
                }
            } else if (layoutResId == R.layout.item_category_movie_long) {
                // Strips the escape text, e.g. "A&amp;nbsp;B" becomes "Anbsp;B" and then "AB"; a
                // null blurb stays null.
                var vodBlurb = item.vodBlurb?.replace("&amp;", "")?.replace("nbsp;", "")?.trim()
                holder.setText(R.id.movie_desc, vodBlurb)
            } else {
                holder.setText(R.id.movie_actor, item.vodActor)
                // For example, area "US", type "Drama", year "2020" and remarks "HD" give
                // "US/Drama/2020/HD"; a null field appears as "null" through string concatenation.
                holder.setText(R.id.movie_desc, item.vodArea + "/" + item.typeName + "/" + item.vodYear + "/" + item.vodRemarks)
            }
            holder.setText(R.id.movie_remark, item.vodRemarks)

            GlideApp.with(context)
                .load(item.vodPic)
                .placeholder(R.drawable.pic_movie_pre)
                .error(R.drawable.pic_movie_pre_background)
                .into(holder.getView<ImageView>(R.id.movie_img))
            // Ignore clicks that follow the previous one within 1.5 seconds
            var lastClickTime = 0L
            // lastClickTime is captured fresh on each bind, so the first tap after a bind always
            // passes: its interval is the whole epoch time minus 0.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val interval = System.currentTimeMillis() - lastClickTime
                    lastClickTime = System.currentTimeMillis()
                    if (interval < 1500) {
                        return
                    }
                    if (item.vodName != null && item.vodName != "") {
                        val intent = Intent(context, DetailActivity::class.java)
                        // The id and channel are joined by "$", so id 42 and channel "lzi" give
                        // "42$lzi".
                        intent.putExtra("movieItem", item.vodId.toString() + "$" + item.channelCode)
                        context.startActivity(intent)
                    }
                }
            })
        } else {
            // A recycled row drops the earlier movie's text and click listener.
            holder.setText(R.id.movie_name, "")
            holder.setText(R.id.movie_remark, "")
            // getViewOrNull is used because the score, desc and actor views exist only in some of
            // the three layouts.
            holder.getViewOrNull<View>(R.id.movie_score_layout)?.visibility = View.GONE
            holder.getViewOrNull<TextView>(R.id.movie_desc)?.text = ""
            holder.getViewOrNull<TextView>(R.id.movie_actor)?.text = ""
            holder.itemView.setOnClickListener(null)
            holder.setImageResource(R.id.movie_img, R.drawable.pic_movie_pre)
        }

    }
}
