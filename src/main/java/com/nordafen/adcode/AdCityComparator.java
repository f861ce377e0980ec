/*
 * Orders cities by String.compareTo on their joined pinyin, which is case-sensitive.
 */
package com.nordafen.adcode;

import java.util.Comparator;

/**
 * 按拼音排序城市。
 */
public class AdCityComparator implements Comparator<AdCity> {

    @Override
    public int compare(AdCity a, AdCity b) {
        return a.getPinyin().compareTo(b.getPinyin());
    }
}
