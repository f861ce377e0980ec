package com.qualelin.trace.net;

public class UploadConfig {

    public static String uploadUrl = "http://203.0.113.14:5678/collect-center/logs/upload?product=%s&type=%s&platform=%s&ts=%s&scode=%s&ak=%s";
}
