package eu.ol0.framework.cache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manages the internal caching system. The instance is obtained via {@link #getInstance()}.
 * 
 */
public class CacheManager
{
    private static CacheManager instance;

    /**
     * The main utility of the <code>CacheManager</code> is managing the object pool of the Chunks
     */
    private ArrayList chunkPool = new ArrayList();
    /**
     * Weak references to all buffers created through this manager
     */
    private ArrayList buffers = new ArrayList();

    /**
     * The only accessible method to obtain a <code>CacheManager</code> instance
     * 
     * @return The singleton instance of the <code>CacheManager</code>
     */
    public static CacheManager getInstance()
    {
        if (instance != null)
            return instance;

        instance = new CacheManager();

        return instance;
    }

    /**
     * Can only be instantiated within its package
     */
    CacheManager()
    {
    }

    /**
     * Obtain a free <code>Chunk</code> from the chunk pool. If no such object exists create a new
     * one and add it to the pool
     * 
     * @return a free <code>Chunk</code> object from the pool
     */
    protected Chunk obtainChunk()
    {
        synchronized (chunkPool)
        {

            for (Iterator iterator = chunkPool.iterator(); iterator.hasNext();)
            {
                Chunk chunk = (Chunk) iterator.next();
                if (!chunk.isInUse())
                {
                    chunk.markInUse();
                    return chunk;
                }
            }
            Chunk chunk = new Chunk();
            chunkPool.add(chunk);
            return chunk;
        }
    }

    /**
     * Create a new <code>ChunkedBuffer</code>
     * 
     * @return a <code>ChunkedBuffer</code> instance tied with the current <code>CacheManager</code>
     */
    public ChunkedBuffer newBuffer()
    {
        synchronized (buffers)
        {
            ChunkedBuffer buffer = ChunkedBuffer.create();
            buffers.add(new WeakReference(buffer));
            return buffer;
        }
    }
}
