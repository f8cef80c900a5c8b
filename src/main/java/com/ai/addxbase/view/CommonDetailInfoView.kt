/*
 * Each add method builds one child and appends it below the others, so the order of calls is the
 * order on screen. They share helpers: text makes a TextView coloured from a colour resource, dp
 * turns dp into pixels, and add gives a child the full width and its margins.
 */
package com.ai.addxbase.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ai.addxbase.R

/**
 * A column of explanation built in code: headings with an icon, texts, numbered steps, rows of
 * pictures (an arrow before each picture whose index is listed) and dividing lines. Margins are in dp.
 */
class CommonDetailInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    private fun add(view: View, top: Float, bottom: Float = 0f) {
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        lp.topMargin = dp(top)
        lp.bottomMargin = dp(bottom)
        addView(view, lp)
    }

    private fun text(text: String, color: Int): TextView = TextView(context).apply {
        this.text = text
        setTextColor(resources.getColor(color))
    }

    fun addImageText(icon: Int, text: String, top: Float, bottom: Float) {
        val heading = text(text, R.color.text_main)
        heading.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        heading.compoundDrawablePadding = dp(8f)
        heading.gravity = Gravity.CENTER_VERTICAL
        add(heading, top, bottom)
    }

    fun addText(text: String, top: Float) {
        add(text(text, R.color.text_secondary), top)
    }

    /**
     * color here is a colour value, not a resource id as in the other methods; the line is 1 dp
     * high.
     */
    fun addLine(color: Int, top: Float, bottom: Float) {
        val line = View(context)
        line.setBackgroundColor(color)
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, dp(1f))
        lp.topMargin = dp(top)
        lp.bottomMargin = dp(bottom)
        addView(line, lp)
    }

    fun addStepText(step: Int, text: String) {
        // Step 3 with "Plug in" reads "3. Plug in", 10 dp below the previous child.
        add(text("$step. $text", R.color.text_main), 10f)
    }

    fun addImage(images: Array<Int>, arrowsBefore: Array<Int>) {
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER
        images.forEachIndexed { index, image ->
            if (index in arrowsBefore) {
                row.addView(text("→", R.color.text_secondary).apply { setPadding(dp(6f), 0, dp(6f), 0) })
            }
            row.addView(ImageView(context).apply {
                setImageResource(image)
                adjustViewBounds = true
            }, LayoutParams(0, dp(120f), 1f))
        }
        add(row, 8f)
    }
}
