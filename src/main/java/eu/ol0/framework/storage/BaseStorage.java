package eu.ol0.framework.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import eu.ol0.framework.log.ErrorLogger;
import eu.ol0.framework.cache.ChunkedBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for any kind of storage. Needs a valid <code>Context</code> reference to properly
 * initialize
 * 
 */
public abstract class BaseStorage implements Storage
{
    /**
     * The root directory of the storage
     */
    private File rootDir;
    /**
     * A reference to the <code>Context</code> of the application for this <code>Storage</code>
     * instance
     */
    protected Context mContext;
    /**
     * The list of files in the root directory of the <code>Storage</code>
     */
    private ArrayList fileNames;
    /**
     * The list of <code>StoredFile</code> objects for the storage
     */
    private ArrayList files;

    /**
     * Constructs a new <code>BaseStorage</code> for the given <code>Context</code>
     * 
     * @param context
     *            A non-null <code>Context</code> object
     */
    protected BaseStorage(Context context)
    {
        mContext = context;
        fileNames = new ArrayList();
        files = new ArrayList();
    }

    /**
     * Scan the files at root level
     */
    protected void scanFiles()
    {
        // Scan the files
        rootDir = new File(getRootPath());
        // list() returns null when the root is not a readable directory. The storage then simply
        // has no files.
        String names[] = rootDir.list();
        if (names != null)
        {
            // The lists are not cleared first. Rescanning updates known names through addFile
            // instead of duplicating them.
            for (int i = 0, N = names.length; i < N; i++)
            {
                addFile(names[i]);
            }
        }
    }

    /**
     * Adds a file to the internal <code>Storage</code> lists.
     * 
     * @param fileName
     *            The name of the file to add
     */
    private void addFile(String fileName)
    {
        // Add the file, or take its new length when it is written again
        File file = new File(getFilePath(fileName));
        // fileNames and files are parallel lists: the same index always refers to the same file.
        // Every add, set and remove must touch both.
        if (!fileNames.contains(fileName))
        {
            fileNames.add(fileName);
            files.add(new StoredFile(this, fileName, file.length()));
        }
        else
            files.set(fileNames.indexOf(fileName), new StoredFile(this, fileName, file.length()));
    }

    /**
     * @see eu.ol0.framework.storage.Storage#isAvailable()
     */
    @Override
    public boolean isAvailable()
    {
        return true;
    }

    /**
     * @see eu.ol0.framework.storage.Storage#getFreeSpace()
     */
    @SuppressLint("NewApi")
    @Override
    public synchronized long getFreeSpace()
    {
        // rootDir is assigned only in scanFiles, so scanFiles must run before this. Returns 0 when
        // the root is missing.
        if (!rootDir.exists())
            return 0L;
        StatFs stats = new StatFs(getRootPath());
        long size = 0;
        // Uses the long getters on API 18 and later. Older versions cast to long before
        // multiplying, e.g. 1,000,000 blocks × 4096 = 4,096,000,000, which exceeds the int range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            size = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
        else
            size =
                (long) stats.getAvailableBlocks() * stats.getBlockSize();
        return size;
    }

    /**
     * @see eu.ol0.framework.storage.Storage#getFiles()
     */
    @Override
    public List getFiles()
    {
        // Returns the internal list itself, not a copy.
        return files;
    }

    /**
     * @see eu.ol0.framework.storage.Storage#hasFile(java.lang.String)
     */
    @Override
    public boolean hasFile(String fileName)
    {
        return fileNames.contains(fileName);
    }

    /**
     * @see eu.ol0.framework.storage.Storage#getFilePath(java.lang.String)
     */
    @Override
    public String getFilePath(String fileName)
    {
        // Plain concatenation, so getRootPath must end with a separator, e.g. "/root/" + "a.bin".
        return getRootPath() + fileName;
    }

    /**
     * @see eu.ol0.framework.storage.Storage#getFile(java.lang.String)
     */
    @Override
    public StoredFile getFile(String fileName)
    {
        // An unknown name gives indexOf -1, and get throws. Check hasFile first.
        return (StoredFile) files.get(fileNames.indexOf(fileName));
    }

    /**
     * @see eu.ol0.framework.storage.Storage#deleteFile(java.lang.String)
     */
    @Override
    public synchronized boolean deleteFile(String fileName)
    {
        // An unknown name returns false without touching the disk.
        int ix = fileNames.indexOf(fileName);
        if (ix == -1)
            return false;
        File file = new File(getFilePath(fileName));
        boolean result = file.delete();
        // The lists change only after the file is actually deleted.
        if (result)
        {
            fileNames.remove(ix);
            files.remove(ix);
        }
        return result;
    }

    /**
     * Gets the root path for the storage
     * 
     * @return the path of the root
     */
    public abstract String getRootPath();

    /**
     * @see eu.ol0.framework.storage.Storage#writeFile(java.lang.String, eu.ol0.framework.cache.ChunkedBuffer)
     */
    @Override
    public synchronized boolean writeFile(String name, ChunkedBuffer buffer)
    {
        try
        {
            File file = new File(getFilePath(name));
            // The stream is closed before addFile reads the length, so the recorded length covers
            // the whole write.
            try (FileOutputStream fos = new FileOutputStream(file))
            {
                buffer.writeToStream(fos);
            }
            addFile(name);
            return true;
        }
        catch (Exception ex)
        {
            // Any failure returns false, and addFile is skipped, so a new file is not registered.
            ErrorLogger.d(ex);
            return false;
        }
    }
}
