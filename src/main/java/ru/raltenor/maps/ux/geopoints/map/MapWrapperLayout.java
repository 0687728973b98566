/*
 * Frame layout that lets a map marker's info window receive real touches by turning screen touches
 * into the window's own coordinates. init and setMarkerWithInfoWindow supply the map, the bottom
 * offset, the marker and the window view. dispatchTouchEvent holds back a DOWN that lands on the
 * shown window and sends the events that follow to the window. It hands the gesture back to the
 * map once the finger moves farther than touchSlop.
 */
package ru.raltenor.maps.ux.geopoints.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import ru.raltenor.maps.R;

public class MapWrapperLayout extends FrameLayout {

    public Marker marker;
    public GoogleMap map;
    public View infoWindow;
    public int bottomOffsetPixels;
    public MotionEvent downEvent;
    public boolean markerTouched;
    /**
     * Movement threshold in pixels, taken from a dimension resource. Beyond it, a press on the
     * info window turns into a map drag.
     */
    public final float touchSlop;

    public MapWrapperLayout(Context context) {
        super(context);
        touchSlop = getResources().getDimension(R.dimen.ten_dip);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = getResources().getDimension(R.dimen.ten_dip);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = getResources().getDimension(R.dimen.ten_dip);
    }

    public int getBottomOffsetPixels() {
        return bottomOffsetPixels;
    }

    public Marker getMarker() {
        return marker;
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    /**
     * Must be called before we can route map click events
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
        marker = null;
        infoWindow = null;
    }

    /**
     * Best to call this once we know the geometry of the marker and the associated info window.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        // The previous marker's window is hidden before switching, so it is not left open while
        // touches go to the new marker.
        if (this.marker != null && this.marker.isInfoWindowShown()) {
            this.marker.hideInfoWindow();
        }

        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    public final float distanceBetween(MotionEvent ev1, MotionEvent ev2) {
        return (float) Math.sqrt(Math.pow(ev1.getX() - ev2.getX(), 2) + Math.pow(ev1.getY() - ev2.getY(), 2));
    }

    public final boolean dispatchInfoWindowTouch(MotionEvent ev) {
        if (marker != null && map != null && infoWindow != null) {
            if (marker.isInfoWindowShown()) {
                Point p = map.getProjection().toScreenLocation(marker.getPosition());
                MotionEvent clonedEvent = MotionEvent.obtain(ev);
                // Treats the window as centered above the marker, with its bottom
                // bottomOffsetPixels above the marker point. Example: marker at (300,500), window
                // 200x100, offset 20. A touch at (250,420) maps to (50,40), which lies inside, so
                // it is dispatched.
                clonedEvent.offsetLocation(-p.x+infoWindow.getWidth()/2, -p.y+infoWindow.getHeight()+bottomOffsetPixels);

                float x = clonedEvent.getX();
                float y = clonedEvent.getY();
                if (0<x && 0<y && x<infoWindow.getWidth() && y<infoWindow.getHeight()) {
                    try {
                        return infoWindow.dispatchTouchEvent(clonedEvent);
                    }
                    catch (Exception ex) {
                        // A failed dispatch drops the window reference, so later touches go to the
                        // map until init or setMarkerWithInfoWindow supplies a window again.
                        infoWindow = null;
                    }
                }
            }
        }
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean forwarded = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN on the window is copied and consumed here instead of going to the map;
                // the copy is replayed if the gesture becomes a drag.
                markerTouched = dispatchInfoWindowTouch(ev);
                if (markerTouched) {
                    downEvent = MotionEvent.obtain(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != downEvent && distanceBetween(downEvent, ev) > touchSlop) {
                    // Past touchSlop, the map gets the held DOWN and the window gets a CANCEL,
                    // posted to run after this dispatch. The rest of the gesture then goes to the
                    // map.
                    super.dispatchTouchEvent(downEvent);	// send the deferred DOWN event
                    MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, downEvent.getX(), downEvent.getY(), 0);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            forwardInfoWindowTouch(MapWrapperLayout.this, cancelEvent);
                        }
                    });
                    downEvent = null;
                    markerTouched = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL free the held copy. markerTouched stays set until the next DOWN,
                // so the UP itself still reaches the window below.
                if (downEvent != null) {
                    downEvent.recycle();
                    downEvent = null;
                }
                break;
        }
        if (markerTouched && dispatchInfoWindowTouch(ev)) {
            forwarded = true;
        }
        else if (super.dispatchTouchEvent(ev)) {
            forwarded = true;
        }
        return forwarded;
    }

    public static boolean forwardInfoWindowTouch(MapWrapperLayout layout, MotionEvent e) {
        return layout.dispatchInfoWindowTouch(e);
    }
}
