/*
 * Base vertical LinearLayout widget that inflates its content, animates layout changes and owns
 * one presenter tied to window attachment. Each constructor inflates the layout named by a
 * ContentView annotation, maps views, fixes vertical orientation and sets a layout transition.
 * PresenterHelper creates the presenter lazily through createPresenter. It is started on attach
 * and released on detach, so a later attach builds a new one.
 */
package ru.raltenor.base.mvp;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.raltenor.base.annotation.ContentView;
import ru.raltenor.base.annotation.ViewMapper;
import ru.raltenor.base.mvp.base.BaseLinearLayout;

public abstract class LinearBaseMVPWidget<P extends Presenter> extends BaseLinearLayout implements RequestCallbacks, SerializeState, PresenterCreator<P> {



    public ViewMapper mapViews;
    /**
     * Initialized after the super constructor and before any constructor body, with this widget as
     * the creator.
     */
    public PresenterHelper<P> presenterHelper = new PresenterHelper<P>(this);


    public LinearBaseMVPWidget(Context context) {
        super(context);
        mapViews = new ViewMapper(this);
        initLayout();
    }

    public LinearBaseMVPWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapViews = new ViewMapper(this);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LinearBaseMVPWidget(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        mapViews = new ViewMapper(this);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LinearBaseMVPWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mapViews = new ViewMapper(this);
        initLayout();
    }

    /**
     * Inflates when the annotation's id is positive and maps views. The vertical orientation is
     * set here on every path, overriding any orientation taken from attributes.
     */
    public final void initLayout() {
        ContentView contentViewAnnotation = mapViews.contentViewLayoutResourceId();
        if (contentViewAnnotation != null && contentViewAnnotation.layoutResourceId() > 0) {
            LinearLayout.inflate(getContext(), contentViewAnnotation.layoutResourceId(), this);
        }
        mapViews.map(this);
        setOrientation(LinearLayout.VERTICAL);
        applyLayoutTransition();
    }

    /**
     * Skipped below Honeycomb. Otherwise the transition is cleared when a subclass opts out, or a
     * new one is installed that does not animate disappearing children on Jelly Bean and later.
     */
    public final void applyLayoutTransition() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        if (!needSetLayoutTransitionAnimation()) {
            setLayoutTransition(null);
            return;
        }
        LayoutTransition transition = new LayoutTransition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        }
        setLayoutTransition(transition);
    }

    /**
     * Called from the constructors, so an override runs before the subclass's own fields are
     * initialized and must not depend on them.
     */
    public boolean needSetLayoutTransitionAnimation() {
        return true;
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

}
