package com.zalralor.dataaccess;

import com.zalralor.events.OnDataReadyListener;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.HttpClient;

import java.io.File;

/**
 * A section's data: the model kept on disk for its URL, or a fresh one that DataThreadNetwork
 * fetches and parses. Each request answers its listener in every form.
 */
public class DataAccess implements OnNetworkDataListener {
	public static final String TAG = DataAccess.class.getName();

	private OnDataReadyListener listener;

	public static DataAccess newInstance() {
		return new DataAccess();
	}

	/** The model kept on disk for the URL when there is one, else the network's. */
	public void getData(String url, String type, OnDataReadyListener listener) {
		Object cached = FileSystemAccessor.get().getObjectFromFile(String.valueOf(url.hashCode()));
		if (cached instanceof AbstractDataRowModel) {
			this.listener = listener;
			onCacheReady((AbstractDataRowModel) cached, url.hashCode(), url, type, null);
		} else {
			getFreshData(url, type, listener, null);
		}
	}

	public void getFreshData(String url, String type, OnDataReadyListener listener) {
		getFreshData(url, type, listener, null);
	}

	public void getNewFreshData(String url, String type, OnDataReadyListener listener) {
		getFreshData(url, type, listener, null);
	}

	/** Fetches the URL's feed, bypassing the disk; requestId comes back with the answer. */
	public void getFreshData(String url, String type, OnDataReadyListener listener, Object requestId) {
		this.listener = listener;
		new DataThreadNetwork(url, type, this, url.hashCode(), requestId).start();
	}

	/** Timeouts are not shown to the user: the request's error goes to the listener alone. */
	public void setSuspendTimeoutNotifications(boolean suspend) {
		// DataAccess shows no notice of its own: a timeout reaches the listener as its error.
	}

	/** The request timeout, in milliseconds. */
	public void extendTimeout(int ms) {
		HttpClient.get().setTimeout(ms);
	}

	@Override
	public void onCacheReady(AbstractDataRowModel model, Integer key, String url, String type, Object arg) {
		if (listener == null) return;
		listener.onDataReady(model);
		listener.onDataReady(model, type);
		listener.onDataReady(model, type, arg);
	}

	@Override
	public void onCacheError(Exception e, Integer key, String url, String type, Object arg) {
		if (listener == null) return;
		listener.onDataError(e);
		listener.onDataError(e, type);
		listener.onDataError(e, type, arg);
	}

	public static boolean isOnDisk(String url) {
		return url != null && ImageAccess.exists(url);
	}

	/** The image cache's file for the URL (ImageAccess names it by the URL's hash). */
	public static String getDiskPath(String url) {
		return new File(App.get().getCacheDir(), String.valueOf(url.hashCode())).getAbsolutePath();
	}
}
