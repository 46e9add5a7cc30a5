/*
 * Keeps one global list of weakly held fragment listeners and fans enum events out to them.
 * register adds a listener once by identity, and dispatchTo posts one main-thread delivery for
 * each listener and event pair the listener declares. Both methods drop cleared references first,
 * while holding the list's lock.
 */
package eu.ol0.framework.datakeeper;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ViewBinder {

    private static ViewBinder instance;
    private static ArrayList listeners;
    private static Handler handler;

    public static synchronized ViewBinder getInstance() {
        if (instance == null) {
            instance = new ViewBinder();
        }

        return instance;
    }

    private ViewBinder() {
        listeners = new ArrayList();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Cleared references are gathered first and removed afterwards, so the list is not changed
     * under the running iterator.
     */
    private void purgeDeadListeners() {
        ArrayList deadListeners = new ArrayList();
        Iterator it = listeners.iterator();

        while (it.hasNext()) {
            WeakReference ref = (WeakReference)it.next();
            if (ref.get() == null) {
                deadListeners.add(ref);
            }
        }

        listeners.removeAll(deadListeners);
    }

    public boolean register(FragmentListener listener) {
        synchronized(listeners) {
            purgeDeadListeners();
            Iterator it = listeners.iterator();

            WeakReference wr;
            FragmentListener l;
            // Stops at the first entry holding this same instance and returns false. If the
            // entries run out, it appends a new weak reference and returns true.
            do {
                if(!it.hasNext()) {
                    listeners.add(new WeakReference(listener));
                    return true;
                }

                wr = (WeakReference)it.next();
                l = (FragmentListener)wr.get();
            } while(l == null || l != listener);

            return false;
        }
    }

    public int dispatch(Enum event) {
        return this.dispatchTo(null, event);
    }

    public int dispatchTo(Object source, Enum... events) {
        synchronized(listeners) {
            this.purgeDeadListeners();
            int count = 0;
            Iterator it = listeners.iterator();

            while(it.hasNext()) {
                WeakReference wr = (WeakReference)it.next();
                FragmentListener l = (FragmentListener)wr.get();
                if(l != null) {
                    for(Enum event : events) {
                        // A listener whose getEventTypes is null matches nothing. The count is per
                        // match: a listener interested in A and B gets two posts, and adds 2 to
                        // the count, for dispatchTo(src, A, B).
                        if(l.getEventTypes() != null && Arrays.asList(l.getEventTypes()).contains(event)) {
                            ++count;
                            // Delivery runs later on the main looper, so the returned count is of
                            // posted deliveries, not finished ones.
                            handler.post(new DispatchRunnable(this, l, source, event));
                        }
                    }
                }
            }

            return count;
        }
    }

}
