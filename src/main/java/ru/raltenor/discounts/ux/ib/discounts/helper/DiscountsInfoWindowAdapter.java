/*
 * Builds the contents of map info windows: a title view for a single marker, or for a cluster a
 * list of up to three child rows plus a row showing the total count. The current info window and
 * its marker are shared with MapWrapperLayout, so a repeat request for the same marker gets the
 * same view back and any other request first detaches the old one. Row listeners highlight a row
 * on press, clear it 300 ms after release unless pressed again, and on a release inside the row
 * call DiscountsMapFragment.detailsDiscountByMarker; each release also clears the window
 * registered in the layout.
 */
package ru.raltenor.discounts.ux.ib.discounts.helper;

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

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.MapWrapperLayout;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsMapFragment;

public class DiscountsInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * A colour resource id, not a colour value; onDown resolves it through the fragment's
     * resources.
     */
    public static final int COLOR_SELECTED_RES_ID = R.color.blue_light;
    public final DiscountsMapFragment fragment;
    public final MapWrapperLayout mapWrapperLayout;

    public static int getSelectedColor(){
        return COLOR_SELECTED_RES_ID;
    }

    public DiscountsInfoWindowAdapter(DiscountsMapFragment fragment) {
        this.fragment = fragment;
        // Taken once here; if it is null, hasInfoWindow stays false and windows are never reused
        // or removed.
        this.mapWrapperLayout = fragment.getMapWrapperLayout();
    }

    /**
     * Rows are inserted at index 0, so they appear in reverse list order: for [a, b, c] the list
     * reads c, b, a. On the fourth marker the count row is shown and the loop stops, so five
     * markers give three rows plus a row reporting 5, the full size rather than the remainder.
     */
    public final View createClusterInfoView(final Marker marker) {
        final LinearLayout info = (LinearLayout) LayoutInflater.from(
                fragment.getActivity()).inflate(R.layout.custom_baloons_list, null);

        final List<Marker> markers = marker.getMarkers();

        for (int i = 0; i < markers.size(); i++) {
            if (i < 3) {
                final Marker childMarker = markers.get(i);
                // Built through getInfoContents, so a child that is itself a cluster gets a nested
                // list.
                final View infoMarker = getInfoContents(markers.get(i));

                final OnTouchToClusterMarkerListener touchToClusterMarkerListener =
                        new OnTouchToClusterMarkerListener(fragment, mapWrapperLayout, childMarker);

                infoMarker.setOnTouchListener(touchToClusterMarkerListener);
                info.addView(infoMarker, 0);
            } else {
                // The count row must exist in the inflated layout; it is only made visible when
                // there are more than three markers.
                final View viewMorePoints = info.findViewById(R.id.fl_morePoints);
                viewMorePoints.setVisibility(View.VISIBLE);
                setMoreCountText(viewMorePoints, R.id.tv_morePoints, markers.size());
                viewMorePoints.setOnTouchListener(
                        new OnTouchToButtonClusterListener(fragment, mapWrapperLayout, marker));
                break;
            }
        }

        // Consumes touches that land on the list outside its rows, with a small margin.
        info.setOnTouchListener(new EmptyOnTouchListener(fragment.getActivity()));
        // Registering the pair lets getInfoContents hand back this same view, listeners included,
        // when this marker asks again.
        mapWrapperLayout.setMarkerWithInfoWindow(marker, info);
        return info;
    }

    /**
     * Formats the count into one of two string resources, picked by isTablet.
     */
    public final String getMarkerCountText(int markerCount) {
        if(fragment.isTablet()){
            return fragment.getString(R.string.pokazat_na_karte_x, markerCount);
        } else {
            return fragment.getString(R.string.esche_x, markerCount);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null here makes the map keep its default frame and ask getInfoContents for the
        // inner view.
        return null;
    }

    public final View createSingleInfoView(Marker marker) {
        final TextView v = (TextView) LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.custom_baloon_discount, null);
        v.setText(marker.getTitle());
        return v;
    }

    public final boolean hasInfoWindow() {
        return mapWrapperLayout != null && mapWrapperLayout.getInfoWindow() != null;
    }

    /**
     * Does nothing when no window is registered or it is already detached; a failure inside
     * removeView is swallowed.
     */
    public final void removeInfoWindow() {
        if (!hasInfoWindow()) {
            return;
        }

        final View infoWindow = mapWrapperLayout.getInfoWindow();

        if (infoWindow.getParent() == null) {
            return;
        }

        final ViewParent parent = infoWindow.getParent();
        // Only a ViewManager parent can remove the child.
        if (parent instanceof ViewManager) {
            try {
                ((ViewManager) parent).removeView(infoWindow);
            } catch (Exception exception) {
            }
        }
    }

    public final void setMoreCountText(View parentView, int textViewRes, int markerCount) {
        final View view = parentView.findViewById(textViewRes);
        if (view == null) {
            return;
        }
        final TextView textView = (TextView) view;
        textView.setText(getMarkerCountText(markerCount));
    }

    /**
     * Same marker as the registered one: the existing view comes back unchanged, keeping its
     * highlight and listeners. Any other marker: the old view is detached before a new one is
     * built.
     */
    @Override
    public View getInfoContents(Marker marker) {
        if (hasInfoWindow()) {
            if (marker.equals(mapWrapperLayout.getMarker())) {
                return mapWrapperLayout.getInfoWindow();
            }
            removeInfoWindow();
        }

        if (!marker.isCluster()) {
            return createSingleInfoView(marker);
        } else {
            return createClusterInfoView(marker);
        }
    }

    /**
     * Accepts touches inside the view widened by the five_dip dimension on each side. Example:
     * width 100 and slop 5 accept x from -5 to 105.
     */
    public static class EmptyOnTouchListener implements View.OnTouchListener {
        public final float slop;

        public EmptyOnTouchListener(Context context) {
            slop = context.getResources().getDimension(R.dimen.five_dip);
        }

        @Override
        public boolean onTouch(View view, final MotionEvent event) {
            final float x = event.getX();
            final float y = event.getY();
            return -slop <= x && x <= view.getWidth() + slop && -slop <= y && y <= view.getHeight()
                    + slop;
        }
    }

    /**
     * Tracks press state around three hooks: pressed turns true after a down, false after an up,
     * and after any other event reflects whether the pointer is still inside the view.
     */
    public static abstract class MarkerTouchListener implements View.OnTouchListener {
        public MapWrapperLayout mapLayout;
        public Marker marker;
        public DiscountsMapFragment fragment;
        public boolean pressed = false;

        public MarkerTouchListener(DiscountsMapFragment fragment, MapWrapperLayout mapLayout,
                                   Marker marker) {
            this.fragment = fragment;
            this.mapLayout = mapLayout;
            this.marker = marker;
        }

        public boolean isPressed(){
            return pressed;
        }

        /**
         * Exact bounds with no margin, unlike EmptyOnTouchListener.
         */
        public boolean isInsideView(View view, MotionEvent event){
            final float x = event.getX();
            final float y = event.getY();
            return 0 <= x && x <= view.getWidth() && 0 <= y && y <= view.getHeight();
        }

        /**
         * The parameter is the row view while this.marker is the map marker; the marker's info
         * window is shown again so the new row colour appears. Any failure is ignored.
         */
        public void setHighlight(View marker, int color){
            try {
                marker.setBackgroundColor(color);
                this.marker.showInfoWindow();
            } catch (Exception ignored) {
            }
        }

        public Marker getClusterMarker() {
            return marker;
        }

        public DiscountsMapFragment getFragment() {
            return this.fragment;
        }

        public MapWrapperLayout getMapWrapperLayout() {
            return this.mapLayout;
        }

        /**
         * Each hook runs before pressed is updated, so it sees the state left by the previous
         * event. Example: dragging out, onMove sees pressed true and outside, clears the
         * highlight, then pressed becomes false, so the following onUp does nothing.
         */
        @Override
        public boolean onTouch(final View marker, final MotionEvent event) {
            boolean result;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    result = onDown(marker, event);
                    pressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    result = onUp(marker, event);
                    pressed = false;
                    // убираем InfoWindow только при отпускании (сразу мы смотрим на него)
                    getMapWrapperLayout().setMarkerWithInfoWindow(null, null);
                    break;
                default:
                    // Covers ACTION_MOVE and every other action, including a cancel.
                    result = onMove(marker, event);
                    pressed = isInsideView(marker, event);
                    break;
            }
            return result;
        }

        public boolean onMove(View marker, MotionEvent event){
            return false;
        }

        public boolean onDown(View marker, MotionEvent event){
            return false;
        }

        public boolean onUp(View marker, MotionEvent event){
            return false;
        }

    }

    /**
     * Listener for the count row; it opens details for the whole cluster marker it was given.
     */
    public static class OnTouchToButtonClusterListener extends MarkerTouchListener {

        public OnTouchToButtonClusterListener(DiscountsMapFragment fragment, MapWrapperLayout mapLayout, Marker marker) {
            super(fragment, mapLayout, marker);
        }

        @Override
        public boolean onMove(final View marker, MotionEvent event) {
            // когда нажатие вышло за пределы
            if (isPressed()) {
                // Clears the highlight only on the move that first leaves the view, since pressed
                // is false afterwards.
                if (!isInsideView(marker, event)) {
                    setHighlight(marker, Color.TRANSPARENT);
                }
            }

            return true;
        }

        @Override
        public boolean onDown(final View marker, MotionEvent event) {
            final int color = getFragment().getResources().getColor(getSelectedColor());
            setHighlight(marker, color);
            return true;
        }

        @Override
        public boolean onUp(final View marker, MotionEvent event) {
            // Acts only if the pointer was still inside the view at the last event before the
            // release.
            if (!getFragment().isDetached() && isPressed()) {
                // снимаем подсветку с задержкой
                marker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getFragment().isDetached()) {
                            return;
                        }
                        // A new press within the 300 ms sets pressed again, so the highlight is
                        // kept.
                        if (!isPressed()) {
                            setHighlight(marker, Color.TRANSPARENT);
                        }
                    }
                }, 300);

                // действие для текущей кнопки
                if (isInsideView(marker, event)) {
                    // раскрываем кластер
                    DiscountsMapFragment.detailsDiscountByMarker(getFragment(), this.getClusterMarker());
                }
            }

            return true;
        }
    }

    /**
     * Listener for one child row; the stored marker is the child, so getClusterMarker returns the
     * child marker here.
     */
    public static class OnTouchToClusterMarkerListener extends MarkerTouchListener {

        public OnTouchToClusterMarkerListener(DiscountsMapFragment fragment, MapWrapperLayout mapLayout, Marker marker) {
            super(fragment, mapLayout, marker);
        }

        @Override
        public boolean onMove(final View marker, MotionEvent event) {
            // когда нажатие вышло за пределы
            if (getFragment().isDetached()) {
                // While the fragment is detached, moves are consumed without touching the
                // highlight.
                return true;
            }
            if (isPressed()) {
                if (!isInsideView(marker, event)) {
                    setHighlight(marker, Color.TRANSPARENT);
                }
            }

            return true;
        }

        @Override
        public boolean onDown(final View marker, MotionEvent event) {
            // подсвечиваем нужный
            final int color = getFragment().getResources().getColor(getSelectedColor());
            setHighlight(marker, color);
            return true;
        }

        @Override
        public boolean onUp(final View marker, MotionEvent event) {
            if (!getFragment().isDetached() && isPressed()) {
                // снимаем подсветку с задержкой
                marker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getFragment().isDetached()) {
                            return;
                        }
                        if (!isPressed()) {
                            setHighlight(marker, Color.TRANSPARENT);
                        }
                    }
                }, 300);

                // действие для текущей кнопки
                if (isInsideView(marker, event)) {
                    // Passes the child marker stored for this row.
                    DiscountsMapFragment.detailsDiscountByMarker(getFragment(), this.getClusterMarker());
                }
            }

            return true;
        }

    }
}
