/*
 * Mutable value object for one location fix, the type OnEntityListener.onReceiveLocation takes; it
 * stores coordinates, accuracy radius, heading, speed, altitude, time and a GPS flag through
 * unchecked setters, and toString prints every field in declaration order.
 */
package com.qualelin.trace.module;

public class TraceLocation {
	
	private double latitude = 0.0; //纬度
	
	private double longitude = 0.0;//经度 
	
	/**
	 * Defaults to 2, not 0, so a fresh instance already carries that coordinate type until
	 * setCoordType changes it.
	 */
	private int coordType = 2; //坐标系
	
	private double radius = 0.0;//定位精度
	
	private float direction = 0.0f;//方向 
	
	private float speed = 0.0f;//速度
	
	private float altitude = 0.0f;
	
	private long time = 0; //时间
	
	private boolean isGps = false;

	/**
	 * Altitude is held as a float and widened on return, so setAltitude(1.1f) reads back as
	 * 1.100000023841858.
	 */
	public double getAltitude() {
		return altitude;
	}

	public int getCoordType() {
		return coordType;
	}

	public float getDirection() {
		return direction;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getRadius() {
		return radius;
	}


	public float getSpeed() {
		return speed;
	}


	public long getTime() {
		return time;
	}

	public boolean isGps() {
		return isGps;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public void setCoordType(int coordType) {
		this.coordType = coordType;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public void setGps(boolean isGps) {
		this.isGps = isGps;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setRadius(double radius) {
		this.radius = radius;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// With defaults the result is TraceLocation{latitude=0.0, longitude=0.0, coordType=2,
		// radius=0.0, direction=0.0, speed=0.0, altitude=0.0, time=0, isGps=false}.
		final StringBuilder sb = new StringBuilder("TraceLocation{");
		sb.append("latitude=").append(latitude);
		sb.append(", longitude=").append(longitude);
		sb.append(", coordType=").append(coordType);
		sb.append(", radius=").append(radius);
		sb.append(", direction=").append(direction);
		sb.append(", speed=").append(speed);
		sb.append(", altitude=").append(altitude);
		sb.append(", time=").append(time);
		sb.append(", isGps=").append(isGps);
		sb.append('}');
		return sb.toString();
	}
}
