package com.zalralor.helpers;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's Dagger component: injects the app's shared helpers into its screens and managers.
 */
@Singleton
@Component
public interface AppComponent {
	void inject(com.zalralor.batchdownload.BatchDownloadManager target);
}
