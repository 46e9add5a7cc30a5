package eu.ol0.framework.download;

import android.content.Context;

import eu.ol0.framework.storage.StorageManager;
import eu.ol0.framework.storage.StoredFile;

/**
 * Downloads files into the storage, each on a worker thread of its own. The instance is obtained
 * via {@link #getInstance(Context)}.
 */
public class FileDownloader
{
    private static FileDownloader instance;

    private StorageManager storage;

    public static synchronized FileDownloader getInstance(Context context)
    {
        if (instance != null)
            return instance;

        instance = new FileDownloader(context);

        return instance;
    }

    FileDownloader(Context context)
    {
        storage = StorageManager.getInstance(context);
    }

    /**
     * Starts downloading <code>item.getAddress()</code> into the file <code>item.getName()</code>
     * 
     * @return the started download
     */
    public DownloadTask download(StoredFile item, DownloadListener listener)
    {
        DownloadTask task = new DownloadTask(storage, item, listener);
        Thread t = new Thread(task);
        t.start();
        return task;
    }
}
