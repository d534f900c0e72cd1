/*
 * Checks that the library's Log sends each message both to Android's log under its tag and to
 * standard output as "tag: message". Logging an exception records its stack trace text rather than
 * a plain message.
 */
package ph.com.mivelin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Test
    public void messagesGoToAndroidLogAndStandardOutput() {
        ByteArrayOutputStream echoed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Standard output is redirected to capture the echo, and the finally block restores it
        // even when logging throws.
        System.setOut(new PrintStream(echoed, true));
        try {
            Log.i("T", "info");
            Log.d("T", "debug");
            Log.e("T", new IllegalStateException("broken"));
        } finally {
            System.setOut(out);
        }

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(android.util.Log.INFO, logs.get(0).type);
        assertEquals("info", logs.get(0).msg);
        assertEquals(android.util.Log.DEBUG, logs.get(1).type);
        assertEquals("debug", logs.get(1).msg);
        assertEquals(android.util.Log.ERROR, logs.get(2).type);
        // The error entry is the exception's stack trace, beginning with its class and message and
        // including the test's own frame.
        assertTrue(logs.get(2).msg.startsWith("java.lang.IllegalStateException: broken"));
        assertTrue(logs.get(2).msg.contains("at ph.com.mivelin.lib.LogTest"));
        // Every message is also echoed as its tag, a colon and the text, one per line in call
        // order.
        assertTrue(echoed.toString().startsWith("T: info\nT: debug\nT: java.lang.IllegalStateException: broken"));
    }
}
