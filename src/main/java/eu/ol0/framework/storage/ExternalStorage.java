package eu.ol0.framework.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The class representing the external storage
 * 
 */
public class ExternalStorage extends BaseStorage
{

    /**
     * The root path of the storage
     */
    private String rootPath = Environment.getExternalStorageDirectory() + "/Android/data/"
        + mContext.getPackageName() + "/files/";

    /**
     * Creates a new <code>ExternalStorage</code> object
     * 
     * @param context
     *            The <code>Context</code> of the application
     */
    protected ExternalStorage(Context context)
    {
        super(context);
        new File(rootPath).mkdirs();

        scanFiles();
    }

    /**
     * @see eu.ol0.framework.storage.BaseStorage#getRootPath()
     */
    @Override
    public String getRootPath()
    {
        return rootPath;
    }
}
