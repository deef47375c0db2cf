/*
 * Reads an XML pull parser from its current event to the end of the document into a list of
 * TrainInfo, one per "s" element, in document order. Each start tag fills in the newest train. The
 * local state, made up of the current train, the current movement and whether a "ref" is open,
 * decides where "tl", "ar", "dp" and "m" data land. Matching end tags reset that state. Tags that
 * come before the first "s" are skipped, and an empty document gives an empty list.
 */
package de.welletix.bahnhoflive.model.iris;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the trains ("s") of a timetable (IRIS) answer: "tl" the train, "ar" and "dp" its arrival
 * and departure with "m" messages, "ref" the train it replaces.
 */
public class TrainInfoParser {

    /**
     * Attributes the element lacks come back as null from getAttributeValue, so the matching
     * fields stay null.
     */
    public static List<TrainInfo> parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TrainInfo> trains = new ArrayList<>();
        TrainInfo train = null;
        TrainMovementInfo movement = null;
        // True between "ref" and "/ref", so that a "tl" in there describes the replaced train. For
        // example, <s id="7"><ref><tl c="RE" n="5"/></ref><tl c="ICE" n="9"/></s> gives train 7 as
        // ICE 9, replacing RE 5.
        boolean inReference = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("s".equals(tag)) {
                    train = new TrainInfo();
                    train.id = parser.getAttributeValue(null, "id");
                    // The train is added to the list at once, and later tags fill it in through
                    // this same reference.
                    trains.add(train);
                } else if ("ref".equals(tag) && train != null) {
                    inReference = true;
                    train.replacedTrain = new TrainInfo();
                } else if ("tl".equals(tag) && train != null) {
                    // The target is never null, since "ref" creates replacedTrain before
                    // inReference is set.
                    TrainInfo target = inReference ? train.replacedTrain : train;
                    target.category = parser.getAttributeValue(null, "c");
                    target.number = parser.getAttributeValue(null, "n");
                    target.genericName = parser.getAttributeValue(null, "gn");
                } else if (("ar".equals(tag) || "dp".equals(tag)) && train != null) {
                    movement = new TrainMovementInfo();
                    movement.plannedTime = parser.getAttributeValue(null, "pt");
                    movement.changedTime = parser.getAttributeValue(null, "ct");
                    movement.plannedPlatform = parser.getAttributeValue(null, "pp");
                    movement.changedPlatform = parser.getAttributeValue(null, "cp");
                    movement.plannedPath = parser.getAttributeValue(null, "ppth");
                    movement.changedPath = parser.getAttributeValue(null, "cpth");
                    movement.plannedStatus = parser.getAttributeValue(null, "ps");
                    movement.changedStatus = parser.getAttributeValue(null, "cs");
                    movement.line = parser.getAttributeValue(null, "l");
                    movement.wings = parser.getAttributeValue(null, "wings");
                    // A second "ar" or "dp" under the same train replaces the first one.
                    if ("ar".equals(tag)) {
                        train.arrival = movement;
                    } else {
                        train.departure = movement;
                    }
                } else if ("m".equals(tag) && movement != null && parser.getAttributeValue(null, "c") != null) {
                    movement.messageCodes.add(parser.getAttributeValue(null, "c"));
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("ar".equals(parser.getName()) || "dp".equals(parser.getName())) {
                    // Clearing the movement here keeps later "m" tags from attaching to a closed
                    // arrival or departure.
                    movement = null;
                } else if ("ref".equals(parser.getName())) {
                    inReference = false;
                }
            }
        }
        return trains;
    }
}
