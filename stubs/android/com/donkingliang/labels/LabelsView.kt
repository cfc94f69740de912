// Stand-in for the LabelsView library: single-select text labels laid out in wrapping rows.
package com.donkingliang.labels

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import kotlin.math.max

/**
 * Unlike the library, ignores its XML attributes: text size, padding, colours and the 8dp gaps
 * between labels and rows are fixed, and one label at most can be selected.
 */
class LabelsView(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    fun interface LabelTextProvider<T> {
        fun getLabelText(label: TextView, position: Int, data: T): CharSequence
    }

    fun interface OnLabelSelectChangeListener {
        fun onLabelSelectChange(label: TextView, data: Any?, isSelect: Boolean, position: Int)
    }

    private val space = dp(8)
    private var listener: OnLabelSelectChangeListener? = null

    fun setLabels(labels: List<String>?) = setLabels(labels) { _, _, data -> data }

    fun <T> setLabels(labels: List<T>?, provider: LabelTextProvider<T>) {
        removeAllViews()
        labels?.forEachIndexed { position, data ->
            val label = TextView(context)
            label.setPadding(dp(12), dp(6), dp(12), dp(6))
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            label.text = provider.getLabelText(label, position, data)
            label.setOnClickListener {
                if (!label.isSelected) {
                    clearAllSelect()
                    select(label, true)
                    listener?.onLabelSelectChange(label, data, true, position)
                }
            }
            select(label, false)
            addView(label)
        }
    }

    fun setOnLabelSelectChangeListener(listener: OnLabelSelectChangeListener?) {
        this.listener = listener
    }

    /** Unselects every label without notifying the listener. */
    fun clearAllSelect() {
        for (i in 0 until childCount) select(getChildAt(i) as TextView, false)
    }

    private fun select(label: TextView, selected: Boolean) {
        label.isSelected = selected
        label.setTextColor(if (selected) Color.WHITE else 0xFF333333.toInt())
        label.setBackgroundColor(if (selected) 0xFF2196F3.toInt() else 0xFFEEEEEE.toInt())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + space
                rowHeight = 0
            }
            usedWidth = max(usedWidth, x + child.measuredWidth)
            rowHeight = max(rowHeight, child.measuredHeight)
            x += child.measuredWidth + space
        }
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val right = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > paddingLeft && x + child.measuredWidth > right) {
                x = paddingLeft
                y += rowHeight + space
                rowHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            rowHeight = max(rowHeight, child.measuredHeight)
            x += child.measuredWidth + space
        }
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()
}
