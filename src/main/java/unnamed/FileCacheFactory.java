/*
 * Wraps another cache factory: each create call first builds the delegate's cache from the same
 * request, then wraps it in a FileCacheImpl along with the fixed key and directory, the request's
 * context and the callback's version.
 */
package unnamed;

import java.io.File;

public class FileCacheFactory implements Cache.CacheFactory {

    public final String cacheKey;
    public final File cacheDir;
    public final Cache.CacheFactory delegate;

    public FileCacheFactory(String cacheKey, File cacheDir, Cache.CacheFactory delegate) {
        this.cacheKey = cacheKey;
        this.cacheDir = cacheDir;
        this.delegate = delegate;
    }

    @Override
    public Cache create(Cache.CacheRequestParams params) {
        return new FileCacheImpl(params.context, cacheKey, cacheDir, params.callback.version, delegate.create(params));
    }
}
