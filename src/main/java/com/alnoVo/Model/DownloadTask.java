/*
 * Tracks one download: its URL, save path, progress, name, retry count, finished flag, and the
 * GameSoftData message decoded from raw response bytes. Plain setters fill every field except
 * response; parseResponse is the only method that decodes data.
 */
package com.alnoVo.Model;

import com.google.protobuf.InvalidProtocolBufferException;
import com.protocol.message.GameSoftProto;

public class DownloadTask {

    private String url;
    private String savePath;
    /**
     * Stored as given; no range is enforced here.
     */
    private int progress;

	/**
	 * Stays null until a call to parseResponse succeeds.
	 */
	private   GameSoftProto.GameSoftData response;
	private 	String name;
	private int retryCount;

	/**
	 * Starts false and changes only through setFinished.
	 */
	private boolean finished;

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setSavePath(String path) {
		this.savePath = path;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public GameSoftProto.GameSoftData getResponse() {
		return response;
	}

	/**
	 * response is assigned only when parsing succeeds. If parseFrom throws InvalidProtocolBufferException, the trace is printed
	 * and any earlier response is kept.
	 */
	public void parseResponse(byte[] buff){
		try {
			response = GameSoftProto.GameSoftData.parseFrom(buff);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
}
