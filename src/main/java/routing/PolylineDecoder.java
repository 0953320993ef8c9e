package routing;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the encoded polyline format the place server gives a route in (extras.points): each
 * coordinate is the difference from the previous one, times 1e5, zig-zag signed and written in
 * 5-bit chunks as characters from '?' upwards.
 */
public class PolylineDecoder {

    /**
     * The points of the encoded path, first to last. A null or empty text gives an empty list; a
     * text cut off in the middle of a point throws IllegalArgumentException.
     */
    public List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        if (encoded == null) {
            return points;
        }
        int index = 0;
        int length = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int[] latResult = readValue(encoded, index);
            index = latResult[1];
            int[] lngResult = readValue(encoded, index);
            index = lngResult[1];
            lat += latResult[0];
            lng += lngResult[0];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /**
     * Reads one signed value starting at index; returns the value and the index after it.
     */
    private static int[] readValue(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            if (index >= encoded.length()) {
                throw new IllegalArgumentException("Encoded polyline ends inside a value");
            }
            chunk = encoded.charAt(index++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
