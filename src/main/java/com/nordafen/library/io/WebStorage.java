/*
 * Declares a key-value store that writes string values under keys the caller gives.
 */
package com.nordafen.library.io;

/**
 * 按名字打开的键值存储，键由调用方给出。
 */
public interface WebStorage extends KeyValueStorage<WebStorage> {

    void set(String key, String value);
}
