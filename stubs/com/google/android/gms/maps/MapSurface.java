// Part of the Google Maps stand-in (play-services-maps, not served by any registry here): the view a map draws on,
// a plain background with its circles, polylines and markers; a tap near a marker reports that marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

final class MapSurface extends View {
    final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapSurface(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a flat colour is painted here, unlike the Google Maps view, which draws map tiles
        // beneath the shapes.
        canvas.drawColor(Color.rgb(229, 227, 223));
        Projection projection = map.getProjection();
        float density = getResources().getDisplayMetrics().density;
        for (Circle circle : map.circles) {
            if (!circle.isVisible() || circle.getCenter() == null) {
                continue;
            }
            Point c = projection.toScreenLocation(circle.getCenter());
            float radius = (float) (circle.getRadius() * projection.pixelsPerMetre());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c.x, c.y, radius, paint);
            if (circle.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.getStrokeWidth());
                paint.setColor(circle.getStrokeColor());
                canvas.drawCircle(c.x, c.y, radius, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            Point last = null;
            for (LatLng p : line.getPoints()) {
                Point next = projection.toScreenLocation(p);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, next.x, next.y, paint);
                }
                last = next;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            BitmapDescriptor icon = marker.getIcon();
            paint.setAlpha((int) (255 * marker.getAlpha()));
            if (icon.getBitmap() != null) {
                Bitmap b = icon.getBitmap();
                canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight(), paint);
            } else if (icon.getResourceId() != 0) {
                Drawable d = getResources().getDrawable(icon.getResourceId(), null);
                int size = (int) (32 * density);
                d.setBounds(p.x - size / 2, p.y - size, p.x + size / 2, p.y);
                d.draw(canvas);
            } else {
                paint.setColor(Color.HSVToColor(new float[] {icon.getHue(), 1f, 1f}));
                // The default marker is a plain circle of the hue in this stub, not the library's
                // pin image.
                canvas.drawCircle(p.x, p.y - 12 * density, 10 * density, paint);
            }
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(14 * density);
                paint.setTextAlign(Paint.Align.CENTER);
                // The info window here is bare title text above the marker, unlike the library's
                // bubble drawn around the title.
                canvas.drawText(marker.getTitle(), p.x, p.y - 36 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            Projection projection = map.getProjection();
            float reach = 24 * getResources().getDisplayMetrics().density;
            for (Marker marker : new ArrayList<>(map.markers)) {
                if (!marker.isVisible() || marker.getPosition() == null) {
                    continue;
                }
                Point p = projection.toScreenLocation(marker.getPosition());
                if (Math.hypot(p.x - event.getX(), p.y - reach / 2 - event.getY()) <= reach) {
                    map.onMarkerTapped(marker);
                    break;
                }
            }
        }
        // Drags and pinches are consumed but the camera never moves here, unlike the library's
        // map, which pans and zooms on them.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
