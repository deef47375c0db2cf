package de.welletix.bahnhoflive.model.iris;

/**
 * A train at the station as the timetable (IRIS) gives it: its category and number, and its
 * arrival and departure (either may be missing at the start or end of its run).
 */
public class TrainInfo {

    /**
     * Package-private so that TrainInfoParser, in the same package, can fill these fields
     * directly.
     */
    String id;
    String category;
    String number;
    String genericName;
    /**
     * Only the "tl" data of the replaced train is filled; its own arrival and departure stay null.
     */
    TrainInfo replacedTrain;
    TrainMovementInfo arrival;
    TrainMovementInfo departure;
    private boolean hasWagenstand;

    public String getId() {
        return id;
    }

    public String getTrainCategory() {
        return category;
    }

    /**
     * The train's number.
     */
    public String getTrainName() {
        return number;
    }

    /**
     * The number a regional train runs under all day, where the timetable gives one.
     */
    public String getTrainGenericName() {
        return genericName;
    }

    public TrainMovementInfo getArrival() {
        return arrival;
    }

    public TrainMovementInfo getDeparture() {
        return departure;
    }

    public boolean getHasWagenstand() {
        return hasWagenstand;
    }

    public void setHasWagenstand(boolean hasWagenstand) {
        this.hasWagenstand = hasWagenstand;
    }

    /**
     * The notice of a train that replaces another, naming that one by its line (or number), or
     * null.
     */
    public String replacementTrainMessage(String lineIdentifier) {
        if (replacedTrain == null) {
            return null;
        }
        // A null or empty line falls back to the replaced train's number. For example, category
        // "RE" with line "5" gives "Ersatzzug für RE 5".
        String replaced = lineIdentifier != null && !lineIdentifier.isEmpty() ? lineIdentifier : replacedTrain.number;
        return "Ersatzzug für " + replacedTrain.category + " " + replaced;
    }

    /**
     * Takes over the changes the timetable reports for this train.
     */
    void merge(TrainInfo change) {
        if (change.replacedTrain != null) {
            replacedTrain = change.replacedTrain;
        }
        // A change for a movement the plan does not have is dropped, not added.
        if (arrival != null && change.arrival != null) {
            arrival.merge(change.arrival);
        }
        if (departure != null && change.departure != null) {
            departure.merge(change.departure);
        }
    }
}
