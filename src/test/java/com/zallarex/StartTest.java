/*
 * Checks what starting the activity does: it loads the splash page, registers the bridge, and
 * copies the bundled database and its key file into the app's database folder. The bundled
 * database ships as two asset parts, and the copy must equal them joined. A later start keeps the
 * existing database while the stored key is unchanged, and replaces it with a fresh copy once the
 * key differs.
 */
package com.zallarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.Test;

import ph.com.mivelin.iamdb.IAMDbSQLite;

public class StartTest extends AppTest {
    static byte[] bundledDatabase() throws Exception {
        // Parts .001 and .002 are joined in that order; the copy must match them byte for byte.
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(Files.readAllBytes(Paths.get("src/main/assets/iamnetdb.db3.001")));
        joined.write(Files.readAllBytes(Paths.get("src/main/assets/iamnetdb.db3.002")));
        return joined.toByteArray();
    }

    @Test
    public void startCopiesDatabaseAndLoadsPage() throws Exception {
        MainActivity activity = start();

        // The first page loaded is the bundled splash page.
        assertEquals("file:///android_asset/splash.htm", lastUrl(activity));
        assertNotNull(bridge(activity));
        assertArrayEquals(bundledDatabase(), Files.readAllBytes(activity.getDatabasePath("colordb.db3").toPath()));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/iamnetdb.txt")),
                Files.readAllBytes(activity.getDatabasePath("colordbkey.txt").toPath()));
    }

    @Test
    public void startCopiesDatabaseWhereLocaleWritesOtherDigits() throws Exception {
        // The copy must still be exact when the default locale writes digits other than ASCII.
        Locale.setDefault(new Locale("fa"));
        assertArrayEquals(bundledDatabase(), Files.readAllBytes(start().getDatabasePath("colordb.db3").toPath()));
    }

    @Test
    public void sameKeyKeepsDatabaseAndChangedKeyReplacesIt() throws Exception {
        MainActivity first = start();
        File db = first.getDatabasePath("colordb.db3");
        // A row named 'kept' is added to the copied database, so a later fresh copy would be seen
        // to drop it.
        IAMDbSQLite iam = new IAMDbSQLite(first);
        iam.connectFile(db.getPath(), "");
        iam.insert("searchword", new String[]{"searchword_name"}, new String[]{"kept"});
        iam.close();

        MainActivity again = start();
        // A second start with the same key leaves the database as it was, so the added row is
        // still there once.
        assertEquals("1", count(again, db));

        // Changing the stored key makes the next start copy the bundled database again, which
        // removes the added row.
        Files.write(again.getDatabasePath("colordbkey.txt").toPath(), "old".getBytes());
        start();
        assertArrayEquals(bundledDatabase(), Files.readAllBytes(db.toPath()));
    }

    private static String count(MainActivity activity, File db) {
        IAMDbSQLite iam = new IAMDbSQLite(activity);
        iam.connectFile(db.getPath(), "");
        // The count comes back as text from the column aliased n.
        String value = iam.getValue("searchword", new String[]{"count(*) as n"}, "searchword_name='kept'", "n");
        iam.close();
        return value;
    }
}
