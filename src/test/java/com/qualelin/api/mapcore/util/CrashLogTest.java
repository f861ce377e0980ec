package com.qualelin.api.mapcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void crashLogIsWrittenAndReadBackOnce() {
        Context context = RuntimeEnvironment.getApplication();
        new CrashLogWriter().writeLog(context, new IllegalStateException("tile broke"), null);

        List<String> logs = new CrashLogUpDateProcessor(context).process();
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).contains("IllegalStateException: tile broke<br/>"));
        // handed out and removed: the store is empty, and the processor runs once per process
        assertTrue(new LogDBOperation(context).readLogs(0).isEmpty());
        assertTrue(new CrashLogUpDateProcessor(context).process().isEmpty());
    }
}
