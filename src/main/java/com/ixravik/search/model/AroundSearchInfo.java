/*
 * Serializable holder for a count and a code, plus a nested serializable IconArea record of one
 * icon entry's id, URLs, names and action type.
 */
package com.ixravik.search.model;

import java.io.Serializable;

public class AroundSearchInfo implements Serializable {
    public int count;
    public int code;

    public static class IconArea implements Serializable {
        public String id;
        public String iconUrl;
        /**
         * The URL and the three name fields default to empty strings, while id, iconUrl and
         * actionType start as null.
         */
        public String url = "";
        public String name = "";
        public String displayName = "";
        public String searchName = "";
        public String actionType;
    }
}
