package com.qualelin.streetview.storage;

/**
 * Hands one serialized log batch on.
 */
interface LogSender {
    void send(String data);
}
