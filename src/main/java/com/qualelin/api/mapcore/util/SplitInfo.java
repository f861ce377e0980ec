/*
 * Holds one download split record, set once at construction and read back through getters: an
 * adcode, a file length, a splitter value, and a start and end position.
 */
package com.qualelin.api.mapcore.util;

class SplitInfo {
    private String adcode;
    private long endPos;
    private long fileLength;
    private int splitter;
    private long startPos;

    /**
     * Empty record: a blank adcode and every number zero.
     */
    public SplitInfo() {
        this.adcode = "";
        this.fileLength = 0;
        this.splitter = 0;
        this.startPos = 0;
        this.endPos = 0;
    }

    /**
     * Int overload, used by SplitInfoTable when it reads rows; each int widens to long without
     * loss.
     */
    public SplitInfo(String adcode, int fileLength, int splitter, int startPos, int endPos) {
        this.adcode = adcode;
        this.fileLength = fileLength;
        this.splitter = splitter;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    public SplitInfo(String adcode, long fileLength, int splitter, long startPos, long endPos) {
        this.adcode = adcode;
        this.fileLength = fileLength;
        this.splitter = splitter;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    /**
     * Only index 0 maps to the stored start position; every other index, negatives included,
     * returns 0.
     */
    public long startPosAt(int index) {
        if (index != 0) {
            return 0;
        }
        return getStartPos();
    }

    /**
     * Follows the same rule as startPosAt: index 0 gives endPos and any other index gives 0.
     */
    public long endPosAt(int index) {
        if (index != 0) {
            return 0;
        }
        return getEndPos();
    }

    public String getAdcode() {
        return this.adcode;
    }

    public long getFileLength() {
        return this.fileLength;
    }

    public int getSplitter() {
        return this.splitter;
    }

    public long getStartPos() {
        return this.startPos;
    }

    public long getEndPos() {
        return this.endPos;
    }
}
