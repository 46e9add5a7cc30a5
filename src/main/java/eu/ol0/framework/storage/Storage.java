package eu.ol0.framework.storage;

import eu.ol0.framework.cache.ChunkedBuffer;

import java.util.List;

/**
 * The interface representing a storage, internal or external
 * 
 */
public interface Storage
{
    /**
     * Write a file to the storage. Use a <code>ChunkedBuffer</code> to define the file contents
     * 
     * @param name
     *            The name of the file
     * @param buffer
     *            The <code>ChunkedBuffer</code> with the file contents
     * @return true if successful
     */
    boolean writeFile(String name, ChunkedBuffer buffer);

    /**
     * @return true if the storage is accessible
     */
    boolean isAvailable();

    /**
     * @return the free space of the current storage in bytes
     */
    long getFreeSpace();

    /**
     * @return the List of known files in the current storage object
     */
    List getFiles();

    /**
     * Check if the named file is present in the current <code>Storage</code> object
     * 
     * @param fileName
     *            The name of the file
     * @return true if the file is a known file in the current <code>Storage</code> object
     */
    boolean hasFile(String fileName);

    /**
     * Get the absolute path to a file in the current <code>Storage</code> object
     * 
     * @param fileName
     *            The name of the file
     * @return a String representing the absolute path to the requested file
     */
    String getFilePath(String fileName);

    /**
     * Get the <code>StoredFile</code> object corresponding to a file in the current
     * <code>Storage</code> object
     * 
     * @param fileName
     *            The name of the file
     * @return the <code>StoredFile</code> object representing the file
     */
    StoredFile getFile(String fileName);

    /**
     * Delete the named file in the current <code>Storage</code> object
     * 
     * @param fileName
     *            The name of the file to delete
     * @return true if successful
     */
    boolean deleteFile(String fileName);

}
