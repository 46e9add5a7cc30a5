package eu.ol0.framework.storage;

import android.content.Context;

import eu.ol0.framework.log.ErrorLogger;
import eu.ol0.framework.cache.ChunkedBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for handling storage interaction with the help of the <code>Storage</code> interface
 * 
 */
public class StorageManager implements Storage
{
    /**
     * Singleton instance of the manager
     */
    private static StorageManager instance;

    /**
     * Get the singleton <code>StorageManager</code>
     * 
     * @param context
     *            The context of the application
     * @return the singleton instance of the <code>StorageManager</code>
     */
    public static StorageManager getInstance(Context context)
    {
        // Only the first caller's context is used. Later contexts are ignored.
        if (instance != null)
            return instance;

        instance = new StorageManager(context);

        return instance;
    }

    /**
     * A reference to the <code>Context</code> of the application
     */
    private Context mContext;
    /**
     * The array of <code>Storage</code> objects
     */
    private ArrayList storages;

    /**
     * Instantiates a new <code>StorageManager</code>
     * 
     * @param context
     *            The <code>Context</code> of the application
     */
    StorageManager(Context context)
    {
        // Order matters: the internal storage comes first. getStorageFor returns the first storage
        // holding a name. getBestStorage keeps the first of equal free-space storages, because it
        // compares with strict >.
        mContext = context;
        storages = new ArrayList();
        storages.add(new InternalStorage(mContext));
        storages.add(new ExternalStorage(mContext));
    }

    /**
     * @see eu.ol0.framework.storage.Storage#isAvailable()
     */
    public boolean isAvailable()
    {
        return true;
    }

    /**
     * @see eu.ol0.framework.storage.Storage#getFreeSpace()
     */
    public synchronized long getFreeSpace()
    {
        // Total free space across internal and external storage.
        long amount = 0;
        for (Iterator iterator = storages.iterator(); iterator.hasNext();)
        {
            Storage storage = (Storage) iterator.next();
            amount += storage.getFreeSpace();
        }
        return amount;
    }

    /**
     * @see eu.ol0.framework.storage.Storage#getFiles()
     */
    public synchronized List getFiles()
    {
        // Builds a new list on each call, concatenating each storage's files in list order.
        ArrayList retVal = new ArrayList();
        for (Iterator iterator = storages.iterator(); iterator.hasNext();)
        {
            Storage storage = (Storage) iterator.next();
            retVal.addAll(storage.getFiles());
        }
        return retVal;
    }

    /**
     * @see eu.ol0.framework.storage.Storage#hasFile(java.lang.String)
     */
    @Override
    public synchronized boolean hasFile(String fileName)
    {
        return getStorageFor(fileName) != null;
    }

    /**
     * Get the <code>Storage</code> object which holds the requested file
     * 
     * @param fileName
     *            The name of the file
     * @return the <code>Storage</code> object corresponding to the file
     */
    public synchronized Storage getStorageFor(String fileName)
    {
        for (Iterator iterator = storages.iterator(); iterator.hasNext();)
        {
            Storage storage = (Storage) iterator.next();
            if (storage.hasFile(fileName))
                return storage;
        }

        return null;
    }

    /**
     * @see eu.ol0.framework.storage.Storage#getFilePath(java.lang.String)
     */
    @Override
    public synchronized String getFilePath(String fileName)
    {
        try
        {
            // For an unknown file this is null. The resulting NullPointerException is caught,
            // logged and reported as null.
            Storage storage = getStorageFor(fileName);
            return storage.getFilePath(fileName);

        }
        catch (Exception ex)
        {
            ErrorLogger.d(ex);
            return null;
        }
    }

    /**
     * @see eu.ol0.framework.storage.Storage#getFile(java.lang.String)
     */
    @Override
    public synchronized StoredFile getFile(String fileName)
    {
        try
        {
            // An unknown file yields null through the caught exception.
            Storage storage = getStorageFor(fileName);
            return storage.getFile(fileName);

        }
        catch (Exception ex)
        {
            ErrorLogger.d(ex);
            return null;
        }
    }

    /**
     * @see eu.ol0.framework.storage.Storage#deleteFile(java.lang.String)
     */
    @Override
    public synchronized boolean deleteFile(String fileName)
    {
        try
        {
            // An unknown file yields false through the caught exception.
            Storage storage = getStorageFor(fileName);
            return storage.deleteFile(fileName);

        }
        catch (Exception ex)
        {
            ErrorLogger.d(ex);
            return false;
        }
    }

    /**
     * Get the best <code>Storage</code> object available for writing files, based on available
     * space
     * 
     * @return the best <code>Storage</code> object for writing files to
     */
    public synchronized Storage getBestStorage()
    {
        // Starting at Long.MIN_VALUE lets a storage with 0 bytes free still be chosen. Returns
        // null only when no storage is available.
        long max = Long.MIN_VALUE;
        Storage maxStorage = null;
        for (Iterator iterator = storages.iterator(); iterator.hasNext();)
        {
            Storage storage = (Storage) iterator.next();
            if (!storage.isAvailable())
                continue;
            long free = storage.getFreeSpace();
            if (free > max)
            {
                max = free;
                maxStorage = storage;
            }
        }
        return maxStorage;
    }

    /**
     * Get the second best <code>Storage</code> object available for writing files, based on
     * available space
     * 
     * @return the second best <code>Storage</code> object for writing files to
     */
    public synchronized Storage getSecondBestStorage()
    {
        // The best storage is excluded, so the result is always a different storage or null.
        Storage ignore = getBestStorage();
        // Starting at 0 means a storage with no free space is never returned as second best.
        long max = 0;
        Storage maxStorage = null;
        for (Iterator iterator = storages.iterator(); iterator.hasNext();)
        {
            Storage storage = (Storage) iterator.next();
            if (storage == ignore || !storage.isAvailable())
                continue;
            long free = storage.getFreeSpace();
            if (free > max)
            {
                max = free;
                maxStorage = storage;
            }
        }
        return maxStorage;
    }

    /**
     * @see eu.ol0.framework.storage.Storage#writeFile(java.lang.String, eu.ol0.framework.cache.ChunkedBuffer)
     */
    @Override
    public synchronized boolean writeFile(String name, ChunkedBuffer buffer)
    {
        // An existing file is rewritten in the storage that already holds it. A new file goes to
        // the storage with the most free space.
        Storage storage = getStorageFor(name);
        if (storage == null)
            storage = getBestStorage();
        if (storage != null)
        {
            try
            {
                // Exceptions from the storage are logged and handled like a false result, falling
                // through to the second attempt.
                if (storage.writeFile(name, buffer))
                    return true;
            }
            catch (Exception ex)
            {
                ErrorLogger.d(ex);
            }
        }
        // On failure, one more attempt is made on the second best storage. Returns false only if
        // both attempts fail or no storage is found.
        storage = getSecondBestStorage();
        if (storage != null)
        {
            try
            {
                if (storage.writeFile(name, buffer))
                    return true;
            }
            catch (Exception ex)
            {
                ErrorLogger.d(ex);
            }
        }
        return false;
    }
}
