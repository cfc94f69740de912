/*
 * Binds a list that mixes movie cards and native ad slots, and supports appending pages through
 * LoadMoreModule. A movie row sets its optional size, name, score, remark and poster. An ad row
 * builds a new AdLoader and sends a request each time it is bound. When an ad arrives, it is shown
 * in the row's template, and a failed load changes nothing.
 */
package com.jalrivan.video.app.adapter

import ads.nativeAdUnitId
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.jalrivan.video.GlideApp
import com.jalrivan.video.R
import com.jalrivan.video.app.logic.model.Movie
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * Each Movie's item type selects its view: MOVIE_ENTITY items are drawn as movie cards, and
 * NATIVE_ENTITY items become native ad slots.
 */
class LoadMoreAdapter(resultList: MutableList<Movie>, var picWidth: Int = 0, var picHeight: Int = 0) : BaseMultiItemQuickAdapter<Movie, BaseViewHolder>(resultList), LoadMoreModule {

    /**
     * Type 1 maps to the movie card layout and type 2 to the ad layout; convert's when handles
     * only these two values.
     */
    init {
        addItemType(MOVIE_ENTITY, R.layout.item_category_movie)
        addItemType(NATIVE_ENTITY, R.layout.item_ad_native)
    }

    override fun convert(holder: BaseViewHolder, item: Movie) {
        when (holder.itemViewType) {
            MOVIE_ENTITY -> {

                if (picWidth != 0 && picHeight != 0) {
                    var layout = holder.getView<RelativeLayout>(R.id.item_relativeLayout)
                    var params = layout.layoutParams
                    params.width = picWidth
                    params.height = picHeight
                    layout.layoutParams = params
                }

                holder.setVisible(R.id.movie_score_layout, true)
                holder.setText(R.id.movie_name, item.vodName)
                // A score of "0" or "0.0" shows blank; any other value, e.g. "7.5", is written
                // unchanged.
                if (item.vodScore != "0" && item.vodScore != "0.0") {
                    holder.setText(R.id.movie_score, item.vodScore)
                } else {
                    holder.setText(R.id.movie_score, "")
                }
                holder.setText(R.id.movie_remark, item.vodRemarks)
                GlideApp.with(context)
                    .load(item.vodPic)
                    .placeholder(R.drawable.pic_movie_pre)
                    .error(R.drawable.pic_movie_pre_background)
                    .into(holder.getView<ImageView>(R.id.movie_img))
            }
            NATIVE_ENTITY -> {
                // A new loader and request are made on every bind, so a slot that scrolls back
                // into view requests another ad.
                val builder =
                    AdLoader.Builder(context, nativeAdUnitId())
                // The template becomes visible only after an ad has loaded; ColorDrawable() with
                // no color gives a transparent background.
                builder.forNativeAd { nativeAd: NativeAd ->
                    holder.setVisible(R.id.ad_template, true)
                    val style = NativeTemplateStyle.Builder()
                        .withMainBackgroundColor(ColorDrawable())
                        .build()
                    val template = holder.getView<TemplateView>(R.id.ad_template)
                    template.setStyles(style)
                    template.setNativeAd(nativeAd)
                }
                val adLoader = builder
                    .withAdListener(object : AdListener() {
                        // A failed load does nothing, so the template keeps the visibility that
                        // the layout or an earlier bind gave it.
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        }
                    })
                    .build()
                val request = AdRequest.Builder().build()
                adLoader.loadAd(request)
            }
        }

    }

    companion object {

        private const val MOVIE_ENTITY = 1
        private const val NATIVE_ENTITY = 2
    }
}
