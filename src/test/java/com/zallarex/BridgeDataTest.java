/*
 * Checks the data calls that the page's JavaScript bridge offers, each on a freshly started
 * activity. Search calls return a JSON array of entries, and keys() reduces that array to its keys
 * in order so one string comparison checks both which entries came back and how they were ranked.
 */
package com.zallarex;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class BridgeDataTest extends AppTest {
    private MainActivity.IAMJSHandler iamjs;

    @Before
    public void startApp() {
        // Each test starts the activity again and takes the bridge it registered under the name
        // iamjs.
        iamjs = bridge(start());
    }

    /** The keys of a search's entries, in order. */
    private static String keys(String json) throws Exception {
        // An empty array gives an empty string, since the loop never runs.
        JSONArray entries = new JSONArray(json);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < entries.length(); i++) {
            // A comma goes before every key but the first: keys color_11 and color_5 give
            // "color_11,color_5".
            keys.append(i > 0 ? "," : "").append(entries.getJSONObject(i).getString("key"));
        }
        return keys.toString();
    }

    @Test
    public void fetchobjGivesDataFileOrNothing() throws Exception {
        // The file's lines are joined with no separator, so the expected text is the file without
        // its line breaks.
        assertEquals(String.join("", Files.readAllLines(Paths.get("src/main/assets/data/hues.json"))),
                iamjs.fetchobj("hues"));
        // An unknown name gives an empty string rather than null.
        assertEquals("", iamjs.fetchobj("missing"));
    }

    @Test
    public void searchstringRanksByHitsOfAllWords() throws Exception {
        // The string arguments are the query, a key filter, the start offset and the number of
        // entries.
        String deep = iamjs.searchstring("deep", "color_", "0", "10");
        JSONObject first = new JSONArray(deep).getJSONObject(0);
        assertEquals("Deep Red", first.getString("name"));
        assertEquals("Dark red", first.getString("subtitle"));
        assertEquals("#96141E", first.getString("bgcolor"));
        assertEquals("R150 G20 B30", first.getString("technical"));
        assertEquals("color_11,color_5", keys(deep));
        // The one entry that matches both words ranks above those matching only one.
        assertEquals("color_7", keys(iamjs.searchstring("rose red", "color_", "0", "1")));
    }

    @Test
    public void searchstringPagesFiltersKeysAndFindsNothing() throws Exception {
        // Offset 1 with count 1 skips color_11 and returns the second match of the earlier search.
        assertEquals("color_5", keys(iamjs.searchstring("deep", "color_", "1", "1")));
        // The key filter "color_1" leaves only color_10 among the grey matches.
        assertEquals("color_10", keys(iamjs.searchstring("grey", "color_1", "0", "10")));
        assertEquals("[]", iamjs.searchstring("turquoise", "color_", "0", "10"));
    }

    @Test
    public void searchcolorGivesNearestOfFirstToner() throws Exception {
        // The three numbers are colour components, and the last argument is the count; entries
        // come nearest first.
        assertEquals("color_1,color_2,color_7", keys(iamjs.searchcolor("255", "0", "0", "3")));
        // A component that is not a number gives an empty array, not an exception.
        assertEquals("[]", iamjs.searchcolor("red", "0", "0", "3"));
    }

    @Test
    public void searchhueGivesMostVividInRangeOrGreys() throws Exception {
        // The arguments are the start of a hue range, its end and the count, with the most vivid
        // colour first.
        assertEquals("color_7,color_1", keys(iamjs.searchhue("330", "360", "10")));
        assertEquals("color_2", keys(iamjs.searchhue("0", "30", "10")));
        // A range starting at -1 selects the greys instead of any hue.
        assertEquals("color_8,color_9,color_10", keys(iamjs.searchhue("-1", "0", "10")));
    }
}
