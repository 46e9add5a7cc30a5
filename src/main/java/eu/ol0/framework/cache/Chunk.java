package eu.ol0.framework.cache;

/**
 * A utility class used for memory management. It is essentially an area of memory implemented as a
 * byte array
 * 
 */
public final class Chunk
{
    public static final int CHUNK_SIZE = 20000;
    /**
     * The byte array used for accessing memory
     */
    private byte[] data = new byte[CHUNK_SIZE];
    /**
     * Marker for checking whether the <code>Chunk</code> is free or used
     */
    private boolean inUse = true;
    /**
     * The number of bytes currently used in the buffer
     */
    private int count;

    /**
     * Create a new instance. The <code>Chunk</code> is automatically marked as being in use as this
     * class is intended to be used in connection with the chunk pool of the
     * <code>CacheManager</code>
     */
    Chunk()
    {
    }

    /**
     * Resets the state of the <code>Chunk</code> to in-use
     */
    protected void markInUse()
    {
        inUse = true;
        count = 0;
    }

    /**
     * Resets the state of the <code>Chunk</code> to free
     */
    protected void markFree()
    {
        inUse = false;
        count = 0;
    }

    /**
     * check if the current <code>Chunk</code> is marked in-use or free
     * 
     * @return true if the <code>Chunk</code> is in use
     */
    protected boolean isInUse()
    {
        return inUse;
    }

    /**
     * Get a reference to the data buffer
     * 
     * @return the byte[] used for storing data
     */
    protected byte[] getData()
    {
        return data;
    }

    /**
     * Set the number of bytes currently in use from the chunk
     * 
     * @param count
     *            The number of bytes used
     */
    protected void setCount(int count)
    {
        this.count = count;
    }

    /**
     * Get the number of bytes currently in use from the chunk
     * 
     * @return the number of bytes used
     */
    protected int getCount()
    {
        return count;
    }

    /**
     * Get the number of bytes which can still be used for storage
     * 
     * @return the number of free bytes
     */
    protected int getRemaining()
    {
        return CHUNK_SIZE - count;
    }

    /**
     * Check if the <code>Chunk</code> is full
     * 
     * @return true if the <code>Chunk</code> is full
     */
    protected boolean isFull()
    {
        return count == CHUNK_SIZE;
    }
}
