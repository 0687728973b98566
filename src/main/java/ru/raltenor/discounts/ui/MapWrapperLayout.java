package ru.raltenor.discounts.ui;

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

import java.lang.ref.WeakReference;

import ru.raltenor.discounts.R;

/**
 * Wraps a map so touches that land on a marker's info window are sent to that view instead of the
 * map.
 */
public class MapWrapperLayout extends FrameLayout {

    /**
     * Map used to project the marker position to the screen
     */
    public GoogleMap map;
    /**
     * Marker that holds an open info window
     */
    public Marker marker;
    /**
     * Vertical offset of the info window relative to the marker position, used to map touches into the info window.
     */
    public int infoWindowYOffset;
    /**
     * True while we are waiting for the event to play out, false otherwise
     */
    public boolean markerTouched;
    /**
     * We wait for the end of the event stream before passing things on to the map
     */
    public MotionEvent pendingDownEvent;

    /**
     * Distance in pixels a pressed finger may move before the press is handed back to the map as a
     * drag.
     */
    public final float touchSlop;

    public MapWrapperLayout(Context context) {
        super(context);
        touchSlop = getResources().getDimension(R.dimen.ten_dip);
    }

    public final float distance(MotionEvent e1, MotionEvent e2) {
        return (float) Math.sqrt(Math.pow(e1.getX() - e2.getX(), 2) + Math.pow(e1.getY() - e2.getY(), 2));
    }

    public final MotionEvent createCancelEvent(MotionEvent source) {
        long upTimeInMs = SystemClock.uptimeMillis();
        return MotionEvent.obtain(upTimeInMs, upTimeInMs, MotionEvent.ACTION_CANCEL, source.getX(), source.getY(), 0);
    }

    /**
     * Forwards the touch event to the info window view
     */
    public final boolean forwardTouchToInfoWindow(MotionEvent ev) {
        if (!isInfoWindowActive()) {
            return false;
        }

        final Point markerPosition = map.getProjection().toScreenLocation(marker.getPosition());
        MotionEvent copy = MotionEvent.obtain(ev);
        // Moves the event into info window coordinates. The window is treated as horizontally
        // centred on the marker and sitting fully above it, raised by infoWindowYOffset.
        copy.offsetLocation(-markerPosition.x + infoWindow.get().getWidth() / 2, -markerPosition.y + infoWindow.get().getHeight() + infoWindowYOffset);

        // The bounds test is exclusive on all edges, so a touch exactly on x or y 0 is not
        // forwarded.
        if (!isInsideInfoWindow(copy.getX(), copy.getY())) {
            return false;
        }

        try {
            if (infoWindow.get().dispatchTouchEvent(copy)) {
                return true;
            }
        } catch (Exception e) {
            // We crush the info window reference, since this shouldn't be used again
            infoWindow = new WeakReference<View>(null);
        }
        return false;
    }

    public void destroy() {
        map = null;
        marker = null;
        // After destroy, infoWindow is null and isInfoWindowActive throws on the next touch, so
        // this view must not receive events any more.
        infoWindow = null;
        pendingDownEvent = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down event on the info window is held back from the map until the gesture is
                // resolved as a tap or a drag.
                markerTouched = forwardTouchToInfoWindow(ev);
                if (markerTouched) {
                    // If marker touched, wait for up event
                    pendingDownEvent = MotionEvent.obtain(ev);
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Once the finger passes touchSlop, the held down event is replayed to the map so
                // it can pan. The info window is sent a posted cancel.
                if (pendingDownEvent != null && distance(pendingDownEvent, ev) > touchSlop) {
                    // The held down event is not recycled here, unlike on up or cancel.
                    super.dispatchTouchEvent(pendingDownEvent);
                    postForwardTouch(createCancelEvent(pendingDownEvent));
                    pendingDownEvent = null;
                    markerTouched = false;
                }

                if (markerTouched && forwardTouchToInfoWindow(ev)) {
                    return true;
                }

                if (super.dispatchTouchEvent(ev)) {
                    return true;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pendingDownEvent != null) {
                    pendingDownEvent.recycle();
                    pendingDownEvent = null;
                }
            // Up and cancel fall through on purpose, so after the pending event is released they
            // are still forwarded to the info window or the map.
            default:
                // Pass to the superclass if it's not a down event
                if (markerTouched && forwardTouchToInfoWindow(ev)) {
                    return true;
                }
                if (super.dispatchTouchEvent(ev)) {
                    return true;
                }
        }

        return false;
    }

    public final boolean isInfoWindowActive() {
        return marker != null && map != null && infoWindow.get() != null && marker.isInfoWindowShown();
    }

    public final boolean isInsideInfoWindow(float x, float y) {
        return 0f < x && 0f < y && x < infoWindow.get().getWidth() && y < infoWindow.get().getHeight();
    }

    /**
     * Forwards the given event to the info window asynchronously.
     */
    public final void postForwardTouch(final MotionEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                forwardTouchToInfoWindow(event);
            }
        });
    }

    /**
     * Info window view of the current marker
     */
    public WeakReference<View> infoWindow = new WeakReference<View>(null);

    public View getInfoWindow() {
        return infoWindow.get();
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * Resets the marker so a new map never sees a marker from a previous one.
     */
    public void init(GoogleMap map, int infoWindowOffsetY) {
        this.map = map;
        infoWindowYOffset = infoWindowOffsetY;
        marker = null;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        if (this.marker != null && this.marker.isInfoWindowShown()) {
            this.marker.hideInfoWindow();
            // Drops the drawing cache of the incoming view, not of the view that belonged to the
            // marker being hidden.
            if (infoWindow != null) {
                infoWindow.destroyDrawingCache();
            }
        }
        this.marker = marker;
        // Held weakly so this layout does not keep a discarded info window view alive.
        this.infoWindow = new WeakReference<View>(infoWindow);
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

}
