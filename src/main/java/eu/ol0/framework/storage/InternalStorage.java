package eu.ol0.framework.storage;

import android.content.Context;

/**
 * The class representing the internal storage
 * 
 */
public class InternalStorage extends BaseStorage
{

    /**
     * The root path of the storage
     */
    private String rootPath = mContext.getFilesDir().getAbsolutePath() + "/";

    /**
     * Creates a new <code>InternalStorage</code> object
     * 
     * @param context
     *            The <code>Context</code> of the application
     */
    protected InternalStorage(Context context)
    {
        super(context);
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
