/*
 * A round joystick view. On a press it calls onStartTouch, and on each press or move it turns the
 * finger position into a knob offset and keeps that offset within the unit circle. It stores the
 * offset in knobX/knobY, redraws and passes it to onPositionChange. On release or cancel it puts
 * the knob back at the centre, redraws and calls onEndTouch. onDraw reads the same knobX/knobY, so
 * the knob on screen and the values the listener gets always agree.
 */
package com.ai.addxvideo.addxvideoplay.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The pan/tilt joystick: a pad with a knob that follows the finger inside it. It reports the
 * knob's deflection, -1..1 on each axis (right and down positive), while it is held, and springs
 * back when let go.
 */
class RockerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnPositionChangeListener {
        fun onStartTouch()
        fun onPositionChange(x: Float, y: Float)
        fun onEndTouch()
    }

    private val padPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(90, 255, 255, 255) }
    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var knobX = 0f
    private var knobY = 0f
    private var listener: OnPositionChangeListener? = null

    fun setOnPositionChangeListener(listener: OnPositionChangeListener?) {
        this.listener = listener
    }

    /**
     * Half the shorter side, so the pad is the largest circle that fits the view.
     */
    private val radius get() = minOf(width, height) / 2f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for a 140 dp square, which the parent's spec may fix or shrink.
        val size = (resources.displayMetrics.density * 140).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawCircle(cx, cy, radius, padPaint)
        // The knob centre travels at most 0.7 of the pad radius and the knob is 0.3 of it, so at
        // full deflection its edge just meets the rim (0.7 + 0.3 = 1).
        canvas.drawCircle(cx + knobX * radius * 0.7f, cy + knobY * radius * 0.7f, radius * 0.3f, knobPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                listener?.onStartTouch()
                move(event)
            }
            MotionEvent.ACTION_MOVE -> move(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                knobX = 0f
                knobY = 0f
                invalidate()
                listener?.onEndTouch()
            }
        }
        // Claiming every event keeps the move and up events of the gesture coming to this view.
        return true
    }

    private fun move(event: MotionEvent) {
        // Before layout the radius is 0, and the divisions below would then fail.
        if (radius <= 0f) return
        // Offsets are measured in knob travels of 0.7 × radius. On a 200 px square (radius 100), a
        // touch 35 px right of centre gives x = 0.5.
        var x = (event.x - width / 2f) / (radius * 0.7f)
        var y = (event.y - height / 2f) / (radius * 0.7f)
        val length = Math.hypot(x.toDouble(), y.toDouble()).toFloat()
        // Past the unit circle the vector is shortened to length 1 but keeps its direction, so
        // (1.2, 1.6) has length 2 and becomes (0.6, 0.8).
        if (length > 1f) {
            x /= length
            y /= length
        }
        knobX = x
        knobY = y
        invalidate()
        listener?.onPositionChange(x, y)
    }
}
