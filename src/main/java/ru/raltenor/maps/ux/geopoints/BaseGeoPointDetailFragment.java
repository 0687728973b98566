/*
 * Base detail screen for one geo point: a collapsible info panel above an embedded map. Tapping or
 * touching the header or info view expands the panel and shows a click area over the map; lifting
 * a finger on that area collapses the panel again. When a panel animation ends, the subclass's
 * point is posted to the map fragment, which zooms to the marker only while the panel is
 * collapsed. Without OpenGL support, as reported by BaseMapContainerFragment, no map fragment is
 * added and the map layout is hidden.
 */
package ru.raltenor.maps.ux.geopoints;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import java.util.concurrent.TimeUnit;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.BaseRefreshFragment;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.ForceExpandableLayout;
import ru.raltenor.maps.ux.geopoints.map.GeoPointsMapFragment;
import ru.raltenor.utils.Logger;

public abstract class BaseGeoPointDetailFragment<P extends Presenter> extends BaseRefreshFragment<P> {

    public static final String TAG = BaseGeoPointDetailFragment.class.getSimpleName();

    public FrameLayout mapLayout;
    public View geoPointInfoView;
    public LinearLayout geoPointHeader;
    public ForceExpandableLayout expandableLayout;
    public FrameLayout detailMapClickArea;

    public static ForceExpandableLayout getExpandableLayout(BaseGeoPointDetailFragment baseGeoPointDetailFragment) {
        return baseGeoPointDetailFragment.expandableLayout;
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Recomputes the collapsed height before collapsing, then hides the map click area so touches
     * reach the map again.
     */
    public void closeExpandInfo() {
        updateCollapseHeight();
        expandableLayout.forceExpand(false);
        detailMapClickArea.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change this clears the stored height and drops the animation
        // listener; onViewCreated attaches a new listener.
        expandableLayout.resetHeight();
        expandableLayout.setAnimationListener(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasRecreateViewOnConfigurationChange(true);

        // The map fragment is placed into fl_detailMap here. With no GL support none exists, and
        // updateGeoPoint returns early instead of looking it up.
        if (BaseMapContainerFragment.isSupportMap(getActivity())) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            GeoPointsMapFragment geoPointFragment = GeoPointsMapFragment.newInstance(true);

            transaction.replace(R.id.fl_detailMap, geoPointFragment);
            transaction.commit();
        }
    }

    public abstract GeoPoint getGeoPoint();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        geoPointHeader = (LinearLayout) view.findViewById(R.id.ll_geoPointHeader);
        expandableLayout = (ForceExpandableLayout) view.findViewById(R.id.mel_infoExpandable);
        detailMapClickArea = (FrameLayout) view.findViewById(R.id.fl_detailMapClickArea);
        mapLayout = (FrameLayout) view.findViewById(R.id.fl_mapLayout);
        geoPointInfoView = view.findViewById(R.id.sv_geoPointInfo);

        expandableLayout.setAnimationListener(new GeoPointAnimationListener());
        geoPointHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpandInfo();
            }
        });
        geoPointInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpandInfo();
            }
        });

        // Returning true from openExpandInfo consumes the touch that starts the expansion. Once
        // the panel is expanded it returns false, so later touches get the view's normal handling.
        geoPointInfoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return openExpandInfo();
            }
        });

        detailMapClickArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP collapses the panel; returning false still lets the area's own
                // touch handling run.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    closeExpandInfo();
                }

                return false;
            }
        });

        if (!BaseMapContainerFragment.isSupportMap(getActivity())) {
            mapLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before the views are bound, after detach, or when the panel is already
     * expanded; the result tells whether an expansion started.
     */
    public boolean openExpandInfo() {
        if (isAdded() && expandableLayout != null && !expandableLayout.isExpanded()) {
            updateCollapseHeight();
            expandableLayout.forceExpand(true);
            detailMapClickArea.setVisibility(View.VISIBLE);

            return true;
        }

        return false;
    }

    public void updateCollapseHeight() {
        expandableLayout.updateCollapseHeight();
    }

    public void updateGeoPoint(final GeoPoint streetRow) {
        // Posting runs the map update on a later pass of the current thread's message loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!BaseMapContainerFragment.isSupportMap(getActivity()) || streetRow == null || !isAdded() || getExpandableLayout(BaseGeoPointDetailFragment.this) == null) {
                    return;
                }

                GeoPointsMapFragment geoPointsMapFragment = (GeoPointsMapFragment) getChildFragmentManager().findFragmentById(R.id.fl_detailMap);

                if (geoPointsMapFragment != null) {

                    // Checks up to ten times, sleeping briefly between checks, for the map
                    // fragment to report started; if it never does, the point is skipped this
                    // time.
                    for (int i = 0; !geoPointsMapFragment.isStarted() && i < 10; i++) {
                        try {
                            TimeUnit.MICROSECONDS.sleep(10);
                        } catch (InterruptedException e) {
                            Logger.e(getLogTag(), "geoPointsMapFragment.isStarted()", e);
                        }
                    }

                    if (geoPointsMapFragment.isStarted()) {
                        // Zooms to the marker only when the panel is collapsed, for example after
                        // closeExpandInfo; while expanded, the point is shown without zooming.
                        boolean zoomToMarker = !getExpandableLayout(BaseGeoPointDetailFragment.this).isExpanded();
                        geoPointsMapFragment.showGeoPoint(streetRow, zoomToMarker);
                    }
                }
            }
        });
    }

    /**
     * Attached to the expandable layout, so each finished expand or collapse refreshes the map
     * with getGeoPoint().
     */
    public class GeoPointAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            updateGeoPoint(getGeoPoint());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
