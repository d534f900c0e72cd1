/*
 * Sends each message to Android's logcat at the matching level and also echoes it to standard
 * output as "tag: msg".
 */
package ph.com.mivelin.lib;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Log {
	
	public static void i(String tag, String msg){
		android.util.Log.i(tag, msg);
		createLogs(tag, msg);
	}
	
	public static void d(String tag, String msg){
		android.util.Log.d(tag, msg);
		createLogs(tag, msg);
	}
	
	public static void e(String tag, Throwable tr){
		// The stack trace is rendered into a string first, so logcat and standard output receive
		// identical text.
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		tr.printStackTrace(printWriter);
		android.util.Log.e(tag, result.toString());
		createLogs(tag, result.toString());
	}
	
	public static void createLogs(String tag, String msg){
		System.out.print(tag + ": " + msg + "\n");
	}
}
