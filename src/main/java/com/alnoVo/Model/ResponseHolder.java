/*
 * Wraps a GameSoftData message together with two flags, active and paused, each starting false.
 */
package com.alnoVo.Model;

import com.protocol.message.GameSoftProto;

public class ResponseHolder{
	
	private boolean active = false;
	private boolean paused = false;
	private GameSoftProto.GameSoftData message;
	
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public GameSoftProto.GameSoftData getMessage() {
		return message;
	}
	public void setMessage(GameSoftProto.GameSoftData message) {
		this.message = message;
	}
}
