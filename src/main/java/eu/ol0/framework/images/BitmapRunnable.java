package eu.ol0.framework.images;

import android.graphics.Bitmap;

/**
 * Hands a decoded bitmap, or the failure, to the callback on the main thread.
 */
class BitmapRunnable implements Runnable
{
    final DecodeRunnable owner;
    final Bitmap bitmap;

    BitmapRunnable(DecodeRunnable owner, Bitmap bitmap)
    {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        if (bitmap != null)
            owner.callback.onBitmapLoaded(owner.file, bitmap);
        else
            owner.callback.onBitmapFailed(owner.file);
    }
}
