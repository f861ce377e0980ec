/*
 * Maps a generation name to a constant by exact, case-sensitive match over values(), so "lte" or
 * null gives UNKNOWN.
 */
package com.albetor.sdk.setup;

/**
 * Network generation by the names NetworkType.getGenerationName gives; other names are UNKNOWN.
 */
public enum NetworkKind {
    UNKNOWN("Unknown"), WIFI("WIFI"), G2("2G"), G3("3G"), LTE("LTE");

    private final String name;

    NetworkKind(String name) {
        this.name = name;
    }

    public static NetworkKind fromName(String name) {
        for (NetworkKind kind : values()) {
            if (kind.name.equals(name)) {
                return kind;
            }
        }
        return UNKNOWN;
    }

    public final String getName() {
        return name;
    }
}
