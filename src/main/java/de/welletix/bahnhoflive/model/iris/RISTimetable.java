package de.welletix.bahnhoflive.model.iris;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The trains of a station's timetable with their changes merged in. Type 0 means departures, 1
 * arrivals; a filter value of "Alle" or "-1" means no filter.
 */
public class RISTimetable {

    private static final String ALL = "Alle";

    /**
     * The timetable of the shown station, shared by the timetable screens.
     */
    public static RISTimetable result;

    private final List<TrainInfo> trains;

    /**
     * Merges the changes into the planned trains with the same id; a train planned in two hours
     * or for two eva ids of the station is kept once.
     */
    public RISTimetable(List<TrainInfo> planned, List<TrainInfo> changes) {
        // LinkedHashMap keeps the planned trains in first-seen order. A repeated id keeps its
        // first entry.
        Map<String, TrainInfo> byId = new LinkedHashMap<>();
        for (TrainInfo train : planned) {
            if (!byId.containsKey(train.id)) {
                byId.put(train.id, train);
            }
        }
        // Changes for trains that are not in the plan are dropped.
        for (TrainInfo change : changes) {
            TrainInfo train = byId.get(change.id);
            if (train != null) {
                train.merge(change);
            }
        }
        trains = new ArrayList<>(byId.values());
    }

    private static TrainMovementInfo movement(TrainInfo train, int type) {
        return type == 1 ? train.arrival : train.departure;
    }

    /**
     * The trains that still arrive or depart, in the order of their planned times.
     */
    public List<TrainInfo> filterTimetable(int type) {
        return filterTimetable(type, ALL, ALL);
    }

    public List<TrainInfo> filterTimetable(int type, String trackFilter, String trainTypeFilter) {
        final int kind = type;
        // Taken once, so every train is compared against the same instant.
        long now = System.currentTimeMillis();
        List<TrainInfo> result = new ArrayList<>();
        for (TrainInfo train : trains) {
            TrainMovementInfo movement = movement(train, type);
            // Trains lacking a movement of this type are skipped. The actual time, including
            // changes, decides whether a train is still to come.
            if (movement != null && movement.actualDate().getTime() >= now
                    && (isAll(trackFilter) || movement.onPlatform(trackFilter))
                    && (isAll(trainTypeFilter) || trainTypeFilter.equals(train.category))) {
                result.add(train);
            }
        }
        Collections.sort(result, new Comparator<TrainInfo>() {
            @Override
            public int compare(TrainInfo a, TrainInfo b) {
                // Sorted by planned time, so a delayed train keeps its planned place in the list.
                return movement(a, kind).plannedDate().compareTo(movement(b, kind).plannedDate());
            }
        });
        return result;
    }

    private static boolean isAll(String filter) {
        // Null, "Alle" or "-1" all mean no filter.
        return filter == null || ALL.equals(filter) || "-1".equals(filter);
    }

    /**
     * "Alle", then the platforms of the listed trains in their number order.
     */
    public String[] getAvailableTracks(int type) {
        // Sorts by leading number, then by text: "2", "10", "10a", then "A", since platforms
        // without a number sort last. Duplicates collapse.
        TreeSet<String> tracks = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int byNumber = Integer.compare(leadingNumber(a), leadingNumber(b));
                return byNumber != 0 ? byNumber : a.compareTo(b);
            }
        });
        // Only platforms of trains still to come, with no filter applied.
        for (TrainInfo train : filterTimetable(type)) {
            if (movement(train, type).currentPlatform() != null) {
                tracks.add(movement(train, type).currentPlatform());
            }
        }
        return withAll(tracks);
    }

    private static int leadingNumber(String platform) {
        // Keeps the leading digits: "12a" gives "12", while "A1" gives "" and sorts last.
        String digits = platform.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(digits);
    }

    /**
     * "Alle", then the categories of the listed trains.
     */
    public String[] getAvailableTrainTypes(int type) {
        // Natural order, so categories come out alphabetically.
        TreeSet<String> types = new TreeSet<>();
        for (TrainInfo train : filterTimetable(type)) {
            if (train.category != null) {
                types.add(train.category);
            }
        }
        return withAll(types);
    }

    private static String[] withAll(TreeSet<String> values) {
        List<String> result = new ArrayList<>();
        // "Alle" is always at index 0, which means no filter.
        result.add(ALL);
        result.addAll(values);
        return result.toArray(new String[0]);
    }

    /**
     * Tells each train that runs coupled with another of the list where the other part goes
     * (departures) or comes from (arrivals).
     */
    public static List<TrainInfo> wingsMessage(List<TrainInfo> trains, boolean isDeparture) {
        // Each train needs a movement in the given direction. The list itself is changed and
        // returned.
        for (TrainInfo train : trains) {
            TrainMovementInfo movement = isDeparture ? train.departure : train.arrival;
            for (String wingId : movement.wingIds()) {
                for (TrainInfo wing : trains) {
                    if (wing.id.equals(wingId)) {
                        TrainMovementInfo other = isDeparture ? wing.departure : wing.arrival;
                        movement.setSplitMessage(isDeparture
                                ? "Zug wird geteilt: " + wing.category + " " + wing.number + " fährt nach " + other.destinationStop(true)
                                : "Zug wird vereinigt: " + wing.category + " " + wing.number + " kommt aus " + other.destinationStop(false));
                    }
                }
            }
        }
        return trains;
    }
}
