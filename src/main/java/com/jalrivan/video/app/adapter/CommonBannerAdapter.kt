/*
 * Shows movies as banner images with rounded corners (radius 30) and opens DetailActivity when one
 * is tapped. A movie with a screenshot loads that screenshot. A movie without one shows the
 * placeholder drawable with the same rounding. A null movie leaves the image untouched, but it
 * still gets a debounced click listener that does nothing.
 */
package com.jalrivan.video.app.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.jalrivan.video.GlideApp
import com.jalrivan.video.R
import com.jalrivan.video.app.logic.model.Movie
import com.jalrivan.video.app.ui.activity.DetailActivity
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class CommonBannerAdapter(
    val context: Context,
    var bannerList: List<Movie>
) :
    BannerImageAdapter<Movie?>(bannerList) {

    override fun onBindView(holder: BannerImageHolder?, movie: Movie?, position: Int, size: Int) {

        if (movie != null) {
            // A null or empty screenshot falls back to the placeholder, rounded the same way so
            // every slot looks alike.
            if (movie.vodPicScreenshot != null && movie.vodPicScreenshot != "") {
                GlideApp.with(holder!!.imageView)
                    .load(movie.vodPicScreenshot)
                    .placeholder(R.drawable.pic_movie_pre)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(30)))
                    .into(holder.imageView)
            } else {
                GlideApp.with(holder!!.imageView)
                    .load(R.drawable.pic_movie_pre)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(30)))
                    .into(holder.imageView)
            }
        }

        // The listener is attached even for a null movie; that tap is debounced and then ignored.
        holder?.itemView?.apply {
            // Ignore clicks that follow the previous one within 1.5 seconds
            var lastClickTime = 0L
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val interval = System.currentTimeMillis() - lastClickTime
                    lastClickTime = System.currentTimeMillis()
                    if (interval < 1500) {
                        return
                    }
                    if (movie != null) {
                        // this@CommonBannerAdapter selects the adapter's context property, because
                        // inside apply a bare context would resolve to the item view's context.
                        val adapterContext = this@CommonBannerAdapter.context
                        val intent = Intent(adapterContext, DetailActivity::class.java)
                        intent.putExtra("movieItem", movie.vodId.toString() + "$" + movie.channelCode)
                        adapterContext.startActivity(intent)
                    }
                }
            })
        }


    }
}
