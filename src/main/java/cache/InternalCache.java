/*
 * Declares a response cache keyed by request: lookup, storing through an editor, removal, update,
 * flushing and strategy tracking.
 */
package cache;

import okhttp3.Request;
import okhttp3.Response;

import okhttp3.internal.cache.CacheStrategy;

public interface InternalCache {
    void flush();

    Response get(Request request);

    CacheEditor put(Response response);

    void remove(Request request);

    void trackStrategy(CacheStrategy strategy);

    void update(Response cached, Response network);
}
