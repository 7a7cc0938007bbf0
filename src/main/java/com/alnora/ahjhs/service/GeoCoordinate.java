/*
 * Holds one point: latitude, longitude, a timer, an integer accuracy and a gps flag, plus a tag,
 * name, route number and marker group for route data. GenLocationSimulator rewrites these fields
 * in place as its moving position. The two static helpers build a point and replace it with an
 * EvilTransform result only when Rectangle.IsInsideChina reports it inside that region.
 */
package com.alnora.ahjhs.service;

import com.alnora.ahjhs.data.MarkerGroupObject;

public class GeoCoordinate {

	private double Longitude = 0.0D;
	private double Latitude = 0.0D;
	private long Timer = 0L;
	private int Accuracy = 0;
	private boolean isGps = false;

	private Object tag = null;
	private String name = "";
	/**
	 * Stays -1 until setRouteNum is called.
	 */
	private int routeNum = -1;// 本点对应的路线号
	private MarkerGroupObject markerGroupObject = null;// 路线与描点组信息对应表

	public GeoCoordinate() {
	}

	public GeoCoordinate(double lat, double lon) {
		this.Latitude = lat;
		this.Longitude = lon;
	}

	/**
	 * Timer and accuracy go through their setters, which only store the values.
	 */
	public GeoCoordinate(double lat, double lon, long timer, int ac) {
		this.Latitude = lat;
		this.Longitude = lon;
		setTimer(timer);
		setAccuracy(ac);
	}

	public double getLongitude() {
		return this.Longitude;
	}

	public void setLongitude(double Longitude) {
		this.Longitude = Longitude;
	}

	public double getLatitude() {
		return this.Latitude;
	}

	public void setLatitude(double Latitude) {
		this.Latitude = Latitude;
	}

	public long getTimer() {
		return this.Timer;
	}

	public void setTimer(long val) {
		this.Timer = val;
	}

	public int getAccuracy() {
		return this.Accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.Accuracy = accuracy;
	}

	public boolean isGps() {
		return this.isGps;
	}

	public void setGps(boolean isGps) {
		this.isGps = isGps;
	}

	public Object getTag() {
		return this.tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * 设置名称
	 */
	public void setName(String val) {
		this.name = val;
	}

	/**
	 * 取得名称
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 位于大陆区域内的坐标自动做偏移转换
	 * 
	 * @return GeoCoordinate
	 */
	public static GeoCoordinate autoConvertCoord(double lat, double lng) {
		// Points outside the region come back with the coordinates exactly as given.
		GeoCoordinate GeoCoord = new GeoCoordinate(lat, lng);

		// 判断该点是否位于大陆
		if (Rectangle.IsInsideChina(GeoCoord)) {
			// The result is the object EvilTransform returns, so any other field values come from
			// that call, not from GeoCoord.
			GeoCoord = EvilTransform.transform(GeoCoord.getLatitude(), GeoCoord.getLongitude());
		}

		return GeoCoord;
	}

	/**
	 * 位于大陆区域内的坐标由gcj转换为wgs
	 * 
	 * @return GeoCoordinate
	 */
	public static GeoCoordinate autoEncryptCoord(double lat, double lng) {
		// Same check as autoConvertCoord, but points inside go through gcj2wgs instead of
		// transform.
		GeoCoordinate GeoCoord = new GeoCoordinate(lat, lng);

		// 判断该点是否位于大陆
		if (Rectangle.IsInsideChina(GeoCoord)) {
			// gcj转wgs（国际标准坐标）
			GeoCoord = EvilTransform.gcj2wgs(GeoCoord.getLatitude(), GeoCoord.getLongitude());
		}

		return GeoCoord;
	}

	public int getRouteNum() {
		return routeNum;
	}

	public void setRouteNum(int routeNum) {
		this.routeNum = routeNum;
	}

	public MarkerGroupObject getMarkerGroupObject() {
		return markerGroupObject;
	}

	public void setMarkerGroupObject(MarkerGroupObject markerGroupObject) {
		this.markerGroupObject = markerGroupObject;
	}
}
