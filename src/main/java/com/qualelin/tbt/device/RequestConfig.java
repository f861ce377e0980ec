package com.qualelin.tbt.device;

/**
 * 鉴权请求的配置
 */
public class RequestConfig {
}
