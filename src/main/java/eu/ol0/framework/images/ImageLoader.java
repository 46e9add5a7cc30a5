package eu.ol0.framework.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import eu.ol0.framework.storage.Storage;
import eu.ol0.framework.storage.StoredFile;

/**
 * Decodes stored image files off the main thread.
 */
public class ImageLoader
{
    private final Storage storage;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Storage storage)
    {
        this.storage = storage;
    }

    public void loadImage(final StoredFile file, final MeteoCallback callback)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                String path = storage.getFilePath(file.getName());
                final Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (bitmap != null)
                            callback.onBitmapLoaded(file, bitmap);
                        else
                            callback.onBitmapFailed(file);
                    }
                });
            }
        }).start();
    }
}
