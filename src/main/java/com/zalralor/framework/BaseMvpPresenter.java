package com.zalralor.framework;

/** A screen's presenter for its view V; it declares nothing. */
public interface BaseMvpPresenter<V extends BaseMvpView> {
}
