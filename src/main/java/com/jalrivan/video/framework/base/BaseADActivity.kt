/*
 * Adds native ad loading to every screen built on this class. An ad loaded from the native ad unit
 * is put into the layout's ad_template view. That view is made visible only once an ad arrives, so
 * a screen without an ad keeps it as the layout left it.
 */
package com.jalrivan.video.framework.base

import ads.nativeAdUnitId
import android.view.View
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.jalrivan.video.R

open class BaseADActivity : BaseActivity() {

    /** Loads an ad of the given kind; "nativeAd" shows a native ad in the screen's ad_template. */
    fun loadAd(adType: String) {
        // Any other ad kind is ignored.
        if (adType != "nativeAd") return
        AdLoader.Builder(this, nativeAdUnitId())
            .forNativeAd { nativeAd ->
                findViewById<TemplateView>(R.id.ad_template).apply {
                    visibility = View.VISIBLE
                    setNativeAd(nativeAd)
                }
            }
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
