/*
 * Forwards touches over a map to a separately held info window view so that views inside it react
 * to taps. A touch is mapped into the window's coordinates by placing the window centred above the
 * marker's screen point, raised by bottomOffsetPixels. A press landing inside is captured and the
 * rest of its gesture goes to the window. If the finger moves past touchSlop, the press is
 * replayed to the map and the window gets a cancel.
 */
package ru.raltenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import java.lang.ref.WeakReference;

import ru.raltenor.R;

public class MapWrapperLayout extends FrameLayout {
	private GoogleMap map;
	private Marker marker;
	/**
	 * Weak, so the layout does not keep a discarded info window alive.
	 */
	private WeakReference<View> infoWindowRef = new WeakReference<View>(null);

	private final float touchSlop = getResources().getDimension(R.dimen.ten_dip);
	private boolean downOnInfoWindow;

	private int bottomOffsetPixels;
	/**
	 * Copy of the captured press, kept for replay to the map if the finger starts dragging.
	 */
	private MotionEvent pendingDownEvent;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
		this.marker = null;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        if(this.marker != null && this.marker.isInfoWindowShown()) {
            this.marker.hideInfoWindow();
            if (infoWindow != null) {
                infoWindow.destroyDrawingCache();
            }
        }
		this.marker = marker;
		this.infoWindowRef = new WeakReference<View>(infoWindow);
	}

	private boolean dispatchToInfoWindow(MotionEvent ev) {
		if (!canDispatchToInfoWindow()) {
			return false;
		}

		// Marker at (300, 500), window 200 by 100, offset 20: shift (-200, -380), so a touch at
		// (310, 430) becomes (110, 50), which is inside.
		Point point = map.getProjection().toScreenLocation(marker.getPosition());

		// The copy is shifted so the original keeps its coordinates for the map.
		MotionEvent copyEv = MotionEvent.obtain(ev);
		copyEv.offsetLocation(
				-point.x + (infoWindowRef.get().getWidth() / 2),
				-point.y + infoWindowRef.get().getHeight() + bottomOffsetPixels );

		float x = copyEv.getX();
		float y = copyEv.getY();
		if ( isInsideInfoWindow(x,y) ) {

            try {
                return infoWindowRef.get().dispatchTouchEvent(copyEv);
            } catch (Exception e) {
                // A failing window is dropped, so canDispatchToInfoWindow returns false until a
                // new one is set.
                infoWindowRef = new WeakReference<View>(null);
                return false;
            }
        }
		return false;
	}

	private boolean isInsideInfoWindow(float x, float y) {
		return 0 < x && 0 < y
				&& x < infoWindowRef.get().getWidth()
				&& y < infoWindowRef.get().getHeight();
	}

	private boolean canDispatchToInfoWindow() {
		return marker != null && map != null
				&& infoWindowRef.get() != null
				&& marker.isInfoWindowShown();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {

		case MotionEvent.ACTION_DOWN:
			downOnInfoWindow = dispatchToInfoWindow(ev);
			if (downOnInfoWindow) {
				pendingDownEvent = MotionEvent.obtain(ev);
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if ( pendingDownEvent != null
					&& distanceBetween(pendingDownEvent, ev) > touchSlop ) {

				// The map never saw the press, so it gets the saved down event first and this move
				// through the final super call.
				super.dispatchTouchEvent(pendingDownEvent);
				postCancelEvent( createCancelEvent(pendingDownEvent) );

				pendingDownEvent = null;
				downOnInfoWindow = false;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// downOnInfoWindow stays set, so the up itself still reaches the window below.
			if (pendingDownEvent != null) {
				pendingDownEvent.recycle();
				pendingDownEvent = null;
			}
			break;

		default:
			break;
		}

		return (downOnInfoWindow && dispatchToInfoWindow(ev)) ||
				super.dispatchTouchEvent(ev);
	}

	private MotionEvent createCancelEvent(MotionEvent downEvent) {
		long now = SystemClock.uptimeMillis();
		float x = downEvent.getX();
		float y = downEvent.getY();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0);
	}

	/**
	 * Posted, so the cancel reaches the window after the current dispatch ends.
	 */
	private void postCancelEvent(final MotionEvent cancel) {
		this.post(new Runnable() {
			@Override
			public void run() {
				dispatchToInfoWindow(cancel);
			}
		});
	}

	private float distanceBetween(MotionEvent e1, MotionEvent e2) {
		return (float) Math.sqrt(
				Math.pow(e1.getX() - e2.getX(), 2)
				+ Math.pow(e1.getY() - e2.getY(), 2));
	}

	public Marker getMarker() {
		return marker;
	}

	public View getInfoWindow() {
		return infoWindowRef.get();
	}

	/**
	 * Afterwards both init and setMarkerWithInfoWindow must run again, since the reference holder
	 * itself is null.
	 */
	public void destroy(){
		map = null;
		marker = null;
		infoWindowRef = null;
		pendingDownEvent = null;
	}
}
