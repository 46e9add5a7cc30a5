/*
 * Lazily creates one process-wide hub that keeps the application context and the shared cache
 * manager, storage manager and store singletons, and hands the storage manager and store to
 * callers such as activities.
 */
package eu.ol0.framework;

import android.content.Context;

import eu.ol0.framework.cache.CacheManager;
import eu.ol0.framework.storage.StorageManager;
import eu.ol0.framework.store.Store;

public class FrameworkHub {

    private static FrameworkHub instance;

    private Context mContext;

    private CacheManager cacheManager;
    private StorageManager cache;
    private Store store;


    /**
     * The first caller's context builds the hub; later calls return that same hub and ignore their
     * context argument.
     */
    public static synchronized FrameworkHub getInstance(final Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new FrameworkHub(context);

        return instance;
    }

    FrameworkHub(final Context context) {
        mContext = context.getApplicationContext();
        cacheManager = CacheManager.getInstance();
        cache = StorageManager.getInstance(mContext);
        store = Store.getInstance(mContext);
    }

    public StorageManager getCache() {
        return this.cache;
    }

    public Store getStore() {
        return this.store;
    }

}
