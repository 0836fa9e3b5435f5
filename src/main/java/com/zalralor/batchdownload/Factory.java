package com.zalralor.batchdownload;

/**
 * Makes batch transactions, each with the next id. The manager resets the ids as each level
 * starts, so a transaction's id is its place in the level it is added to.
 */
public class Factory {
	private static int nextId;

	public static synchronized void resetIdGenerator() {
		nextId = 0;
	}

	/** A feed's transaction; feedType selects the model that parses it. */
	public static synchronized Transaction newTransaction(String url, String feedType) {
		return new Transaction(nextId++, url, feedType, Type.DataFeed);
	}

	public static synchronized Transaction newTransaction(String url, Type type) {
		return new Transaction(nextId++, url, null, type);
	}
}
