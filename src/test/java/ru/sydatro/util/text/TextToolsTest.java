/*
 * Tests TextSheet trimming, deep cloning, conversion of empty strings to nulls and hashing. A
 * second test covers string encode and decode round trips, SQL LIKE matching and small StringUtils
 * helpers.
 */
package ru.sydatro.util.text;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class TextToolsTest {

    @Test
    public void textSheetTrimsClonesAndHashesNullCells() {
        TextSheet ts = new TextSheet(new String[][] { { null, "a", null, "b" }, { null }, { "c" } });
        // Null cells are dropped, and the row left with no cells disappears entirely.
        ts.trimNulls();
        assertTrue(Arrays.deepEquals(new String[][] { { "a", "b" }, { "c" } }, ts.getText()));

        // The assertions after the edits expect a deep copy: neither changing a cell nor replacing
        // a row of copy reaches ts.
        TextSheet copy = (TextSheet) ts.clone();
        assertEquals(ts, copy);
        copy.getText()[0][0] = "changed";
        copy.getText()[1] = new String[] { "d" };
        assertEquals("a", ts.getText()[0][0]);
        assertEquals("c", ts.getText()[1][0]);

        TextSheet empties = new TextSheet(new String[][] { { "x", "", "y" } });
        empties.replaceEmptyStringsWithNulls();
        assertNull(empties.getText()[0][1]);
        // A converted empty string hashes the same as a null given directly.
        assertEquals(empties.hashCode(), new TextSheet(new String[][] { { "x", null, "y" } }).hashCode());
    }

    @Test
    public void encodingsLikeFilterAndStringUtils() {
        // Holds a semicolon, a backslash and a newline, so separators and the escape character are
        // both exercised.
        String s = "a;b\\c\nd";
        assertEquals(s, Strings.decode(Strings.encode(s)));
        // Includes an empty element and one ending in a backslash.
        String[] arr = { "x;y", "", "z\\" };
        assertArrayEquals(arr, Strings.decodeArray(Strings.encodeArray(arr)));

        SQLLikeFilter like = new SQLLikeFilter("ab%cd");
        // % matches any run of characters, XX here, but the literal parts must appear in order.
        assertTrue(like.like("abXXcd"));
        assertFalse(like.like("cdab"));
        // The empty pieces between consecutive % signs are dropped.
        assertArrayEquals(new String[] { "a", "b" }, SQLLikeFilter.extractSubStrings("%a%%b%", '%'));

        assertEquals("a_b_c", StringUtils.replaceCharacters("a.b.c", '.', '_'));
        // The smallest indentation, four spaces, is removed from every line.
        assertEquals("x\n  y\n", StringUtils.trimExcessIndentation("    x\n      y\n"));
        assertEquals("a, b", StringUtils.concat(new Object[] { "a", "b" }, ", ", true).toString());
        assertEquals("2", StringUtils.extractPropertiesFromString("one=1\ntwo=2").getProperty("two"));
        // Non-ASCII keys and values read back unchanged.
        assertEquals("два", StringUtils.extractPropertiesFromString("ключ=два").getProperty("ключ"));
    }
}
