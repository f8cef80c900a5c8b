package com.ai.addxsettings.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ai.addx.model.ZoneBean;
import com.ai.addxsettings.R;
import com.ai.addxvideo.addxvideoplay.view.ZoneView;

import java.util.ArrayList;
import java.util.List;

/** Activity zones between the server's form (ZoneBean) and the drawn form (ZoneView.Zone). */
public final class ZoneUtils {
    private static final int[] BORDER_COLORS = {R.color.zone_border_color_1, R.color.zone_border_color_2, R.color.zone_border_color_3};
    private static final int[] FILL_COLORS = {R.color.zone_fill_color_1, R.color.zone_fill_color_2, R.color.zone_fill_color_3};

    /** The smallest zone a camera can watch: 1% of the picture. */
    public static final double MIN_ZONE_AREA = 0.01;

    private ZoneUtils() {
    }

    /**
     * The zone's outline from its vertices, "x,y,x,y,..." as fractions of the picture: for
     * example "0.2,0.2,0.8,0.2,0.8,0.8" is a triangle. Unreadable or odd numbers give no points.
     */
    public static ZoneView.Zone parseZone(ZoneBean zoneBean) {
        ZoneView.Zone zone = new ZoneView.Zone();
        if (zoneBean == null) {
            zone.setZonePoints(new ZoneView.ZonePoint[0]);
            return zone;
        }
        zone.setZoneId(zoneBean.getId());
        zone.setZoneName(zoneBean.getZoneName());
        zone.setSerialNumber(zoneBean.getSerialNumber());
        zone.setZonePoints(parsePoints(zoneBean.getVertices()).toArray(new ZoneView.ZonePoint[0]));
        return zone;
    }

    /**
     * A zone the camera cannot use, kept apart in the list (it can only be deleted): fewer than
     * three readable points, a point outside the picture (0..1 on both axes), or an outline that
     * covers less than MIN_ZONE_AREA of the picture.
     */
    public static boolean checkZoneIsBad(ZoneBean zoneBean) {
        List<ZoneView.ZonePoint> points = parsePoints(zoneBean == null ? null : zoneBean.getVertices());
        if (points.size() < 3) {
            return true;
        }
        double twiceArea = 0;
        for (int i = 0; i < points.size(); i++) {
            ZoneView.ZonePoint p = points.get(i);
            ZoneView.ZonePoint next = points.get((i + 1) % points.size());
            if (p.x < 0 || p.x > 1 || p.y < 0 || p.y > 1) {
                return true;
            }
            twiceArea += (double) p.x * next.y - (double) next.x * p.y;
        }
        return Math.abs(twiceArea) / 2 < MIN_ZONE_AREA;
    }

    private static List<ZoneView.ZonePoint> parsePoints(String vertices) {
        List<ZoneView.ZonePoint> points = new ArrayList<>();
        if (vertices == null || vertices.trim().isEmpty()) {
            return points;
        }
        String[] values = vertices.split(",");
        if (values.length % 2 != 0) {
            return points;
        }
        try {
            for (int i = 0; i < values.length; i += 2) {
                ZoneView.ZonePoint point = new ZoneView.ZonePoint();
                point.set(Float.parseFloat(values[i].trim()), Float.parseFloat(values[i + 1].trim()));
                points.add(point);
            }
        } catch (NumberFormatException e) {
            points.clear();
        }
        return points;
    }

    /** The colours of the zone at this index of a camera's zones: 0, 1, 2 and again from 0. */
    public static void setZoneColor(Context context, ZoneView.Zone zone, int index) {
        int i = Math.floorMod(index, BORDER_COLORS.length);
        zone.setZoneBorderColor(ContextCompat.getColor(context, BORDER_COLORS[i]));
        zone.setZoneFillColor(ContextCompat.getColor(context, FILL_COLORS[i]));
    }
}
