/*
 * Holds a key, an int status and a GameSoftData message. parseMessage decodes bytes into a new
 * message without storing it, so callers pass the result to setMessage.
 */
package com.alnoVo.Model;

import com.google.protobuf.InvalidProtocolBufferException;
import com.protocol.message.GameSoftProto;

public class ProtoRecord {
	private String key;
	/**
	 * Written only through setStatus; no getter reads it.
	 */
	private int status;
	private GameSoftProto.GameSoftData message;
	
	public void setKey(String key) {
		this.key = key;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public GameSoftProto.GameSoftData getMessage() {
		return message;
	}
	public void setMessage(GameSoftProto.GameSoftData message) {
		this.message = message;
	}
	
	/**
	 * Returns null when parseFrom throws InvalidProtocolBufferException, and leaves message as is. Callers store the result
	 * themselves.
	 */
	public GameSoftProto.GameSoftData parseMessage(byte[] buff){
		try {
			return GameSoftProto.GameSoftData.parseFrom(buff);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
		// Reached only after a parse failure.
		return null;
	}
}
