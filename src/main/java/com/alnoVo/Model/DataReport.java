/*
 * Serializable record of one event: an int time, an integer event key, a normal-event flag, a
 * string value and an optional raw map. Constructors and setters fill it, and toString prints
 * every field.
 */
package com.alnoVo.Model;

import java.io.Serializable;
import java.util.Map;

public class DataReport implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored reports readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2728338337005471227L;
	int datatime;
	int eventKey;
	boolean isNormalEvent;
	String eventValue;
	/**
	 * Raw Map, so keys and values are unchecked. It stays null when the report is built with the
	 * four-argument constructor or the empty one.
	 */
	Map dataMap;

	public int getDatatime() {
		return datatime;
	}

	public void setDatatime(int datatime) {
		this.datatime = datatime;
	}

	public Map getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map dataMap) {
		this.dataMap = dataMap;
	}

	public int getEventKey() {
		return eventKey;
	}

	public void setEventKey(int key) {
		this.eventKey = key;
	}

	public String getEventValue() {
		return eventValue;
	}

	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}

	public boolean isNormalEvent() {
		return isNormalEvent;
	}

	public void setNormalEvent(boolean isNormalEvent) {
		this.isNormalEvent = isNormalEvent;
	}

	public DataReport() {
		super();
	}

	/**
	 * The key argument is stored as eventKey, and the map is kept by reference.
	 */
	public DataReport(int datatime, Map dataMap, int key,
			boolean isNormalEvent, String eventValue) {
		super();
		this.datatime = datatime;
		this.dataMap = dataMap;
		this.eventKey = key;
		this.isNormalEvent = isNormalEvent;
		this.eventValue = eventValue;
	}

	/**
	 * Same as the five-argument constructor except dataMap, which is left null.
	 */
	public DataReport(int datatime, int key, boolean isNormalEvent,
			String eventValue) {
		super();
		this.datatime = datatime;
		this.eventKey = key;
		this.isNormalEvent = isNormalEvent;
		this.eventValue = eventValue;
	}

	/**
	 * The map is printed through its own toString, or as "null" when unset.
	 */
	@Override
	public String toString() {
		return "DataReport [datatime=" + datatime + ", dataMap=" + dataMap
				+ ", eventKey=" + eventKey + ", isNormalEvent=" + isNormalEvent
				+ ", eventValue=" + eventValue + "]";
	}

}
