/*
 * Reads every stored file into the helper's value map, keyed by file name, and marks each entry
 * clean. It then sets the loaded flag and broadcasts DATA_KEEPER_LOADED.
 */
package eu.ol0.framework.datakeeper;

import java.io.File;

class LoadTask implements Runnable {

    final AppContextHelper helper;

    LoadTask(AppContextHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // loading files
        for (File file : helper.listStoredFiles()) {
            Object value = helper.readObjectFile(file);
            // Files that read back as null are skipped and leave no entry.
            if (value != null) {
                helper.values.put(file.getName(), value);
                helper.dirtyFlags.put(file.getName(), false);
            }
        }
        helper.loaded = true;
        ViewBinder.getInstance().dispatch(DataKeeperEvent.DATA_KEEPER_LOADED);
    }
}
