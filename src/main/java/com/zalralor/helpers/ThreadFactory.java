package com.zalralor.helpers;

/**
 * Named background threads, handed back unstarted.
 */
public class ThreadFactory {
	public static Thread newThread(Runnable runnable, String name) {
		return new Thread(runnable, name);
	}
}
