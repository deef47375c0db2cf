package de.welletix.bahnhoflive.model;

import java.util.Comparator;
import java.util.List;

/**
 * One entry of a station's menu, filled by Gson. Service entries carry the services they list.
 */
public class NavigationElement {

    /**
     * Gson fills the fields by name, so renaming a field changes which JSON key it reads.
     */
    private String type;
    private String title;
    private int position;
    /**
     * Null for entries that list no services.
     */
    private List<Service> services;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<Service> getServices() {
        return services;
    }

    @Override
    public String toString() {
        return "NavigationElement{type='" + type + "', title='" + title + "', position=" + position + '}';
    }

    /**
     * One service of a service entry: a title and its text (HTML).
     */
    public static class Service {
        private String title;
        private String text;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Orders the menu by position.
     */
    public static class NavigationElementComparator implements Comparator<NavigationElement> {
        @Override
        public int compare(NavigationElement lhs, NavigationElement rhs) {
            // Integer.compare cannot overflow the way subtraction can. Positions 2 and 5 give a
            // negative result, and equal positions give 0.
            return Integer.compare(lhs.position, rhs.position);
        }
    }
}
