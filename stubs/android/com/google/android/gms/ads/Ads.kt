// Stand-in for the Google Mobile Ads SDK: no ad service, an AdLoader just hands over one plain native ad.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Makes no network request: loadAd ignores the request and posts on the main thread either a
 * made-up native ad whose headline holds the unit id, or error 3 when no native listener was set.
 */
class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class LoadAdError(val code: Int, val message: String, val domain: String)

class AdLoader private constructor(
    private val adUnitId: String,
    private val nativeListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {
    /** Posts one native ad to the native listener on the main thread, or a failure if there is none. */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            if (nativeListener != null) nativeListener.onNativeAdLoaded(NativeAd("广告：$adUnitId"))
            else adListener?.onAdFailedToLoad(LoadAdError(3, "No native ad listener set", "com.google.android.gms.ads"))
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var nativeListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeListener = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(adUnitId, nativeListener, adListener)
    }
}
