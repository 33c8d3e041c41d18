package com.alnoVo.Model;

import com.google.protobuf.InvalidProtocolBufferException;
import com.protocol.message.GameSoftProto;

public class ProtoPacket {
	private String key;
	private GameSoftProto.GameSoftData message;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public GameSoftProto.GameSoftData getMessage() {
		return message;
	}
	public void setMessage(GameSoftProto.GameSoftData message) {
		this.message = message;
	}

	/**
	 * If parseFrom throws InvalidProtocolBufferException, this prints the trace and returns null. It never updates the stored
	 * message; callers set it themselves.
	 */
	public GameSoftProto.GameSoftData parseMessage(byte[] buff){
		try {
			return GameSoftProto.GameSoftData.parseFrom(buff);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return null;
	}
}
