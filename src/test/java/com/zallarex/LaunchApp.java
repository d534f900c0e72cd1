package com.zallarex;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The app's start: Robolectric is the Android host here and launches MainActivity as Android would.
 * mvn -q test -Dtest=LaunchApp [-Dcall='searchstring|rose red|color_|0|10'] calls one iamjs method
 * as the page does, with string arguments split at '|', and shows what it gave back.
 */
public class LaunchApp extends AppTest {
    @Test
    public void launch() throws Exception {
        MainActivity activity = start();
        File db = activity.getDatabasePath("colordb.db3");
        System.out.println("Started " + activity.getLocalClassName() + " showing " + webView(activity).getClass().getName());
        System.out.println("Page: " + lastUrl(activity));
        System.out.println("Database: " + db + " (" + db.length() + " bytes), key: "
                + new String(Files.readAllBytes(activity.getDatabasePath("colordbkey.txt").toPath())).trim());

        String call = System.getProperty("call", "");
        if (!call.isEmpty()) {
            String[] parts = call.split("\\|", -1);
            Object[] args = Arrays.copyOfRange(parts, 1, parts.length);
            for (Method method : MainActivity.IAMJSHandler.class.getMethods()) {
                if (method.getName().equals(parts[0]) && method.getParameterCount() == args.length) {
                    System.out.println("iamjs." + parts[0] + " returned: " + method.invoke(bridge(activity), args));
                    String url = lastUrl(activity);
                    System.out.println("Page received: " + (url.length() > 300 ? url.substring(0, 150) + " ... " + url.substring(url.length() - 50) : url));
                }
            }
        }
    }
}
