/*
 * Writes each entry flagged dirty to its file and clears its flag. It then clears the saving
 * state, broadcasts DATA_KEEPER_SAVED, and starts another save if one is pending.
 */
package eu.ol0.framework.datakeeper;

import java.util.AbstractMap;

class SaveTask implements Runnable {

    final AppContextHelper helper;

    SaveTask(AppContextHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // saving only dirty entries
        int count = 0;
        for (Object keyObj : ((AbstractMap) helper.dirtyFlags).keySet()) {
            String key = (String)keyObj;
            Boolean dirty = (Boolean)helper.dirtyFlags.get(key);
            if (dirty != null && dirty) {
                Object obj = helper.values.get(key);
                // A dirty key with no value writes nothing, but its flag is still cleared.
                if (obj != null) {
                    helper.writeObjectFile(key, obj);
                    count++;
                }
                helper.dirtyFlags.put(key, false);
            }
        }
        helper.saving = false;
        ViewBinder.getInstance().dispatch(DataKeeperEvent.DATA_KEEPER_SAVED);
        // restart if pending
        if (helper.savePending) {
            helper.startSave();
        }
    }
}
