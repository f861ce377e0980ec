/*
 * Mutable holder describing one request, read once by HttpTask's constructor. type selects a plain
 * request (0) or a file upload (1), encrypt selects the sending path in HttpTask.run, and way is
 * the HTTP method. jointUrl, arg, file and mapParams supply the URL path, the query or body, and
 * the upload parts. disFlag names the result handler HttpManager routes to, and backType is passed
 * along to that handler.
 */
package com.qualelin.trace.api;

import java.io.File;
import java.util.Map;

public class HttpParam {

    private int type = 0;
    private int encrypt = 0;
    private String arg;
    /**
     * Only an exact "POST" makes HttpTask write arg as a body, and "GET" puts arg in the query
     * string.
     */
    private String way = "GET";
    private int backType = 0;
    private File file;
    private Map<String, String> mapParams;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setArg(String arg) {
        this.arg = arg;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public String getArg() {
        return arg;
    }

    public void setBackType(int backType) {
        this.backType = backType;
    }

    private String jointUrl = null;

    /**
     * Empty by default, which makes HttpManager's notify methods skip error reporting.
     */
    private String disFlag = "";

    public void setJointUrl(String jointUrl) {
        this.jointUrl = jointUrl;
    }

    public String getWay() {
        return way;
    }

    public void setDisFlag(String disFlag) {
        this.disFlag = disFlag;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Map<String, String> getMapParams() {
        return mapParams;
    }

    public void setMapParams(Map<String, String> mapParams) {
        this.mapParams = mapParams;
    }

    public int getBackType() {
        return backType;
    }

    public String getJointUrl() {
        return jointUrl;
    }

    public String getDisFlag() {
        return disFlag;
    }

    /**
     * No setter exists in this class, so isSecure returns false.
     */
    private boolean secure = false;

    public boolean isSecure() {
        return secure;
    }

    @Override
    public String toString() {
        return "HttpParam{" +
                "type=" + type +
                ", encrypt=" + encrypt +
                ", arg='" + arg + '\'' +
                ", way='" + way + '\'' +
                ", backType=" + backType +
                ", file=" + file +
                ", MapParams=" + mapParams +
                ", jointUrl='" + jointUrl + '\'' +
                ", disFlag='" + disFlag + '\'' +
                '}';
    }
}
