/*
 * Declares an editor that gives a sink for writing an entry, or abandons it.
 */
package cache;

import okio.Sink;

public interface CacheEditor {
    void abort();

    Sink newSink();
}
