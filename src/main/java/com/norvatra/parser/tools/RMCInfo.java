package com.norvatra.parser.tools;

/**
 * Holds one GPS record filled by GpsSolver. lat and lon hold hex text: 40 characters when the file
 * is encrypted, 8 otherwise. GpsSolver never sets Latitude or Longitude, so they stay 0. NSInd and
 * EWInd can also be "0", and Status is one raw byte.
 */
public class RMCInfo {
	private int Year;
	private int Month;
	private int Day;
	private int Hour;
	private int Minute;
	private int Second;
	private String Status;// A代表数据正确 V代表数据不可用
	private String NSInd;// 纬度半球 N或S(北纬或南纬)
	private String EWInd;// 经度半球 E或W(东经或西经)
	private float Speed;// 地面速率
	private float Angle;// 地面航向
	private double Longitude;
	private double Latitude;
	private String lat;
	private String lon;

	public float getAngle() {
		return Angle;
	}

	public int getDay() {
		return Day;
	}

	public String getEWInd() {
		return EWInd;
	}

	public int getHour() {
		return Hour;
	}

	public String getLat() {
		return lat;
	}

	public double getLatitude() {
		return Latitude;
	}

	public String getLon() {
		return lon;
	}

	public double getLongitude() {
		return Longitude;
	}

	public int getMinute() {
		return Minute;
	}

	public int getMonth() {
		return Month;
	}

	public String getNSInd() {
		return NSInd;
	}

	public int getSecond() {
		return Second;
	}

	public float getSpeed() {
		return Speed;
	}

	public String getStatus() {
		return Status;
	}

	public int getYear() {
		return Year;
	}

	public void setAngle(float angle) {
		Angle = angle;
	}

	public void setDay(int day) {
		Day = day;
	}

	public void setEWInd(String eWInd) {
		EWInd = eWInd;
	}

	public void setHour(int hour) {
		Hour = hour;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public void setMinute(int minute) {
		Minute = minute;
	}

	public void setMonth(int month) {
		Month = month;
	}

	public void setNSInd(String nSInd) {
		NSInd = nSInd;
	}

	public void setSecond(int second) {
		Second = second;
	}

	public void setSpeed(float speed) {
		Speed = speed;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public void setYear(int year) {
		Year = year;
	}

}
