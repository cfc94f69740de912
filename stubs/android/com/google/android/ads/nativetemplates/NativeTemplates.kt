// Stand-in for Google's native ad templates: a frame showing a native ad's headline, and its style.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Unlike the library's templates, shows only the ad's headline and applies only the style's main
 * background colour.
 */
class TemplateView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val headline = TextView(context).also { addView(it) }

    fun setNativeAd(nativeAd: NativeAd) {
        headline.text = nativeAd.headline
    }

    fun setStyles(styles: NativeTemplateStyle) {
        background = styles.mainBackgroundColor
    }
}

class NativeTemplateStyle private constructor(val mainBackgroundColor: ColorDrawable?) {
    class Builder {
        private var mainBackgroundColor: ColorDrawable? = null

        fun withMainBackgroundColor(color: ColorDrawable) = apply { mainBackgroundColor = color }

        fun build() = NativeTemplateStyle(mainBackgroundColor)
    }
}
