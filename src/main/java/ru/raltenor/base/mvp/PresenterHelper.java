package ru.raltenor.base.mvp;

/**
 * Help reduce code implementation in MVP parts
 * That need creating {@link ru.raltenor.base.mvp.Presenter}
 */
public class PresenterHelper<P extends Presenter> {

    public PresenterCreator<P> creator;
    public P presenter;

    public PresenterHelper(PresenterCreator<P> creator) {
        this.creator = creator;
    }


    /**
     * True for null or released, so a presenter is never handed out after release.
     */
    public static boolean needRecreatePresenter(Presenter presenter) {
        return (presenter == null || presenter.isReleased());
    }

    /**
     * Creates the presenter lazily, again after it was released
     */
    public P getPresenter () {
        if (needRecreatePresenter(presenter)) {
            presenter = creator.createPresenter();
        }
        return presenter;
    }

    public void onStartPresenter() {
        getPresenter().onStart();
    }

    public void releasePresenter() {
        P presenter = this.presenter;
        if (presenter == null) {
            return;
        }
        //keep order its important
        this.presenter = null;
        presenter.release();
    }

}
