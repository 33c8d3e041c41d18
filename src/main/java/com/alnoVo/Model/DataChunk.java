/*
 * Serializable holder for a kind code, a timestamp, a byte payload and a tag that starts as an
 * empty string.
 */
package com.alnoVo.Model;

import java.io.Serializable;

public class DataChunk implements Serializable {

	public int kind;
	public long timestamp;
	public byte[] payload;
	public String tag = "";

}
