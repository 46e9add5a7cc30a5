/*
 * Starts a new thread for each request, running a DecodeRunnable that reads this loader's storage
 * and posts its answer through this main-looper handler; both fields are package-visible for that.
 */
package eu.ol0.framework.images;

import android.os.Handler;
import android.os.Looper;

import eu.ol0.framework.storage.Storage;
import eu.ol0.framework.storage.StoredFile;

/**
 * Decodes stored image files off the main thread.
 */
public class ImageLoader
{
    final Storage storage;
    final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Storage storage)
    {
        this.storage = storage;
    }

    public void loadImage(StoredFile file, MeteoCallback callback)
    {
        Thread t = new Thread(new DecodeRunnable(this, file, callback));
        t.start();
    }
}
