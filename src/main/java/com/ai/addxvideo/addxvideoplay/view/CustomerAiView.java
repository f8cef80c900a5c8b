/*
 * Edits one polygon zone in coordinates of 0..1 relative to the view. setZone keeps the zone and
 * copies its corners into a snapshot. A drag moves the zone's own ZonePoint objects, and isChanged
 * compares them against that snapshot. onDraw scales each corner by the view's width and height,
 * fills and strokes the closed outline in the zone's colours, and draws a white handle on each
 * corner. A drag begins only when the finger lands within touchRadius of a corner.
 */
package com.ai.addxvideo.addxvideoplay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The activity-zone editor over the full-screen picture: draws the zone being edited with a handle
 * on each corner, and lets a finger drag a corner. A corner stays inside the picture (0..1 on both
 * axes). isChanged() tells whether the outline differs from the one handed in.
 */
public class CustomerAiView extends View {
    private ZoneView.Zone zone;
    /**
     * Flat x,y pairs: corner i sits at 2i and 2i+1.
     */
    private float[] original = new float[0];
    /**
     * The corner being dragged from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, else -1.
     */
    private int dragIndex = -1;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * The finger's reach in pixels, for example 72 at density 3.
     */
    private final float touchRadius;
    private final float handleRadius;

    public CustomerAiView(Context context) {
        this(context, null);
    }

    public CustomerAiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        handleRadius = 6 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);
    }

    public ZoneView.Zone getZone() {
        return zone;
    }

    /** The zone to edit; its points are moved in place. */
    public void setZone(ZoneView.Zone zone) {
        this.zone = zone;
        // A null zone or point array yields an empty snapshot; isChanged then returns false
        // through its own null check.
        ZoneView.ZonePoint[] points = zone == null || zone.getZonePoints() == null ? new ZoneView.ZonePoint[0] : zone.getZonePoints();
        original = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            original[2 * i] = points[i].x;
            original[2 * i + 1] = points[i].y;
        }
        invalidate();
    }

    /** Whether a corner was moved since setZone. */
    public boolean isChanged() {
        if (zone == null || zone.getZonePoints() == null) {
            return false;
        }
        ZoneView.ZonePoint[] points = zone.getZonePoints();
        for (int i = 0; i < points.length; i++) {
            // Exact float comparison: a corner counts as moved only if a coordinate differs from
            // the snapshot.
            if (points[i].x != original[2 * i] || points[i].y != original[2 * i + 1]) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline starts at points[0], so an empty zone draws nothing.
        if (zone == null || zone.getZonePoints() == null || zone.getZonePoints().length == 0) {
            return;
        }
        ZoneView.ZonePoint[] points = zone.getZonePoints();
        int w = getWidth();
        int h = getHeight();
        path.reset();
        path.moveTo(points[0].x * w, points[0].y * h);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x * w, points[i].y * h);
        }
        // Joins the last corner back to the first so the fill covers the whole polygon.
        path.close();
        fillPaint.setColor(zone.getZoneFillColor());
        borderPaint.setColor(zone.getZoneBorderColor());
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, borderPaint);
        for (ZoneView.ZonePoint p : points) {
            canvas.drawCircle(p.x * w, p.y * h, handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view with no size would divide by zero when a move is turned into 0..1 coordinates.
        if (zone == null || zone.getZonePoints() == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        ZoneView.ZonePoint[] points = zone.getZonePoints();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragIndex = nearest(points, event.getX(), event.getY());
                // Returning false on a miss passes the gesture on, and this view gets no moves for
                // it.
                return dragIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0) {
                    // A finger at x 1200 on a view 1080 wide gives 1.11, which clamp turns into 1.
                    points[dragIndex].set(clamp(event.getX() / getWidth()), clamp(event.getY() / getHeight()));
                    invalidate();
                }
                return dragIndex >= 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = dragIndex >= 0;
                dragIndex = -1;
                return dragged;
            default:
                return false;
        }
    }

    /** The corner within reach of the finger, or -1. */
    private int nearest(ZoneView.ZonePoint[] points, float x, float y) {
        int best = -1;
        // Starting at touchRadius means only corners within reach are taken; with <=, the later of
        // two equally near corners wins.
        float bestDistance = touchRadius;
        for (int i = 0; i < points.length; i++) {
            // The pixel distance from the finger to the corner scaled to the view.
            float d = (float) Math.hypot(points[i].x * getWidth() - x, points[i].y * getHeight() - y);
            if (d <= bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best;
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
