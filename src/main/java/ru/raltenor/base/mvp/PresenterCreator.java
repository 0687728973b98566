/*
 * Supplies a new presenter each time the current one must be rebuilt.
 */
package ru.raltenor.base.mvp;

public interface PresenterCreator<P extends Presenter> {
    public P createPresenter();
}
