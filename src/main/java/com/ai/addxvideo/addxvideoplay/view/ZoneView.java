/*
 * Holds a list of zones and paints each one over the view. onDraw scales every corner's fractional
 * x and y by the current width and height, joins the corners into a closed path, fills it in the
 * zone's fill colour and then strokes it in the zone's border colour. Zones with fewer than three
 * corners are not drawn. Zone carries the per-zone data that the drawing uses along with its id,
 * name, serial and selection flag. ZonePoint is one corner.
 */
package com.ai.addxvideo.addxvideoplay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws activity zones over a camera picture: each zone is a polygon of points given as fractions
 * (0..1) of the view's width and height, filled and outlined in the zone's colours.
 */
public class ZoneView extends View {
    /**
     * The view's own list. setZones copies entries into it, so later changes to the caller's list
     * are not seen.
     */
    private final List<Zone> zones = new ArrayList<>();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One path, reset and rebuilt for each zone on every draw.
     */
    private final Path path = new Path();

    public ZoneView(Context context) {
        this(context, null);
    }

    public ZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is 2 dp wide, in pixels for this screen's density.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The new zones replace the old ones. A null list leaves none, and invalidate schedules the
     * redraw.
     */
    public void setZones(List<Zone> zones) {
        this.zones.clear();
        if (zones != null) {
            this.zones.addAll(zones);
        }
        invalidate();
    }

    /**
     * Returns the internal list itself. Changes made through it show only when something next
     * invalidates the view.
     */
    public List<Zone> getZones() {
        return zones;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        for (Zone zone : zones) {
            ZonePoint[] points = zone.getZonePoints();
            // Fewer than three corners enclose no area, so such zones, and zones without points,
            // are skipped.
            if (points == null || points.length < 3) {
                continue;
            }
            path.reset();
            // Corners are fractions of the view's size and are not clamped. On a 400 × 300 view,
            // (0.5, 0.2) lands at (200, 60).
            path.moveTo(points[0].x * w, points[0].y * h);
            for (int i = 1; i < points.length; i++) {
                path.lineTo(points[i].x * w, points[i].y * h);
            }
            // Closing adds the edge from the last corner back to the first.
            path.close();
            fillPaint.setColor(zone.zoneFillColor);
            borderPaint.setColor(zone.zoneBorderColor);
            // Fill is drawn before border so the outline stays on top of the fill.
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, borderPaint);
        }
    }

    /** One zone: id and name on the server, its outline and colours, and its selection here. */
    public static class Zone {
        /** -1000 until the zone is saved (the server gives the id). */
        private int zoneId = -1000;
        private String zoneName;
        private String serialNumber;
        private ZonePoint[] zonePoints;
        /**
         * Colours are packed ARGB ints handed to Paint.setColor. Changing them does not redraw the
         * view.
         */
        private int zoneBorderColor;
        private int zoneFillColor;
        private boolean isSelect;

        public int getZoneId() {
            return zoneId;
        }

        public void setZoneId(int zoneId) {
            this.zoneId = zoneId;
        }

        public String getZoneName() {
            return zoneName;
        }

        public void setZoneName(String zoneName) {
            this.zoneName = zoneName;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public ZonePoint[] getZonePoints() {
            return zonePoints;
        }

        public void setZonePoints(ZonePoint[] zonePoints) {
            this.zonePoints = zonePoints;
        }

        public int getZoneBorderColor() {
            return zoneBorderColor;
        }

        public int getZoneFillColor() {
            return zoneFillColor;
        }

        public void setZoneBorderColor(int zoneBorderColor) {
            this.zoneBorderColor = zoneBorderColor;
        }

        public void setZoneFillColor(int zoneFillColor) {
            this.zoneFillColor = zoneFillColor;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

    /** A corner of a zone, as fractions of the picture's width (x) and height (y). */
    public static class ZonePoint {
        /**
         * Fractions of the view's width and height. onDraw reads these fields directly.
         */
        public float x;
        public float y;

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
