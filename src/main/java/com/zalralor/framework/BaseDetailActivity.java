package com.zalralor.framework;

/**
 * The detail screen base without a presenter: BaseDetailMvpActivity itself (view pager, comment
 * count, activity results posted to the ActivityResultBus), for screens that have no MVP pair.
 */
public abstract class BaseDetailActivity extends BaseDetailMvpActivity<BaseMvpView, BaseMvpPresenter<BaseMvpView>> {
}
