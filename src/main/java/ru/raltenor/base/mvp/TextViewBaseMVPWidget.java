/*
 * Base TextView widget that owns one presenter tied to window attachment, without inflating a
 * layout. PresenterHelper creates the presenter lazily through createPresenter. It is started on
 * attach and released on detach, so a later attach builds a new one.
 */
package ru.raltenor.base.mvp;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public abstract class TextViewBaseMVPWidget<P extends Presenter> extends TextView implements RequestCallbacks, SerializeState, PresenterCreator<P> {


    /**
     * Initialized after the super constructor and before any constructor body, with this widget as
     * the creator.
     */
    public PresenterHelper<P> presenterHelper = new PresenterHelper<P>(this);


    public TextViewBaseMVPWidget(Context context) {
        super(context);
    }

    public TextViewBaseMVPWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TextViewBaseMVPWidget(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewBaseMVPWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Wraps this view, so posted work goes through View.post.
     */
    public final LoaderAccess createLoaderAccess() {
        return new ViewLoaderAccess(this);
    }

    public P getPresenter() {
        return presenterHelper.getPresenter();
    }


    public final String getString(int resourceId) {
        return getContext().getString(resourceId);
    }

    public final String getString(int resourceId, Object... varArgs) {
        return getContext().getString(resourceId, varArgs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Creates the presenter when none exists or the last one was released, then starts it.
        presenterHelper.onStartPresenter();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The released presenter is dropped, so the next attach creates a new one.
        presenterHelper.releasePresenter();
    }

    @Override
    public abstract P createPresenter();

}
