package routing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import io.reactivex.Observable;

/**
 * Orders the stops of a trip that starts at one location and visits every other location once,
 * without returning, so that the total distance is short. It is a small genetic algorithm: a
 * population of random routes is improved over a fixed number of generations by selecting
 * parents, recombining them with ordered crossover and mutating them with swaps, always keeping
 * the best routes found so far.
 */
public class RouteOptimizer {

    private static final int POPULATION_SIZE = 50;
    private static final int GENERATIONS = 150;
    private static final int ELITE_COUNT = 2;
    private static final double MUTATION_RATE = 0.2;

    private final int numberOfLocations;
    private final SelectionMethod selectionMethod;
    private final int[][] distances;
    private final int start;
    private final int targetDistance;
    private final Random random;

    /**
     * distances is a numberOfLocations x numberOfLocations matrix; start is the index of the
     * location the trip starts from. The search stops early once a route no longer than
     * targetDistance is found (0 stops early only for a route of length 0).
     */
    public RouteOptimizer(int numberOfLocations, SelectionMethod selectionMethod, int[][] distances, int start, int targetDistance) {
        this(numberOfLocations, selectionMethod, distances, start, targetDistance, new Random());
    }

    /**
     * As above, with the random source given, so that a seeded Random repeats the same search.
     */
    public RouteOptimizer(int numberOfLocations, SelectionMethod selectionMethod, int[][] distances, int start, int targetDistance, Random random) {
        if (distances.length < numberOfLocations || start < 0 || start >= numberOfLocations) {
            throw new IllegalArgumentException("distances must cover every location and start must be one of them");
        }
        this.numberOfLocations = numberOfLocations;
        this.selectionMethod = selectionMethod;
        this.distances = distances;
        this.start = start;
        this.targetDistance = targetDistance;
        this.random = random;
    }

    /**
     * Runs the search when subscribed and emits the best route found, then completes.
     */
    public Observable<RouteSolution> optimize() {
        return Observable.fromCallable(this::solve);
    }

    RouteSolution solve() {
        List<Integer> stops = new ArrayList<>();
        for (int i = 0; i < numberOfLocations; i++) {
            if (i != start) {
                stops.add(i);
            }
        }
        if (stops.size() < 2) {
            return new RouteSolution(stops, start, routeLength(stops));
        }

        List<List<Integer>> population = new ArrayList<>();
        for (int i = 0; i < POPULATION_SIZE; i++) {
            List<Integer> route = new ArrayList<>(stops);
            Collections.shuffle(route, random);
            population.add(route);
        }

        List<Integer> best = fittest(population);
        for (int generation = 0; generation < GENERATIONS && routeLength(best) > targetDistance; generation++) {
            population.sort((a, b) -> Integer.compare(routeLength(a), routeLength(b)));
            List<List<Integer>> next = new ArrayList<>();
            for (int i = 0; i < ELITE_COUNT && i < population.size(); i++) {
                next.add(new ArrayList<>(population.get(i)));
            }
            while (next.size() < POPULATION_SIZE) {
                List<Integer> child = crossover(select(population), select(population));
                if (random.nextDouble() < MUTATION_RATE) {
                    mutate(child);
                }
                next.add(child);
            }
            population = next;
            List<Integer> candidate = fittest(population);
            if (routeLength(candidate) < routeLength(best)) {
                best = candidate;
            }
        }
        return new RouteSolution(best, start, routeLength(best));
    }

    /**
     * Length from the start through the stops in the given order.
     */
    private int routeLength(List<Integer> route) {
        int length = 0;
        int previous = start;
        for (int location : route) {
            length += distances[previous][location];
            previous = location;
        }
        return length;
    }

    private List<Integer> fittest(List<List<Integer>> population) {
        List<Integer> best = population.get(0);
        for (List<Integer> route : population) {
            if (routeLength(route) < routeLength(best)) {
                best = route;
            }
        }
        return best;
    }

    private List<Integer> select(List<List<Integer>> population) {
        switch (selectionMethod) {
            case ROULETTE:
            default:
                return spinRoulette(population);
        }
    }

    private List<Integer> spinRoulette(List<List<Integer>> population) {
        double[] weights = new double[population.size()];
        double total = 0;
        for (int i = 0; i < weights.length; i++) {
            weights[i] = 1.0 / (1.0 + routeLength(population.get(i)));
            total += weights[i];
        }
        double pick = random.nextDouble() * total;
        for (int i = 0; i < weights.length; i++) {
            pick -= weights[i];
            if (pick <= 0) {
                return population.get(i);
            }
        }
        return population.get(weights.length - 1);
    }

    /**
     * Ordered crossover: the child takes a random slice of the first parent in place and fills
     * the other positions with the remaining stops in the second parent's order.
     */
    private List<Integer> crossover(List<Integer> first, List<Integer> second) {
        int size = first.size();
        int from = random.nextInt(size);
        int to = from + random.nextInt(size - from);
        List<Integer> child = new ArrayList<>(Collections.nCopies(size, -1));
        for (int i = from; i <= to; i++) {
            child.set(i, first.get(i));
        }
        int position = 0;
        for (int location : second) {
            if (child.contains(location)) {
                continue;
            }
            while (child.get(position) != -1) {
                position++;
            }
            child.set(position, location);
        }
        return child;
    }

    private void mutate(List<Integer> route) {
        int a = random.nextInt(route.size());
        int b = random.nextInt(route.size());
        Collections.swap(route, a, b);
    }
}
