/*
 * trackNumbersFromList must put "-" first, then the names, ordering "2" before "10" by value.
 * Input that is not a JSON list gives only "-".
 */
package de.welletix.bahnhoflive.model;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TrackInfoTest {

    @Test
    public void trackNumbersListTheSortedNamesAfterTheDashAndSurviveBadInput() {
        assertArrayEquals(new String[]{"-", "Gleis A", "2", "10"}, TrackInfo.trackNumbersFromList(
                "[{\"name\":\"10\",\"fileUrl\":\"a\"},{\"name\":\"Gleis A\",\"fileUrl\":\"b\"},{\"name\":\"2\",\"fileUrl\":\"c\"}]"));
        assertArrayEquals(new String[]{"-"}, TrackInfo.trackNumbersFromList("no list"));
    }
}
