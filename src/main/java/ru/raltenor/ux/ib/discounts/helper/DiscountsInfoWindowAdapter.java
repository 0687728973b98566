/*
 * Builds the contents of map info windows for discount markers. A single marker gets a text view
 * with its title; a cluster gets a list of up to three child rows plus a row offering the rest.
 * The built view is registered with the fragment's MapWrapperLayout, which the adapter consults to
 * reuse the view for the same marker or to detach a stale one. Row touch listeners built on
 * AbstractClusterTouchListener highlight a row on press, fade the highlight after release and open
 * discount details through DiscountsMapFragment when the touch ends inside. The list itself
 * absorbs touches near its bounds.
 */
package ru.raltenor.ux.ib.discounts.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import java.util.List;

import ru.raltenor.R;
import ru.raltenor.ui.MapWrapperLayout;
import ru.raltenor.ux.ib.discounts.DiscountsMapFragment;

public class DiscountsInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private static final int COLOR_SELECTED_RES_ID = R.color.blue_light;

    private final DiscountsMapFragment fragment;

    private final MapWrapperLayout mapWrapperLayout;

    /**
     * The wrapper layout is read once here, so a layout set on the fragment later is not picked
     * up.
     */
    public DiscountsInfoWindowAdapter(DiscountsMapFragment fragment) {
        this.fragment = fragment;
        this.mapWrapperLayout = fragment.getMapWrapperLayout();
    }

    /**
     * Returning null keeps the default info window frame, so only getInfoContents supplies the
     * inner view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A view already held for this same marker is returned as is. For any other marker, the
        // held view is first detached from its current parent, since an Android view can have only
        // one parent.
        if (hasInfoWindow()) {
            if (marker.equals(mapWrapperLayout.getMarker()) ) {
                return mapWrapperLayout.getInfoWindow();
            }

            removeInfoWindowFromParent();
        }

        if (!marker.isCluster()) {
            return createMarkerView(marker);
        } else {
            return createClusterView(marker);
        }
    }

    private void removeInfoWindowFromParent() {
        if (hasInfoWindow()) {
             final View infoWindow = mapWrapperLayout.getInfoWindow();
            if (infoWindow.getParent() != null) {
                final ViewParent parent = infoWindow.getParent();
                if (parent instanceof ViewManager) {
                    try {
                        ((ViewManager) parent).removeView(infoWindow);
                    } catch (Exception e) { }
                }
            }
        }
    }

    private boolean hasInfoWindow() {
        return mapWrapperLayout!=null && mapWrapperLayout.getInfoWindow()!=null;
    }

    private View createClusterView(Marker marker) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.custom_baloons_list, null);

        List<Marker> markers = marker.getMarkers();
        // Only the first three markers get rows. At the fourth, the more-points row is shown with
        // the full count and the loop stops. For five markers, rows for indexes 0 to 2 are added
        // and the row text is built with 5.
        for (int i = 0; i < markers.size(); i++) {

            if (i < 3) {
                final Marker markerItem = markers.get(i);
                // Rows go through getInfoContents, so a child that is itself a cluster gets its
                // own list view. addView at index 0 puts each new row on top, reversing the list
                // order.
                View viewItem = getInfoContents(markers.get(i));
                // Here the listener's marker is the child marker, so releasing on the row opens
                // that child's details.
                viewItem.setOnTouchListener(new OnTouchToClusterMarkerListener(fragment, mapWrapperLayout, markerItem));
                view.addView(viewItem, 0);
            } else {
                View viewItem = view.findViewById(R.id.fl_morePoints);
                viewItem.setVisibility(View.VISIBLE);
                setMorePointsText(viewItem, R.id.tv_morePoints, markers.size());
                viewItem.setOnTouchListener(new OnTouchToButtonClusterListener(fragment, mapWrapperLayout, marker));
                break;
            }

        }
        view.setOnTouchListener(new EmptyOnTouchListener(fragment.getActivity()));

        // The cluster and its list are registered after the loop, so this is the view that later
        // calls for the same cluster return.
        mapWrapperLayout.setMarkerWithInfoWindow(marker, view);
        return view;
    }

    private void setMorePointsText(View parentView, int tvId, int size) {
        final View tvMorePoints = parentView.findViewById(tvId);
        if (tvMorePoints != null) {
            ((TextView) tvMorePoints).setText(getMorePointsText(size));
        }
    }

    private String getMorePointsText(int size) {
        // Chooses one of two string resources by isTablet, each formatted with the total marker
        // count.
        return fragment.isTablet() ? fragment.getString(R.string.pokazat_na_karte_x, size) : fragment.getString(R.string.esche_x, size);
    }

    private View createMarkerView(Marker marker) {
        TextView textView = (TextView) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.custom_baloon_discount, null);

        textView.setText(marker.getTitle());

        return textView;
    }

    /**
     * Dispatches touches to three hooks: ACTION_DOWN to onPress, ACTION_UP to onRelease, and
     * anything else to onMove. The pressed flag is updated only after each hook runs, so onRelease
     * still sees the state left by the last down or move.
     */
    static abstract class AbstractClusterTouchListener implements View.OnTouchListener {

        private DiscountsMapFragment fragment;
        private MapWrapperLayout mapWrapperLayout;
        private Marker clusterMarker;

        private boolean pressed = false;

        AbstractClusterTouchListener(DiscountsMapFragment fragment, MapWrapperLayout mapWrapperLayout, Marker clusterMarker) {
            this.fragment =  fragment;
            this.mapWrapperLayout = mapWrapperLayout;
            this.clusterMarker = clusterMarker;
        }

        public Marker getClusterMarker() {
            return clusterMarker;
        }

        public DiscountsMapFragment getFragment() {
            return fragment;
        }

        public MapWrapperLayout getMapWrapperLayout() {
            return mapWrapperLayout;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final boolean result;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    result = onPress(v, event);
                    pressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    result = onRelease(v, event);
                    pressed = false;
                    // Every release clears the marker and view held by the wrapper layout, so the
                    // next getInfoContents call builds a fresh view.
                    getMapWrapperLayout().setMarkerWithInfoWindow(null, null);
                    break;
                default:
                    result = onMove(v, event);
                    // While moving, pressed tracks whether the finger is still inside the view, so
                    // a drag that ends outside leaves it false.
                    pressed = isInside(v, event);
                    break;
            }
            return result;
        }

        boolean onPress(View v, MotionEvent event) {
            return false;
        }

        boolean onRelease(View v, MotionEvent event) {
            return false;
        }

        boolean onMove(View v, MotionEvent event) {
            return false;
        }

        /**
         * After recolouring, the cluster's info window is shown again so the map picks up the
         * changed view.
         */
        void highlight(final View view, int color) {
            try {
                view.setBackgroundColor(color);
                clusterMarker.showInfoWindow();
            } catch(Exception e) {
            }
        }

        boolean isPressed() {
            return pressed;
        }

        /**
         * Uses view-local coordinates with inclusive edges; for a 200 by 50 view, (200, 50) is
         * inside and (201, 10) is not.
         */
        boolean isInside(View view, MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            return ((0 <= x) && (x <= view.getWidth())) &&
                    ((0 <= y) && (y <= view.getHeight()));
        }

    }

    public static class OnTouchToClusterMarkerListener extends AbstractClusterTouchListener {

            public OnTouchToClusterMarkerListener(DiscountsMapFragment fragment, MapWrapperLayout mapWrapperLayout, Marker clusterMarker) {
                super(fragment, mapWrapperLayout, clusterMarker);
            }

            @Override
            boolean onPress(final View v, MotionEvent event) {
                // Returning true consumes the gesture, so the later move and up events reach this
                // listener.
                highlight(v, getFragment().getResources().getColor(COLOR_SELECTED_RES_ID));
                return true;
            }

            @Override
            boolean onRelease(final View view, MotionEvent event) {
                if (!getFragment().isDetached() && isPressed()) {
                    // The highlight is cleared 300 ms later only if no new press began meanwhile
                    // and the fragment is still attached.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getFragment().isDetached() && !isPressed()) {
                                highlight(view, Color.TRANSPARENT);
                            }
                        }
                    }, 300);

                    // Details open only when the finger lifts inside the row.
                    if (isInside(view, event)) {
                        DiscountsMapFragment.detailsDiscountByMarker(getFragment(), getClusterMarker());
                    }
                }
                return true;
            }

            @Override
            boolean onMove(View view, MotionEvent event) {
                // Dragging out clears the highlight; onTouch then sets pressed to false, so a
                // later release outside opens nothing.
                if (!getFragment().isDetached() && isPressed() && !isInside(view, event)) {
                    highlight(view, Color.TRANSPARENT);
                }
                return true;
            }

        }

    /**
     * Used for the more-points row, whose marker is the whole cluster. It behaves like the row
     * listener, except that onMove does not check whether the fragment is detached.
     */
    public static class OnTouchToButtonClusterListener extends AbstractClusterTouchListener {
        public OnTouchToButtonClusterListener(DiscountsMapFragment fragment, MapWrapperLayout mapWrapperLayout, Marker clusterMarker) {
            super(fragment, mapWrapperLayout, clusterMarker);
        }

        @Override
        boolean onPress(final View v, MotionEvent event) {
            highlight(v, getFragment().getResources().getColor(COLOR_SELECTED_RES_ID));
            return true;
        }

        @Override
        boolean onRelease(final View view, MotionEvent event) {
            if (!getFragment().isDetached() && isPressed()) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!getFragment().isDetached() && !isPressed()) {
                            highlight(view, Color.TRANSPARENT);
                        }
                    }
                }, 300);
                if (isInside(view, event)) {
                    DiscountsMapFragment.detailsDiscountByMarker(getFragment(), getClusterMarker());
                }
            }
            return true;
        }

        @Override
        boolean onMove(View view, MotionEvent event) {
            if (isPressed() && !isInside(view, event)) {
                highlight(view, Color.TRANSPARENT);
            }
            return true;
        }
    }

    public static class EmptyOnTouchListener implements View.OnTouchListener {

        private final float touchSlop;

        EmptyOnTouchListener(Context context) {
            // getDimension returns the resource size in pixels, so the slop scales with screen
            // density.
            touchSlop = context.getResources().getDimension(R.dimen.five_dip);
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Поглощаем касания в пределах view, расширенных на touchSlop
            float x = e.getX();
            float y = e.getY();
            // For a 100 by 40 view with a slop of 5, x from -5 to 105 and y from -5 to 45 return
            // true; anything farther out returns false and leaves the touch unconsumed.
            return (((-touchSlop <= x) && (x <= (v.getWidth() + touchSlop))) &&
                    ((-touchSlop <= y) && (y <= (v.getHeight() + touchSlop))));
        }
    }
}
