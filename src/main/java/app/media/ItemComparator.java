package app.media;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders item maps by the value under key: as numbers when both parse as long, otherwise as text
 * ignoring case. Null values come first in "asc"; "dsc" reverses the whole order.
 */
public class ItemComparator implements Comparator<HashMap<String, String>> {

    public String key;
    public String order;

    public ItemComparator(String key, String order) {
        this.key = key;
        this.order = order;
    }

    @Override
    public int compare(HashMap<String, String> first, HashMap<String, String> second) {
        int result = compareValues(first.get(key), second.get(key));
        // Any order but "dsc", null included, sorts ascending. Negating is safe because results
        // here stay small.
        return "dsc".equals(order) ? -result : result;
    }

    private static int compareValues(String a, String b) {
        if (a == null || b == null) {
            // Null sorts before any value: null against "a" gives 0 - 1 = -1, two nulls give 0.
            return (a == null ? 0 : 1) - (b == null ? 0 : 1);
        }
        Long numberA = parseLong(a);
        Long numberB = parseLong(b);
        // Both numeric compare by value, so "9" < "10". Otherwise text decides, where "10" < "9".
        if (numberA != null && numberB != null) {
            return Long.compare(numberA, numberB);
        }
        return a.compareToIgnoreCase(b);
    }

    private static Long parseLong(String value) {
        try {
            // trim lets " 42 " parse; Long.parseLong alone rejects surrounding spaces.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
