/*
 * Mutable record for one panorama tile. Its level, version, grid row and column, camera index and
 * station id place it, and data holds its raw bytes. The ready, cached and canceled flags track
 * its state, and url and source record where it comes from.
 */
package com.qualelin.streetview.moudle;

public class PanoramaTile {
    private int level;
    private int version;
    private int row;
    private int column;
    private int cameraIndex;
    private byte[] data;
    private String stationId;
    private String url;
    private boolean ready;
    private boolean cached;
    private String source;
    private boolean canceled;

    /**
     * cached is set to false explicitly; ready and canceled start false by Java default, and
     * level, row and column start at 0.
     */
    public PanoramaTile() {
        this.cached = false;
    }

    public void setCameraIndex(int i) {
        this.cameraIndex = i;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public void setReady(boolean b) {
        this.ready = b;
    }

    /**
     * Stores the caller's array reference as is, so later changes to that array show through
     * getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    public String getStationId() {
        return this.stationId;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public int getCameraIndex() {
        return this.cameraIndex;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getRow() {
        return this.row;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getColumn() {
        return this.column;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isCached() {
        return this.cached;
    }

    public int getVersion() {
        return this.version;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    /**
     * The quarter of a face tile, 0..3 from its row and column in the 2x2 grid.
     */
    public int getPosition() {
        // For example, row 1 and column 0 give 2, and row 1 and column 1 give 3; a row or column
        // outside 0..1 gives a value outside 0..3.
        return this.row * 2 + this.column;
    }

    /**
     * Leaves out level, version, data, source and the flags, so two tiles that differ only in
     * level print the same.
     */
    public String toString() {
        return "url:" + this.url + "|stationId:" + this.stationId + "|cameraIndex:" + this.cameraIndex + "|row:" + this.row + "|column:" + this.column;
    }
}
