package com.general.files;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders driver entries by a numeric field, nearest first; for example "DIST_TO_PICKUP" puts the
 * driver closest to the pickup at the front. Entries whose field is missing or not a number go
 * last, in their original order (the sort is stable).
 */
public class DistanceComparator implements Comparator<HashMap<String, String>> {
    private final String key;

    public DistanceComparator(String key) {
        this.key = key;
    }

    @Override
    public int compare(HashMap<String, String> first, HashMap<String, String> second) {
        return Double.compare(distanceOf(first), distanceOf(second));
    }

    private double distanceOf(HashMap<String, String> entry) {
        String value = entry == null ? null : entry.get(key);
        if (value == null) {
            return Double.MAX_VALUE;
        }
        try {
            double distance = Double.parseDouble(value.trim());
            return Double.isNaN(distance) ? Double.MAX_VALUE : distance;
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }
}
