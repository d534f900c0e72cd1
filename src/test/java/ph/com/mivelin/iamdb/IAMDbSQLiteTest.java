/*
 * Exercises IAMDbSQLite against the database copied by a started app. Before each test, the setup
 * starts the app, keeps a byte snapshot of the copied file and connects to it. One test reads and
 * changes rows through the data calls. The other checks that onUpgrade puts the bundled copy back.
 */
package ph.com.mivelin.iamdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zallarex.AppTest;
import com.zallarex.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAMDbSQLiteTest {
    private static final String[] NAME = {"searchword_name"};
    private File db;
    private byte[] copied;
    private IAMDbSQLite iam;

    @Before
    public void connectToStartedApp() throws Exception {
        MainActivity activity = AppTest.start();
        db = activity.getDatabasePath("colordb.db3");
        // The snapshot is taken before any change, so it holds the copy as the app made it.
        copied = Files.readAllBytes(db.toPath());
        iam = new IAMDbSQLite(activity);
        iam.connectFile(db.getPath(), "");
    }

    @Test
    public void dataCallsReadAndChangeRows() {
        long id = iam.insert("searchword", NAME, new String[]{"teal"});
        // The bundled table holds 27 rows, as the count of 28 after one insert shows, so a new id
        // is above 27.
        assertTrue(id > 27);
        Cursor row = iam.get("searchword", NAME, "_id=" + id);
        assertTrue(row.moveToFirst());
        assertEquals("teal", row.getString(0));
        row.close();

        assertTrue(iam.set("searchword", NAME, new String[]{"aqua"}, "_id=" + id));
        assertEquals("aqua", iam.getValue("searchword", NAME, "_id=" + id, "searchword_name"));
        // A condition that matches no row gives an empty string, not null.
        assertEquals("", iam.getValue("searchword", NAME, "_id=0", "searchword_name"));
        assertEquals(28, iam.getAll("searchword", NAME).getCount());
        // The cursors from getAllOrderBy and rawQuery are read without moveToFirst, so they come
        // back already on their first row.
        assertEquals("aqua", iam.getAllOrderBy("searchword", NAME, "_id desc").getString(0));
        assertEquals("cherry", iam.rawQuery("select searchword_name from searchword order by _id").getString(0));

        assertTrue(iam.delete("searchword", "_id=" + id));
        // Delete reports false when no row matched.
        assertFalse(iam.delete("searchword", "_id=" + id));
        assertTrue(iam.deleteAll("searchindex"));
        // deleteAll reports false when the table is already empty.
        assertFalse(iam.deleteAll("searchindex"));
        iam.close();
    }

    @Test
    public void onUpgradeCopiesBundledDatabaseAgain() throws Exception {
        iam.deleteAll("searchword");
        // The connection is closed before onUpgrade replaces the file under it.
        iam.close();

        iam.onUpgrade("colordb.db3", db.getPath(), 1, 2);
        // After the upgrade from version 1 to 2, the file matches the snapshot again, with the
        // deleted rows back.
        assertArrayEquals(copied, Files.readAllBytes(db.toPath()));
    }
}
