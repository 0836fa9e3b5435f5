package com.zalralor.framework;

import butterknife.ButterKnife;

/**
 * A screen of the MVP pair V, P: once the content view is set, its @BindView fields are bound
 * (by the checked-in $$ViewBinder of the screen's class or its nearest base).
 */
public abstract class BaseMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends BaseActivity {
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ButterKnife.bind(this);
	}
}
