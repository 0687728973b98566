package unnamed;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import ru.raltenor.maps.ux.geopoints.map.GeoPointsMapFragment;

/**
 * Camera callback of GeoPointsMapFragment.showBalloon: once the zoom to the marker has finished,
 * a tap is simulated on the marker's screen point, so the map opens its balloon as if the user had
 * tapped it.
 */
public class BalloonShowCallback implements GoogleMap.CancelableCallback {

    public final GeoPointsMapFragment fragment;
    public final GoogleMap map;
    public final Marker marker;
    public final Long atmId;
    public final Long officeId;

    public BalloonShowCallback(GeoPointsMapFragment fragment, GoogleMap map, Marker marker, Long atmId, Long officeId) {
        this.fragment = fragment;
        this.map = map;
        this.marker = marker;
        this.atmId = atmId;
        this.officeId = officeId;
    }

    @Override
    public void onFinish() {
        if (!fragment.isAdded() || fragment.getView() == null || marker.getPosition() == null) {
            return;
        }
        if (map.getProjection() == null) {
            return;
        }
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        long now = SystemClock.uptimeMillis();
        // The fragment's view is the map wrapper, which routes the tap to the marker.
        View target = fragment.getView();
        dispatchTouch(target, now, MotionEvent.ACTION_DOWN, point);
        dispatchTouch(target, now, MotionEvent.ACTION_UP, point);
    }

    @Override
    public void onCancel() {
    }

    public final void dispatchTouch(View target, long now, int action, Point point) {
        MotionEvent event = MotionEvent.obtain(now, now, action, (float) point.x, (float) point.y, 0);
        target.dispatchTouchEvent(event);
        // Obtained events are recycled right after dispatch.
        event.recycle();
    }
}
