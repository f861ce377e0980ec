/*
 * Loads a text log, such as a crash trace, from a file path and keeps three things: a headline
 * line, whether certain marker strings occur anywhere in it, and the whole text passed through
 * FileUtils.gzipBytes. fromPath wraps the path in a File, fromFile checks that it exists and opens
 * it, and fromStream reads, summarises and compresses it. Any failure along the way returns null
 * instead of a partial snapshot: a missing file, an I/O or other error, empty content, or a failed
 * compression. The fields have only private setters, so instances come only from these factories.
 */
package com.albetor.sdk.setup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.albetor.sdk.utils.FileUtils;

public final class LogSnapshot {
    private boolean fromApp;
    private byte[] digest;
    private String firstLine;

    /**
     * Returns null for a null or nonexistent file; catching Throwable also turns any error opening
     * the stream, or thrown from fromStream, into null.
     */
    private static LogSnapshot fromFile(File file) {
        if (file != null && file.exists()) {
            try {
                return fromStream(new FileInputStream(file));
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    private static LogSnapshot fromStream(InputStream is) {
        LogSnapshot logReport = new LogSnapshot();
        StringBuffer sb = new StringBuffer();
        BufferedReader streamReader = null;
        try {
            streamReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line;
            boolean getFirstLine = true;
            while ((line = streamReader.readLine()) != null) {
                // readLine strips terminators and each line gets a newline back, so CRLF input is
                // stored with LF only and an unterminated last line gains one.
                sb.append(line + "\n");
                // The headline ends up as the last line containing "Caused by", or the first line
                // when none does; e.g. lines "E: boom", "at x", "Caused by: A", "Caused by: B"
                // give "Caused by: B".
                if (line.contains("Caused by")) {
                    logReport.setFirstLine(line);
                }
                // Can pass only on the first line, and only when that line was not already taken
                // as a Caused by line; after that firstLine is non-null.
                if (getFirstLine && logReport.getFirstLine() == null) {
                    logReport.setFirstLine(line);
                    getFirstLine = false;
                }
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (streamReader != null) {
                    streamReader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // close failures are ignored
            }
        }
        // An empty file yields no lines and so null; a file holding one blank line still gives a
        // single newline and passes.
        if (sb.length() == 0) {
            return null;
        }
        try {
            String log = sb.toString();
            logReport.setFromApp(containsAppMarker(log));
            // getBytes encodes with the platform default charset; an exception here or from
            // gzipBytes yields null.
            logReport.setDigest(FileUtils.gzipBytes(log.getBytes()));
        } catch (Exception e) {
            return null;
        }
        return logReport;
    }

    /**
     * The path must be non-null: new File(null) throws NullPointerException here, outside
     * fromFile's catch.
     */
    public static LogSnapshot fromPath(String path) {
        return fromFile(new File(path));
    }

    private void setFromApp(boolean fromApp) {
        this.fromApp = fromApp;
    }

    private void setDigest(byte[] digest) {
        this.digest = digest;
    }

    private void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    /**
     * True when "com.albetor" or "libwsld" appears anywhere in the text.
     */
    private static boolean containsAppMarker(String log) {
        if (log.contains("com.albetor")) {
            return true;
        }
        if (log.contains("libwsld")) {
            return true;
        }
        return false;
    }

    public final String getFirstLine() {
        return firstLine;
    }

    public final boolean isFromApp() {
        return fromApp;
    }

    public final byte[] getDigest() {
        return digest;
    }

}
