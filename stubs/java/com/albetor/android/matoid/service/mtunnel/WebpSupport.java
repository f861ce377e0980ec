// Stand-in for the albetor tunnel service (outside native code): WebP decoding support levels; getValue() is the index in allValues().
package com.albetor.android.matoid.service.mtunnel;

public enum WebpSupport {
    UNSUPPORTED, NO_ALPHA, WITH_ALPHA;

    public int getValue() {
        return ordinal();
    }

    public static WebpSupport[] allValues() {
        return values();
    }
}
