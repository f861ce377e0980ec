/*
 * Plain holder of nine int evaluation figures, the result type of TraceJni.statisticsStop; every
 * field is public and also has a getter and setter that only read or write it, with no checks or
 * conversion, so a caller may use either the fields or the accessors and will see the same value.
 * Units and ranges are not fixed anywhere in the Java code, so any field left unassigned stays at
 * the int default of 0.
 */
package com.qualelin.trace.engine;

/** 导航评价 */
public class NaviStatisticsResult {

	public int m_AverageSpeed;

	public int m_MaxSpeed;

	public int m_OverAccCount;

	public int m_OverDecCount;

	public int m_OverSpeedCount;

	public int m_OverTurnCount;

	public int m_TotalDistance;

	public int m_TotalScore;

	public int m_TotalTime;

	/**
	 * Getters and setters below pair up one per field and can be regenerated together if a field
	 * is added.
	 */
	public int getM_AverageSpeed() {
		return m_AverageSpeed;
	}

	public int getM_MaxSpeed() {
		return m_MaxSpeed;
	}

	public int getM_OverAccCount() {
		return m_OverAccCount;
	}

	public int getM_OverDecCount() {
		return m_OverDecCount;
	}

	public int getM_OverSpeedCount() {
		return m_OverSpeedCount;
	}

	public int getM_OverTurnCount() {
		return m_OverTurnCount;
	}

	public int getM_TotalDistance() {
		return m_TotalDistance;
	}

	public int getM_TotalScore() {
		return m_TotalScore;
	}

	public int getM_TotalTime() {
		return m_TotalTime;
	}

	public void setM_AverageSpeed(int m_AverageSpeed) {
		this.m_AverageSpeed = m_AverageSpeed;
	}

	public void setM_MaxSpeed(int m_MaxSpeed) {
		this.m_MaxSpeed = m_MaxSpeed;
	}

	public void setM_OverAccCount(int m_OverAccCount) {
		this.m_OverAccCount = m_OverAccCount;
	}

	public void setM_OverDecCount(int m_OverDecCount) {
		this.m_OverDecCount = m_OverDecCount;
	}

	public void setM_OverSpeedCount(int m_OverSpeedCount) {
		this.m_OverSpeedCount = m_OverSpeedCount;
	}

	public void setM_OverTurnCount(int m_OverTurnCount) {
		this.m_OverTurnCount = m_OverTurnCount;
	}

	public void setM_TotalDistance(int m_TotalDistance) {
		this.m_TotalDistance = m_TotalDistance;
	}

	public void setM_TotalScore(int m_TotalScore) {
		this.m_TotalScore = m_TotalScore;
	}

	public void setM_TotalTime(int m_TotalTime) {
		this.m_TotalTime = m_TotalTime;
	}

}
