/*
 * Base FrameLayout widget that inflates its content and owns one presenter tied to window
 * attachment. Each constructor inflates the layout named by a ContentView annotation and maps
 * views. PresenterHelper creates the presenter lazily through createPresenter. It is started on
 * attach and released on detach, so a later attach builds a new one.
 */
package ru.raltenor.base.mvp;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ru.raltenor.base.annotation.ContentView;
import ru.raltenor.base.annotation.ViewMapper;
import ru.raltenor.base.mvp.base.BaseFrameLayout;

public abstract class FrameBaseMVPWidget<P extends Presenter> extends BaseFrameLayout implements RequestCallbacks, SerializeState, PresenterCreator {


    public ViewMapper viewMapper;
    /**
     * Initialized after the super constructor and before any constructor body, with this widget as
     * the creator.
     */
    public PresenterHelper<P> presenterHelper = new PresenterHelper<P>(this);


    public FrameBaseMVPWidget(Context context) {
        super(context);
        viewMapper = new ViewMapper(this);
        initLayout();
    }

    public FrameBaseMVPWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewMapper = new ViewMapper(this);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FrameBaseMVPWidget(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        viewMapper = new ViewMapper(this);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FrameBaseMVPWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        viewMapper = new ViewMapper(this);
        initLayout();
    }

    /**
     * Inflates only when the annotation exists and its id is positive, then maps views even if
     * nothing was inflated.
     */
    public final void initLayout() {
        ContentView contentViewAnnotation = viewMapper.contentViewLayoutResourceId();
        if (contentViewAnnotation != null && contentViewAnnotation.layoutResourceId() > 0) {
            FrameLayout.inflate(getContext(), contentViewAnnotation.layoutResourceId(), this);
        }
        viewMapper.map(this);
    }

    @Override
    public abstract P createPresenter();

    /**
     * Wraps this view, so posted work goes through View.post and the context is the view's.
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

}
