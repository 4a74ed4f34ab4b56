// Stand-in for Google Maps (play-services-maps, not served by any registry here): a circle the map holds.
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private double radius;
    /**
     * Stroke and fill are fixed in this stub, unlike the Google Maps Circle, whose setters change
     * them; the options' zIndex is dropped.
     */
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
