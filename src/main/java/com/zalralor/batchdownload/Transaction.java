package com.zalralor.batchdownload;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One unit of batch work: a feed (with its type, the rows and model it brought, and the runnable
 * that queues its follow-up work) or an image. Its id is its place in its level.
 */
public class Transaction {
	private int id;
	private String url;
	private String feedType;
	private Type type = Type.DataFeed;
	private volatile boolean complete;
	private final List<DataRow> results = new ArrayList<>();
	private Object dataModel;
	private Runnable finishedRunnable;

	public Transaction() {
	}

	Transaction(int id, String url, String feedType, Type type) {
		this.id = id;
		this.url = url;
		this.feedType = feedType;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFeedType() {
		return feedType;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public Type getType() {
		return type;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public List<DataRow> getResults() {
		return results;
	}

	public Object getDataModel() {
		return dataModel;
	}

	public void setDataModel(Object dataModel) {
		this.dataModel = dataModel;
	}

	public Runnable getFinishedRunnable() {
		return finishedRunnable;
	}

	public void setFinishedRunnable(Runnable finishedRunnable) {
		this.finishedRunnable = finishedRunnable;
	}
}
