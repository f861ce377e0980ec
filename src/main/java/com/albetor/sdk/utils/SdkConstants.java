package com.albetor.sdk.utils;

public final class SdkConstants {

    /**
     * Debug switch: a new SdkConfig starts in debug mode with back-to-source off on mobile networks.
     */
    public static boolean reportEnabled = false;

    private SdkConstants() {
    }
}
