package schedulers;

import java.util.concurrent.Callable;

import t4.i_2;

import y4.g_2;

/**
 * Optional hooks. When a hook is unset, schedulers pass through unchanged.
 */
public final class SchedulerPlugins {
    private static volatile g_2<Callable<i_2>, i_2> callableHandler;
    private static volatile g_2<i_2, i_2> schedulerHandler;

    static <T, R> R apply(g_2<T, R> handler, T value) {
        try {
            return handler.apply(value);
        } catch (Throwable e) {
            // Any throwable from the handler is passed to x4.a_2.a and the result is thrown.
            throw x4.a_2.a(e);
        }
    }

    static i_2 applyCallable(g_2<Callable<i_2>, i_2> handler, Callable<i_2> requested) {
        i_2 result = (i_2) apply(handler, requested);
        if (result != null) {
            return result;
        }
        throw new NullPointerException("Scheduler Callable returned null");
    }

    static i_2 callDirect(Callable<i_2> requested) {
        try {
            i_2 result = requested.call();
            if (result != null) {
                return result;
            }
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable e) {
            throw x4.a_2.a(e);
        }
    }

    public static i_2 createScheduler(Callable<i_2> requested) {
        if (requested == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The volatile field is read once, so the null check and the call see the same handler.
        g_2<Callable<i_2>, i_2> f = callableHandler;
        if (f == null) {
            return callDirect(requested);
        }
        return applyCallable(f, requested);
    }

    public static i_2 onScheduler(i_2 scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        g_2<i_2, i_2> f = schedulerHandler;
        if (f == null) {
            return scheduler;
        }
        return (i_2) apply(f, scheduler);
    }
}
