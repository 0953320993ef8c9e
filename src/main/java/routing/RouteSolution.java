package routing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The best stop order RouteOptimizer found. The stops are the locations other than the start, in
 * their index order (with the start at 0, stop i is location i + 1).
 */
public class RouteSolution {

    private final List<Integer> order;
    private final int distance;

    /**
     * route lists the locations in visiting order, without the start.
     */
    RouteSolution(List<Integer> route, int start, int distance) {
        this.distance = distance;
        // Location index -> stop number; the start has no stop number.
        List<Integer> positions = new ArrayList<>();
        int size = route.size() + 1;
        for (int location = 0; location < size; location++) {
            if (location != start) {
                positions.add(route.indexOf(location));
            }
        }
        this.order = Collections.unmodifiableList(positions);
    }

    /**
     * For each stop, in the stops' input order, its place in the optimised route (0 is visited
     * first). Sorting the stops by these values gives the optimised order. Example: with the
     * start at 0 and the route 0 -> 3 -> 1 -> 2, the order is [1, 2, 0].
     */
    public List<Integer> getOrder() {
        return order;
    }

    /**
     * Length of the route from the start through every stop, in the distance matrix's unit.
     */
    int getDistance() {
        return distance;
    }
}
