/*
 * Lets optional hook functions replace schedulers. createScheduler runs the supplied callable
 * either directly or through callableHandler, and onScheduler passes a scheduler through
 * schedulerHandler or returns it unchanged when no handler is set. Both handler fields are
 * volatile, and each call reads a field once into a local.
 */
package schedulers;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

public final class SchedulerPlugins {
    private static volatile Function<Callable<Scheduler>, Scheduler> callableHandler;
    private static volatile Function<Scheduler, Scheduler> schedulerHandler;

    static <T, R> R apply(Function<T, R> handler, T value) {
        try {
            return handler.apply(value);
        } catch (Throwable e) {
            // Any throwable from the handler is passed to Exceptions.propagate and the result is thrown.
            throw Exceptions.propagate(e);
        }
    }

    static Scheduler applyCallable(Function<Callable<Scheduler>, Scheduler> handler, Callable<Scheduler> requested) {
        Scheduler result = (Scheduler) apply(handler, requested);
        if (result != null) {
            return result;
        }
        // A handler that returns null fails here instead of handing back a null scheduler.
        throw new NullPointerException("Scheduler Callable returned null");
    }

    static Scheduler callDirect(Callable<Scheduler> requested) {
        try {
            Scheduler result = requested.call();
            if (result != null) {
                return result;
            }
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable e) {
            // This also catches the NullPointerException above; checked exceptions from call()
            // come out wrapped by Exceptions.propagate.
            throw Exceptions.propagate(e);
        }
    }

    public static Scheduler createScheduler(Callable<Scheduler> requested) {
        if (requested == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Reading the field once means the null check and the call use the same handler even if
        // the field changes in between.
        Function<Callable<Scheduler>, Scheduler> f = callableHandler;
        if (f == null) {
            return callDirect(requested);
        }
        return applyCallable(f, requested);
    }

    public static Scheduler onScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Scheduler, Scheduler> f = schedulerHandler;
        if (f == null) {
            return scheduler;
        }
        // The handler's result is returned as is.
        return (Scheduler) apply(f, scheduler);
    }
}
