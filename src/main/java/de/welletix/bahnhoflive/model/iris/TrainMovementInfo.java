package de.welletix.bahnhoflive.model.iris;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A train's arrival or departure at the station as the timetable (IRIS) gives it: planned time,
 * platform and path, and the changes to them (time, platform, path, cancellation, messages).
 */
public class TrainMovementInfo {

    /**
     * All times are read and written in Berlin time, whatever the device's zone is.
     */
    private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");
    private static final int CHANGED_COLOR = Color.rgb(0xEC, 0x00, 0x16);
    /**
     * Codes without an entry here are ignored in getComposedIrisMessage.
     */
    private static final Map<String, String> MESSAGE_TEXTS = new HashMap<>();

    static {
        MESSAGE_TEXTS.put("2", "Polizeiliche Ermittlung");
        MESSAGE_TEXTS.put("36", "Reparatur am Zug");
        MESSAGE_TEXTS.put("43", "Verspätung eines vorausfahrenden Zuges");
        MESSAGE_TEXTS.put("80", "Andere Reihenfolge der Halte");
        MESSAGE_TEXTS.put("91", "Bauarbeiten");
    }

    String plannedTime;
    String changedTime;
    String plannedPlatform;
    String changedPlatform;
    String plannedPath;
    String changedPath;
    String plannedStatus;
    String changedStatus;
    String line;
    String wings;
    /**
     * May hold duplicates after merges; getComposedIrisMessage shows each text only once.
     */
    final List<String> messageCodes = new ArrayList<>();
    private String splitMessage;

    /**
     * Reads the ten-digit form year-month-day-hour-minute and gives null for null or unreadable
     * text. A new format is made each call because SimpleDateFormat is not thread-safe.
     */
    static Date parseTime(String yyMMddHHmm) {
        if (yyMMddHHmm == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmm", Locale.GERMAN);
        format.setTimeZone(BERLIN);
        try {
            return format.parse(yyMMddHHmm);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Takes over what the change carries; unset parts of the change leave the plan as it is.
     */
    void merge(TrainMovementInfo change) {
        if (change.changedTime != null) {
            changedTime = change.changedTime;
        }
        if (change.changedPlatform != null) {
            changedPlatform = change.changedPlatform;
        }
        if (change.changedPath != null) {
            changedPath = change.changedPath;
        }
        if (change.changedStatus != null) {
            changedStatus = change.changedStatus;
        }
        // Codes are appended, never replaced, so repeated changes can repeat a code.
        messageCodes.addAll(change.messageCodes);
    }

    Date plannedDate() {
        return parseTime(plannedTime);
    }

    /**
     * When the train actually comes: the changed time, else the planned one.
     */
    Date actualDate() {
        Date changed = parseTime(changedTime);
        return changed != null ? changed : plannedDate();
    }

    /**
     * The planned time, HH:mm.
     */
    public String getFormattedTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        format.setTimeZone(BERLIN);
        return format.format(plannedDate());
    }

    /**
     * Zero without a changed time. The result is negative when the train is early, and partial
     * minutes are cut off: 90 seconds late gives 1.
     */
    public long delayInMinutes() {
        Date changed = parseTime(changedTime);
        return changed == null ? 0 : (changed.getTime() - plannedDate().getTime()) / 60000;
    }

    /**
     * The planned platform.
     */
    public String getPlatform() {
        return plannedPlatform;
    }

    /**
     * The platform the train comes to, in red when it is not the planned one.
     */
    public CharSequence actualPlatform() {
        // A changed platform equal to the planned one is not marked.
        if (changedPlatform == null || changedPlatform.equals(plannedPlatform)) {
            return plannedPlatform;
        }
        SpannableString platform = new SpannableString(changedPlatform);
        platform.setSpan(new ForegroundColorSpan(CHANGED_COLOR), 0, platform.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return platform;
    }

    /**
     * The platform must not be null.
     */
    boolean onPlatform(String platform) {
        return platform.equals(currentPlatform());
    }

    /**
     * The platform the train comes to: the changed one, else the planned one.
     */
    String currentPlatform() {
        return changedPlatform != null ? changedPlatform : plannedPlatform;
    }

    /**
     * Stops are separated by "|", which is escaped because split takes a regex. A changed path
     * that is empty gives no stops; it does not fall back to the planned path.
     */
    private List<String> path() {
        String path = changedPath != null ? changedPath : plannedPath;
        return TextUtils.isEmpty(path) ? Collections.<String>emptyList() : Arrays.asList(path.split("\\|"));
    }

    /**
     * Where a departing train goes (the last stop of its path), or where an arriving one comes
     * from (the first).
     */
    public CharSequence destinationStop(boolean isDeparture) {
        List<String> path = path();
        if (path.isEmpty()) {
            return "";
        }
        // For example, path "A|B|C" gives "C" for a departure and "A" for an arrival.
        return isDeparture ? path.get(path.size() - 1) : path.get(0);
    }

    /**
     * The stops between, joined by " - ".
     */
    public CharSequence formattedViaStations(boolean isDeparture) {
        List<String> path = path();
        if (path.size() < 2) {
            return "";
        }
        // Leaves out the stop that destinationStop shows. With "A|B|C", a departure gives "A - B"
        // and an arrival gives "B - C".
        return TextUtils.join(" - ", isDeparture ? path.subList(0, path.size() - 1) : path.subList(1, path.size()));
    }

    public boolean isTrainMovementCancelled() {
        return "c".equals(changedStatus);
    }

    /**
     * The notices on the movement: its cancellation or changed platform, and the reasons given.
     */
    public ArrayList<String> getComposedIrisMessage() {
        ArrayList<String> messages = new ArrayList<>();
        // A cancellation takes the place of the platform notice; both are never shown together.
        if (isTrainMovementCancelled()) {
            messages.add("Fahrt fällt aus");
        } else if (changedPlatform != null && !changedPlatform.equals(plannedPlatform)) {
            messages.add("Heute von Gleis " + changedPlatform);
        }
        for (String code : messageCodes) {
            String text = MESSAGE_TEXTS.get(code);
            if (text != null && !messages.contains(text)) {
                messages.add(text);
            }
        }
        return messages;
    }

    public String getLineIdentifier() {
        return line;
    }

    /**
     * The notice of a train that runs in addition to the plan, or null.
     */
    public String isAdditionalTrain() {
        // Additional when either the planned or the changed status is "a".
        return "a".equals(plannedStatus) || "a".equals(changedStatus) ? "Zusätzlicher Zug" : null;
    }

    public String getSplitMessage() {
        return splitMessage;
    }

    void setSplitMessage(String splitMessage) {
        this.splitMessage = splitMessage;
    }

    List<String> wingIds() {
        // Same "|" splitting as the path; empty or null gives an empty list.
        return TextUtils.isEmpty(wings) ? Collections.<String>emptyList() : Arrays.asList(wings.split("\\|"));
    }
}
