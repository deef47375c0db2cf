package de.welletix.bahnhoflive;

/**
 * A screen showing the shared timetable (RISTimetable.result).
 */
public interface TimetableUpdateable {

    /**
     * New timetable data has arrived.
     */
    void notifyTimetableDataChanged();

    /**
     * Redraws both the time stamp and the timetable from the shared data.
     */
    void updateTimeStampAndTimetable();
}
