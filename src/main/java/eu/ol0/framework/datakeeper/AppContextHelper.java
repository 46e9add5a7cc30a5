package eu.ol0.framework.datakeeper;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps objects by key in memory, loads them from the private "DataKeeper"
 * directory in the background and writes modified entries back to it.
 */
public class AppContextHelper {

    private static AppContextHelper instance;

    private Context mContext;

    ConcurrentHashMap values; // synchronized map for data by key
    ConcurrentHashMap dirtyFlags; // synchronized map for modification flags

    /**
     * saving and savePending are changed together under the startSave lock.
     */
    volatile boolean loaded, saving, savePending; // handshake booleans

    public static synchronized AppContextHelper getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new AppContextHelper(context);
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Polls every 10 ms and ignores interrupts, so it returns only once loaded is true.
     */
    public void waitUntilLoaded() {
        while (!loaded) try {
            Thread.sleep(10);
        } catch (Exception e) {
        }
    }

    /**
     * Waits until the stored entries are loaded, then writes the modified ones now.
     */
    public synchronized void flush() {
        waitUntilLoaded();
        // Runs the save on the calling thread, so the entries are written before flush returns.
        new SaveTask(this).run();
    }

    private AppContextHelper(Context context) {
        mContext = context;
        values = new ConcurrentHashMap();
        dirtyFlags = new ConcurrentHashMap();
        loaded = false;

        // start loader
        Thread t = new Thread(new LoadTask(this));
        // The loader starts as soon as the helper is built, at maximum priority, so isLoaded can
        // turn true without any further call.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public void put(final String key, final boolean dirty, final Object value) {
        // value must not be null. Storing a value equal to the current one does nothing and keeps
        // the old dirty flag.
        if (value.equals(values.get(key))) {
            return;
        }
        values.put(key, value);
        dirtyFlags.put(key, dirty);

        // start saving if dirty
        if (dirty) {
            startSave();
        }
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    final File[] listStoredFiles() {
        File fileDir = mContext.getDir("DataKeeper", Context.MODE_PRIVATE);
        return fileDir.listFiles();
    }

    /**
     * Starts at most one save thread at a time. A call made while a save is running only sets
     * savePending.
     */
    final synchronized boolean startSave() {
        if (!saving) {
            saving = true;
            savePending = false;
            // start save task
            Thread t = new Thread(new SaveTask(this));
            t.start();
            return true;
        } else {
            savePending = true;
            return false;
        }
    }

    final Object readObjectFile(File file) {
        Object obj = null;
        // Any read or deserialisation error deletes the file and returns null.
        try (FileInputStream fis = new FileInputStream(file)) {
            ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(fis));
            obj = ois.readObject();
        } catch (Exception e) {
            file.delete(); // delete unreadable files
        }
        return obj;
    }

    final void writeObjectFile(String key, Object obj) {
        // Serialises into memory first, so a failing writeObject leaves the stored file untouched.
        // Every error is swallowed.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            byte[] data = baos.toByteArray();
            File fileDir = mContext.getDir("DataKeeper", Context.MODE_PRIVATE);
            // The key is used directly as the file name.
            File outFile = new File(fileDir, key);
            outFile.delete(); // write new only if object is written successfully
            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                fos.write(data);
            }
        } catch (Exception e) {
        }
    }
}
