/*
 * Runs on ImageLoader's worker thread: it resolves the file's path through the loader's storage,
 * decodes it and posts a BitmapRunnable to the loader's main-looper handler, so the callback runs
 * on the main thread.
 */
package eu.ol0.framework.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import eu.ol0.framework.storage.StoredFile;

/**
 * Decodes a stored image file and posts the result to the main thread.
 */
class DecodeRunnable implements Runnable
{
    final ImageLoader owner;
    final StoredFile file;
    final MeteoCallback callback;

    DecodeRunnable(ImageLoader owner, StoredFile file, MeteoCallback callback)
    {
        this.owner = owner;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        String path = owner.storage.getFilePath(file.getName());
        // A null path, like a failed decode, leaves bitmap null and ends in onBitmapFailed.
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        owner.handler.post(new BitmapRunnable(this, bitmap));
    }
}
