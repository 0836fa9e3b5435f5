package com.zalralor.helpers;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.framework.AbstractWebContainer;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's Dagger component: injects the app's shared helpers into its screens and managers.
 */
@Singleton
@Component
public interface AppComponent {
	void inject(BatchDownloadManager target);
	void inject(AbstractWebContainer target);
}
