/*
 * Data holder for a camera number, a yaw angle, and a pixel width and height. Only the number has
 * a getter; the other fields show only through toString.
 */
package com.qualelin.streetview.moudle;

public class Camera2 {
    private String cameraNo;
    private double yaw;
    private int width;
    private int height;

    public Camera2() {
    }

    public String getCameraNo() {
        return this.cameraNo;
    }

    public void setYaw(double yaw) {
        this.yaw = yaw;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setCameraNo(String cameraNo) {
        this.cameraNo = cameraNo;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Prints cameraNo inside quotes and the numeric fields bare, so a null number shows as 'null'
     * within the quotes.
     */
    public String toString() {
        return "Camera{yaw=" + this.yaw + ", cameraNo='" + this.cameraNo + '\'' + ", width=" + this.width + ", height=" + this.height + '}';
    }
}
