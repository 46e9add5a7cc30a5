/*
 * Runs one download on whatever thread executes it. It streams the file's address into a buffer
 * taken from CacheManager and asks the listener about cancellation after each read. It then hands
 * the whole buffer to StorageManager under the file's name. The buffer is reset and the connection
 * closed before the listener hears onDownloaded with the stored file or onDownloadFailed; a
 * cancelled download returns early and hears neither.
 */
package eu.ol0.framework.download;

import eu.ol0.framework.cache.CacheManager;
import eu.ol0.framework.cache.ChunkedBuffer;
import eu.ol0.framework.log.ErrorLogger;
import eu.ol0.framework.storage.StorageManager;
import eu.ol0.framework.storage.StoredFile;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: fetches the file's address into a <code>ChunkedBuffer</code> and writes it to the
 * storage under the file's name.
 */
public class DownloadTask implements Runnable
{
    private final StorageManager storage;
    private final StoredFile item;
    private final DownloadListener listener;

    DownloadTask(StorageManager storage, StoredFile item, DownloadListener listener)
    {
        this.storage = storage;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        ChunkedBuffer buffer = CacheManager.getInstance().newBuffer();
        HttpURLConnection connection = null;
        // Stays false on any exception and when writeFile reports failure, and both of these lead
        // to onDownloadFailed.
        boolean stored = false;
        try
        {
            connection = (HttpURLConnection) new URL(item.getAddress()).openConnection();
            InputStream in = connection.getInputStream();
            while (buffer.readFrom(in) != -1)
            {
                if (listener.isCancelled(item))
                    return;
            }
            in.close();
            stored = storage.writeFile(item.getName(), buffer);
        }
        catch (Exception ex)
        {
            ErrorLogger.d(ex);
        }
        finally
        {
            // Also runs when a cancellation returns from inside the loop, so the buffer is reset
            // on every path.
            buffer.reset();
            if (connection != null)
                connection.disconnect();
        }

        if (stored)
            listener.onDownloaded(storage.getFile(item.getName()), this);
        else
            listener.onDownloadFailed(item);
    }
}
