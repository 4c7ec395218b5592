/* Stand-in for the Baidu map and location SDK (a map renderer and GPS device, not served): only the members the app calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Draws the map's overlays (dots and polylines) and the location marker on a plain background,
 * around the map's centre, at the web-map scale of its zoom level.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public BaiduMap getMap() { return map; }

    /**
     * Does nothing in this stub, while the SDK's MapView resumes its map rendering here with the
     * activity.
     */
    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { map.overlays.clear(); }

    /** Pixels per metre at the centre's latitude. */
    private float scale() {
        double metresPerPixel = 156543.03 * Math.cos(Math.toRadians(map.center.latitude)) / Math.pow(2, map.zoom);
        return (float) (getResources().getDisplayMetrics().density / metresPerPixel);
    }

    private float x(LatLng p) {
        return getWidth() / 2f + (float) (Math.toRadians(p.longitude - map.center.longitude) * 6371008.8
                * Math.cos(Math.toRadians(map.center.latitude))) * scale();
    }

    private float y(LatLng p) {
        return getHeight() / 2f - (float) (Math.toRadians(p.latitude - map.center.latitude) * 6371008.8) * scale();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat colour stands for the map in this stub; the SDK's view draws map tiles under the
        // overlays.
        canvas.drawColor(0xFFEDEAE2);
        if (map.center == null) return;
        for (OverlayOptions o : map.overlays) {
            if (o instanceof PolylineOptions) {
                PolylineOptions line = (PolylineOptions) o;
                Path path = new Path();
                for (int i = 0; i < line.points.size(); i++) {
                    LatLng p = line.points.get(i);
                    if (i == 0) path.moveTo(x(p), y(p)); else path.lineTo(x(p), y(p));
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.width);
                paint.setColor(line.color);
                canvas.drawPath(path, paint);
            } else if (o instanceof DotOptions) {
                DotOptions dot = (DotOptions) o;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(dot.color);
                canvas.drawCircle(x(dot.center), y(dot.center), dot.radius, paint);
            }
        }
        MyLocationData me = map.myLocationData;
        if (map.myLocationEnabled && me != null) {
            LatLng p = new LatLng(me.latitude, me.longitude);
            BitmapDescriptor marker = map.myLocationConfiguration == null ? null : map.myLocationConfiguration.customMarker;
            Bitmap bitmap = marker == null ? null : BitmapFactory.decodeResource(getResources(), marker.resourceId);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x(p) - bitmap.getWidth() / 2f, y(p) - bitmap.getHeight() / 2f, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF2B9DE9);
                canvas.drawCircle(x(p), y(p), 12, paint);
            }
        }
    }
}
