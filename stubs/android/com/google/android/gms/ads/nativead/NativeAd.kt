// Stand-in for the Google Mobile Ads SDK's native ad: a plain ad with only a headline.
package com.google.android.gms.ads.nativead

/**
 * Unlike the SDK's abstract native ad, a plain class holding only a headline.
 */
class NativeAd(val headline: String) {
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
