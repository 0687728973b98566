/*
 * Displays the label and address of a chosen office and lets the user pick an office on a map. A
 * tap opens RaltenorMaps in selection mode. A broadcast that carries a GeoPoint extra updates
 * geoPoint through a receiver that exists only while the view is attached, and readValues then
 * redraws. fillValues maps geoPoint onto the two sub-header lines. postInit sets the placeholder
 * state and reads the header text from XML. setGeoPoint sets the point directly and redraws
 * without waiting for a broadcast.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.utils.MapsConstants;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.IdUtils;
import ru.raltenor.utils.project.TaskExecutor;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_selectoffice)
public class SelectOfficeWidget extends BaseWidget implements HasDataInterface {

    /**
     * Stays null until a point arrives by broadcast or through setGeoPoint. fillValues treats null
     * the same way as a point with neither label nor address.
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public GeoPoint geoPoint;

    //BroadcastReceiver
    public BaseBroadcastReceiver receiver;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_header)
    public TextView headerView;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_subHeader1)
    public TextView subHeaderOne;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_subHeader2)
    public TextView subHeaderTwo;


    public SelectOfficeWidget(Context context) {
        super(context);
        init(null);
    }

    public SelectOfficeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SelectOfficeWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public void fillValues() {
        // Because && binds tighter than ||, the placeholder appears when the point is null or when
        // both fields are empty. A point with an empty label and a non-empty address takes the
        // else branch and shows only the second line.
        if (geoPoint == null || TextUtils.isEmpty(geoPoint.label) && TextUtils.isEmpty(geoPoint.address)) {
            subHeaderOne.setVisibility(View.GONE);
            subHeaderTwo.setVisibility(View.VISIBLE);
            subHeaderTwo.setText(getContext().getString(R.string.ofis_ne_vybran));
        } else {
            //Имя офиса
            if (!TextUtils.isEmpty(geoPoint.label)) {
                subHeaderOne.setVisibility(View.VISIBLE);
                subHeaderOne.setText(geoPoint.label);
            } else {
                subHeaderOne.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(geoPoint.address)) {
                subHeaderTwo.setVisibility(View.VISIBLE);
                subHeaderTwo.setText(geoPoint.address);
            } else {
                subHeaderTwo.setVisibility(View.GONE);
            }
        }
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public final void registerReceiver() {
        // The null check keeps a single receiver object across attach cycles, while the filter is
        // rebuilt on every call.
        if (receiver == null) {
            receiver = new BaseBroadcastReceiver() {
                @Override
                public void onReceiveHelper(Context context, Intent intent) {
                    // If the extra is missing or is not a GeoPoint, the previous geoPoint is kept,
                    // but readValues still runs and redraws it.
                    Serializable serializable = intent.getSerializableExtra("geoPointExtraKey");
                    if (serializable instanceof GeoPoint){
                        geoPoint = ((GeoPoint) serializable);
                    }
                    readValues();
                }
            };
        }
        IntentFilter intentFilter = BaseBroadcastReceiver.createFilter();
        // Adds this widget's save action to whatever createFilter already contains.
        intentFilter.addAction(".broadcast_action_save");
        BaseBroadcastReceiver.registerReceiver(getContext(), receiver, intentFilter);
    }

    public final void unregisterReceiver() {
        // Does nothing if no receiver was ever created. Otherwise the receiver is unregistered but
        // stays assigned for the next attach.
        if (receiver != null) {
            BaseBroadcastReceiver.unregisterReceiver(getContext(), receiver);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tying registration to attachment means selections are received only while the view is in
        // a window. onDetachedFromWindow undoes this.
        registerReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }

    @Override
    public void postInit(AttributeSet attrs) {
        // The click handler casts the context to FragmentActivity, so the widget has to be hosted
        // in one. The map opens in selection mode with cash-in, cash-out and terminal points
        // disabled.
        setOnClickListener(new OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                   RaltenorMaps.Options options = new RaltenorMaps.Options(
                                           false,
                                           "https://ib.example/ibMobile/REST/Refs",
                                           IdUtils.getDeviceUUID(getContext()),
                                           new RaltenorMaps.EnababilityOptions.Builder()
                                                   .setCashInDisabled(true)
                                                   .setCashOutDisabled(true)
                                                   .setTerminalsDisabled(true)
                                                   .build(),
                                           MapsConstants.Mode.SELECTION_MODE,
                                           R.color.white
                                   );
                                   RaltenorMaps.showMaps((FragmentActivity) getContext(), options);
                               }
                           }
        );
        // Starting state before any point is set: the first line is hidden and the second shows
        // the placeholder string.
        subHeaderTwo.setText(getContext().getString(R.string.ofis_ne_vybran));
        subHeaderOne.setVisibility(View.GONE);

        // With no attributes, the header keeps the text from the layout.
        if (attrs == null) return;

        TypedArray typedArray = null;

        try {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SelectOfficeWidget);

            // getString returns null when the first styleable attribute is not set in XML, and
            // setText(null) then leaves the header empty.
            String header = typedArray.getString(0);

            headerView.setText(header);

        } finally {
            // Recycling in finally releases the TypedArray even when reading it or setting the
            // header throws.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    public boolean hasData() {
        // Always true, so the widget counts as filled even when no office has been chosen.
        return true;
    }

    @Override
    public void readValues() {
        // Loads nothing itself. It schedules a task whose only step is fillValuesInUiThread.
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {
                fillValuesInUiThread();
            }
        }, getContext());
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
        fillValuesInUiThread();
    }
}
