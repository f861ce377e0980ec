/*
 * Static helpers that turn errors and bytes into text for transport. stackTraceToString collects a
 * throwable and its causes into one string. gzipCompress wraps the private gzipBytes and reports
 * failures through CrashReporter. toHex writes bytes as lowercase hex. Failures are absorbed: the
 * string helper returns null, and the compressor returns an empty array.
 */
package com.qualelin.trace.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.GZIPOutputStream;

public class TraceUtils {
    public TraceUtils() {
    }

    public static String stackTraceToString(Throwable exception) {
        StringWriter mStringWriter = null;
        PrintWriter myPrintWriter = null;
        Throwable cause = exception;

        String result;
        try {
            mStringWriter = new StringWriter();
            myPrintWriter = new PrintWriter(mStringWriter);

            // print the exception and then each of its causes
            do {
                // printStackTrace already includes the "Caused by" chain. So each cause appears
                // both inside its parent's output and in its own pass: with one cause, that
                // cause's trace is printed twice.
                cause.printStackTrace(myPrintWriter);
                cause = cause.getCause();
            } while (cause != null);

            result = mStringWriter.toString();
        } catch (Throwable failure) {
            failure.printStackTrace();
            result = null;
            return result;
        } finally {
            // This cleanup also runs on the early return in the catch. Closing a StringWriter
            // leaves its buffer intact, so the string taken above stays valid.
            if (mStringWriter != null) {
                try {
                    mStringWriter.close();
                } catch (Throwable closeError) {
                    closeError.printStackTrace();
                }
            }

            if (myPrintWriter != null) {
                try {
                    myPrintWriter.close();
                } catch (Throwable closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        return result;

    }

    public static byte[] gzipCompress(byte[] bytes) {
        try {
            return gzipBytes(bytes);
        } catch (Throwable e) {
            CrashReporter.report(e, "Utils", "gZip");
            // Only a thrown failure gives this empty array. Null input still returns null, because
            // gzipBytes returns it without throwing.
            return new byte[0];
        }
    }

    public static String toHex(byte[] input) {
        StringBuilder hs = new StringBuilder();
        // Null gives null and an empty array gives "". Other bytes give two lowercase digits each,
        // for example 10 gives 0a.
        if (input == null) {
            return null;
        } else {
            for (int n = 0; n < input.length; ++n) {
                String sTmp = Integer.toHexString(255 & input[n]);
                if (sTmp.length() == 1) {
                    hs.append('0');
                }

                hs.append(sTmp);
            }

            return hs.toString();
        }
    }

    private static byte[] gzipBytes(byte[] bytes) throws IOException {

        if (bytes == null) {
            return null;
        } else {
            ByteArrayOutputStream baos = null;
            GZIPOutputStream gzos = null;

            try {
                byte[] value = null;
                baos = new ByteArrayOutputStream();
                gzos = new GZIPOutputStream(baos);
                gzos.write(bytes);
                // finish writes the remaining compressed data and the gzip trailer into baos
                // before its bytes are copied. Without it, the array would be incomplete.
                gzos.finish();
                value = baos.toByteArray();
                return value;
            } finally {
                if (gzos != null) {
                    try {
                        // Any close error is rethrown to gzipCompress, which reports it and
                        // returns an empty array.
                        gzos.close();
                    } catch (Throwable closeError) {
                        throw closeError;
                    }
                }

                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Throwable closeError) {
                        throw closeError;
                    }
                }

            }
        }

    }

}
