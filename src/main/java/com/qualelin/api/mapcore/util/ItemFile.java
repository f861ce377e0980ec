/*
 * Holds a city's adcode and the name of one file unpacked for it. Both are set once and only read
 * afterwards.
 */
package com.qualelin.api.mapcore.util;

/**
 * 一个城市（adcode）解压出的一个文件。
 */
class ItemFile {
    private String adcode;
    private String file;

    public ItemFile(String adcode, String file) {
        this.adcode = adcode;
        this.file = file;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getFile() {
        return file;
    }
}
