package com.zalralor.framework;

/** A screen's view side in the MVP pair; it declares nothing. */
public interface BaseMvpView {
}
