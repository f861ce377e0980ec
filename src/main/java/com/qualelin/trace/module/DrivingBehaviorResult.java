/*
 * Holds the nine integer statistics of one driving trip, the type LBSTraceClient.endStatistics
 * returns; each field starts at 0 and has a plain getter and setter, with no checks, derived
 * values or cross-field rules, so totalScore, averageSpeed and the others are whatever the
 * producer stored.
 */
package com.qualelin.trace.module;

public class DrivingBehaviorResult {
    private int averageSpeed = 0;      //行程平均速度
    private int maxSpeed = 0;          //行程最高速度
    private int overAccCount = 0;      //急加速次数
    private int overDecCount = 0;      //急减速次数
    private int overSpeedCount = 0;    //行程超速次数
    private int overTurnCount = 0;     //超转次数
    private int totalDistance = 0;     //行程的总路程
    private int totalScore = 0;        //行程的总的得分
    private int totalTime = 0;         //行程的总的用时

    /**
     * A field that was never set reads 0, so a zero here cannot tell a missing value from a
     * measured zero count or speed.
     */
    public int getAverageSpeed() {
        return averageSpeed;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getOverAccCount() {
        return overAccCount;
    }

    public int getOverDecCount() {
        return overDecCount;
    }

    public int getOverSpeedCount() {
        return overSpeedCount;
    }

    public int getOverTurnCount() {
        return overTurnCount;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getTotalTime() {
        return totalTime;
    }

    /**
     * Setters accept any int, negatives included, and do not recompute related fields; setting
     * totalDistance, for example, leaves averageSpeed unchanged.
     */
    public void setAverageSpeed(final int averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setMaxSpeed(final int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setOverAccCount(final int overAccCount) {
        this.overAccCount = overAccCount;
    }

    public void setOverDecCount(final int overDecCount) {
        this.overDecCount = overDecCount;
    }

    public void setOverSpeedCount(final int overSpeedCount) {
        this.overSpeedCount = overSpeedCount;
    }

    public void setOverTurnCount(final int overTurnCount) {
        this.overTurnCount = overTurnCount;
    }

    public void setTotalDistance(final int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalScore(final int totalScore) {
        this.totalScore = totalScore;
    }

    public void setTotalTime(final int totalTime) {
        this.totalTime = totalTime;
    }

}
