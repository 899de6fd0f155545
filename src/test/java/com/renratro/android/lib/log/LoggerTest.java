/*
 * Tests Logger output as Robolectric's ShadowLog captures it under Logger.TAG. One error call must
 * give one ERROR entry holding the short category, the message with printf-style arguments filled
 * in, and then the throwable's stack trace. The tests also check
 * PropertyConfigurator.applyPrecision and that a message without arguments is logged exactly as
 * written.
 */
package com.renratro.android.lib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Test
    public void writesCategoryMessageAndThrowableThroughTheFormatCommands() {
        ShadowLog.clear();
        Logger logger = LoggerFactory.getLogger(LoggerTest.class);
        // The throwable comes before the arguments; "%s" takes "upload" and "%d" takes 3.
        logger.error("failed %s after %d tries", new IllegalStateException("boom"), "upload", 3);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Logger.TAG);
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        String line = logs.get(0).msg;
        assertTrue(line, line.startsWith("LoggerTest: failed upload after 3 tries\n"));
        assertTrue(line, line.contains("java.lang.IllegalStateException: boom"));
        assertTrue(line, line.contains("at com.renratro.android.lib.log.LoggerTest"));
    }

    @Test
    public void keepsTheLastPartsOfACategoryAndMessagesWithoutArgumentsAsTheyAre() {
        // Precision 2 keeps the last two dot-separated parts, giving "log.Logger"; a name with
        // fewer parts than the precision stays unchanged.
        assertEquals("log.Logger", PropertyConfigurator.applyPrecision("com.renratro.android.lib.log.Logger", 2));
        assertEquals("Plain", PropertyConfigurator.applyPrecision("Plain", 3));
        ShadowLog.clear();
        // With no arguments the message is logged without formatting, so the lone % passes through
        // as written.
        LoggerFactory.getLogger("Category").log("100% done");
        assertEquals("Category: 100% done", ShadowLog.getLogsForTag(Logger.TAG).get(0).msg);
    }
}
