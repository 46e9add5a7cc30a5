package eu.ol0.framework.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Utility class for manipulating memory in the form of a byte buffer. The buffer can fill itself
 * from an <code>InputStream</code> and write its contents to an <code>OutputStream</code>. It is
 * written in the form of an ArrayList of <code>Chunk</code> s
 * 
 */
public final class ChunkedBuffer
{
    /**
     * The list of all full chunks used by the buffer
     */
    private ArrayList chunks = new ArrayList();

    /**
     * The <code>Chunk</code> currently being written to
     */
    private Chunk current;

    /**
     * Create a new <code>ChunkedBuffer</code> instance. This method is called by the
     * <code>CacheManager</code>
     * 
     * @return a new <code>ChunkedBuffer</code> instance
     */
    protected static ChunkedBuffer create()
    {
        return new ChunkedBuffer();
    }

    /**
     * Can only be instantiated within this package
     */
    ChunkedBuffer()
    {
        current = CacheManager.getInstance().obtainChunk();
    }

    /**
     * Get a <code>Chunk</code> used for writing. If the current one is full a new one is added to
     * the list
     * 
     * @return the <code>Chunk</code> used for writing
     */
    public Chunk getWritableChunk()
    {
        if (current.isFull())
        {
            chunks.add(current);
            current = CacheManager.getInstance().obtainChunk();
        }
        return current;
    }

    /**
     * A wrapper for <code>InputStream.read</code> method
     * 
     * @param inputStream
     *            The input stream to read from
     * @return the number of bytes read from the stream. -1 if the end of stream is reach
     * @throws IOException
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int readFrom(InputStream inputStream) throws IOException
    {
        int retVal = 0;
        Chunk chunk = getWritableChunk();
        retVal = inputStream.read(chunk.getData(), chunk.getCount(), chunk.getRemaining());
        if (retVal != -1)
            chunk.setCount(chunk.getCount() + retVal);
        return retVal;
    }

    /**
     * Write the current contents of the <code>ChunkedBuffer</code> to an <code>OutputStream</code>
     * 
     * @param outputStream
     *            The stream to write to
     * @throws IOException
     */
    public void writeToStream(OutputStream outputStream) throws IOException
    {
        for (Iterator iterator = chunks.iterator(); iterator.hasNext();)
        {
            Chunk chunk = (Chunk) iterator.next();
            outputStream.write(chunk.getData());
        }
        outputStream.write(current.getData(), 0, current.getCount());
    }

    /**
     * Reset the buffer to an empty state
     */
    public void reset()
    {
        for (Iterator iterator = chunks.iterator(); iterator.hasNext();)
        {
            Chunk chunk = (Chunk) iterator.next();
            chunk.markFree();
        }
        chunks.clear();
        current.setCount(0);
    }
}
