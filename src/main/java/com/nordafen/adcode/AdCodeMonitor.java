/*
 * Builds one shared AdCode from the adcode.txt asset on first request and returns that instance
 * afterwards. It is synchronized, so concurrent first calls read the asset only once.
 */
package com.nordafen.adcode;

import com.nordafen.plugin.IMPluginManager;
import com.nordafen.plugin.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 首次使用时从 assets/adcode.txt 读入城市数据。
 */
public class AdCodeMonitor {

    private static final String DATA_FILE = "adcode.txt";

    private static AdCode sAdCode;

    public static synchronized AdCode getAdCodeInst() {
        // sAdCode is assigned only after AdCode is built. If opening or parsing fails, it stays
        // null, the IllegalStateException carries the cause, and the next call tries again.
        if (sAdCode == null) {
            InputStream in = null;
            try {
                in = IMPluginManager.getApplication().getAssets().open(DATA_FILE);
                sAdCode = new AdCode(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + DATA_FILE, e);
            } finally {
                // Runs on success and on failure, so the asset stream is released before the
                // instance is returned or the exception leaves.
                IOUtil.closeQuietly(in);
            }
        }
        return sAdCode;
    }
}
