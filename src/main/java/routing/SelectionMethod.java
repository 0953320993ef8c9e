package routing;

/**
 * How RouteOptimizer picks the parents of each new route.
 */
public enum SelectionMethod {
    /**
     * Fitness-proportionate: a route is picked with a chance proportional to 1 / (1 + length), so
     * shorter routes are picked more often but every route keeps some chance.
     */
    ROULETTE
}
