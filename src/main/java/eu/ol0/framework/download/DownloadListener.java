package eu.ol0.framework.download;

import eu.ol0.framework.storage.StoredFile;

/**
 * Callbacks of a {@link FileDownloader} download. They are called on the download's own thread.
 */
public interface DownloadListener
{
    /**
     * The file has been downloaded and stored
     * 
     * @param storedFile
     *            the stored file
     * @param task
     *            the download that stored it
     */
    void onDownloaded(StoredFile storedFile, DownloadTask task);

    /**
     * The file could not be downloaded or stored
     */
    void onDownloadFailed(StoredFile storedFile);

    /**
     * @return true to stop the download of the file; nothing is stored then
     */
    boolean isCancelled(StoredFile storedFile);
}
