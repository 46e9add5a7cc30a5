package eu.ol0.framework.images;

import android.graphics.Bitmap;

import eu.ol0.framework.storage.StoredFile;

/**
 * Answer of the {@link ImageLoader}, given on the main thread with the <code>StoredFile</code>
 * object that was asked for.
 */
public interface MeteoCallback
{
    void onBitmapLoaded(StoredFile file, Bitmap bitmap);

    void onBitmapFailed(StoredFile file);
}
