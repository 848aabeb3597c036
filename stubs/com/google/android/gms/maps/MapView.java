// Stand-in for com.google.android.gms.maps.MapView of Google Maps (com.google.android.gms:play-services-maps
// forwards to Google Play services, which these machines lack): a plain background with each marker
// of its GoogleMap drawn as a dot, its picture (the app's marker with its title) above it; a tap on
// a marker goes to the marker-click listener. getMapAsync answers on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE6E2D6);
        paint.setColor(0xFFD0342C);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            float[] at = map.toScreen(marker.getPosition(), getWidth(), getHeight());
            canvas.drawCircle(at[0], at[1], 8, paint);
            if (marker.icon != null && marker.icon.bitmap != null) {
                canvas.drawBitmap(marker.icon.bitmap, at[0] - marker.icon.bitmap.getWidth() / 2f,
                        at[1] - 10 - marker.icon.bitmap.getHeight(), null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
            for (Marker marker : map.markers) {
                float[] at = map.toScreen(marker.getPosition(), getWidth(), getHeight());
                if (Math.hypot(at[0] - event.getX(), at[1] - event.getY()) < 48) {
                    map.markerClickListener.onMarkerClick(marker);
                    break;
                }
            }
        }
        return true;
    }
}
