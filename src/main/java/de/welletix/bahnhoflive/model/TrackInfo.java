/*
 * Turns JSON arrays of objects with "name" and "fileUrl" into TrackInfo values, orders them by the
 * digits in their names and flattens them into a string array headed by "-". Parse failures are
 * printed, then skipped or turned into null rather than thrown, so callers must check for null
 * lists. There are two orderings: compareTo joins every digit of the name, while
 * TrackInfoComparator uses only the run of digits at the very end.
 */
package de.welletix.bahnhoflive.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackInfo implements Comparable<TrackInfo> {

    private String name;
    private String url;

    private static final String URL = "fileUrl";
    private static final String NAME = "name";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Both "name" and "fileUrl" are required; if either is missing the stack trace is printed and
     * null comes back, as it does for a null object.
     */
    public static TrackInfo fromJSON(JSONObject o) {
        if (o != null) {
            try {
                TrackInfo trackInfo = new TrackInfo();
                trackInfo.setName(o.getString(NAME));
                trackInfo.setUrl(o.getString(URL));
                return trackInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<TrackInfo> fromJSONArray(JSONArray a) {
        List<TrackInfo> result = new ArrayList<TrackInfo>();
        if (a != null) {
            try {
                // An element that is not an object throws out of the whole loop, so the entries
                // collected so far are returned and later ones are dropped; objects missing a key
                // are skipped one at a time.
                for (int i = 0; i < a.length(); i++) {
                    TrackInfo t = fromJSON(a.getJSONObject(i));
                    if (t != null) {
                        result.add(t);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Null or unparsable text gives null, not an empty list as the JSONArray overload does.
     */
    public static List<TrackInfo> fromJSONArray(String arrayString) {
        if (arrayString != null) {
            try {
                JSONArray array = new JSONArray(arrayString);
                return fromJSONArray(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    @Override
    public int compareTo(TrackInfo another) {
        // Every digit in the name is joined, so "Gleis 1a/2" becomes 12. A name with no digits
        // counts as 0.
        String lhDigits = removeNonDigits(getName());
        String rhDigits = removeNonDigits(another.getName());
        int lhTrackNumber = lhDigits.isEmpty() ? 0 : Integer.parseInt(lhDigits);
        int rhTrackNumber = rhDigits.isEmpty() ? 0 : Integer.parseInt(rhDigits);

        int ret = lhTrackNumber - rhTrackNumber;

        return ret;
    }

    public static class TrackInfoComparator implements Comparator<TrackInfo> {

        @Override
        public int compare(TrackInfo lhs, TrackInfo rhs) {
            int result = 0;

            if (lhs != null && rhs != null) {
                String leftInfoName = lhs.getName();
                String rightInfoName = rhs.getName();

                int leftInputNumber = 0;
                int rightInputNumber = 0;

                // The pattern is anchored at the end, so find succeeds at most once and only
                // trailing digits count: "Gleis 12" gives 12, while "Gleis 1a" gives 0, where
                // compareTo gives 1.
                Pattern p = Pattern.compile("[0123456789]+$");
                Matcher m = p.matcher(leftInfoName);
                while (m.find()) {
                    leftInputNumber = Integer.valueOf(m.group());
                }

                m = p.matcher(rightInfoName);
                while (m.find()) {
                    rightInputNumber = Integer.valueOf(m.group());
                }

                result = leftInputNumber - rightInputNumber;
            }

            return result;
        }
    }

    /**
     * "-" followed by the sorted track names; null or unparsable input gives "-" alone.
     */
    public static String[] trackNumbersFromList(String jsonArrayString) {
        List<TrackInfo> trackInfos = fromJSONArray(jsonArrayString);
        if (trackInfos == null) {
            trackInfos = new ArrayList<TrackInfo>();
        }
        // Sorts with compareTo, so "Gleis 10" and "Gleis 2" come out as "-", "Gleis 2", "Gleis 10"
        // rather than in text order.
        Collections.sort(trackInfos);
        List<String> trackNumbers = new ArrayList<String>(trackInfos.size());
        for (TrackInfo trackInfo : trackInfos) {
            trackNumbers.add(trackInfo.getName());
        }
        trackNumbers.add(0, "-");
        return trackNumbers.toArray(new String[trackNumbers.size()]);
    }

    public static String removeNonDigits(final String input) {
        String ret = "";
        if (input != null && input.length() != 0) {
            // Null or empty input gives the empty string; otherwise every run of non-digits is
            // dropped, so "Gl. 3-4" becomes "34".
            ret = input.replaceAll("\\D+", "");
        }

        return ret;
    }
}
