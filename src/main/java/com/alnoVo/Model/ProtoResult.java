/*
 * Carries a status, a version and a ResultData message. parseMessage decodes protobuf bytes and
 * returns the message; a caller keeps it by passing it to setMessage.
 */
package com.alnoVo.Model;

import com.google.protobuf.InvalidProtocolBufferException;
import com.protocol.message.ResultProto;

public class ProtoResult {
	private int status;
	/**
	 * Read and written only through its accessors here; nothing in this class ties it to the
	 * message contents.
	 */
	private int version;
	private ResultProto.ResultData message;
	
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public ResultProto.ResultData getMessage() {
		return message;
	}
	public void setMessage(ResultProto.ResultData message) {
		this.message = message;
	}
	
	/**
	 * Parses without storing: message is untouched. Returns null after printing the trace if
	 * parseFrom throws InvalidProtocolBufferException.
	 */
	public ResultProto.ResultData parseMessage(byte[] buff){
		try {
			return ResultProto.ResultData.parseFrom(buff);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

		// Reached only when parseFrom rejected the bytes, so a null result marks a failed parse.
		return null;
	}
}
