// Stand-in for Google Maps (play-services-maps, not served by any registry here): turns map points into screen
// pixels and back for the camera and the view's size, in the web Mercator projection.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    /** Pixels that the whole world, 360 degrees, takes at the camera's zoom. */
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        worldSize = 256 * density * Math.pow(2, camera.zoom);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2);
    }

    public Point toScreenLocation(LatLng point) {
        double x = (point.longitude - camera.target.longitude) / 360 * worldSize + width / 2.0;
        double y = (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * worldSize + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = camera.target.longitude + (point.x - width / 2.0) / worldSize * 360;
        double y = mercatorY(camera.target.latitude) + (point.y - height / 2.0) / worldSize;
        return new LatLng(latitude(y), longitude);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }

    /** Pixels per metre on the ground at the camera's latitude. */
    double pixelsPerMetre() {
        return worldSize / (40075016.686 * Math.cos(Math.toRadians(camera.target.latitude)));
    }
}
