/*
 * Delivers one event from a source to a single listener when run.
 */
package eu.ol0.framework.datakeeper;

import eu.ol0.framework.fragment.AFragment;

class DispatchRunnable implements Runnable {

    final ViewBinder bus;
    final FragmentListener listener;
    final Object source;
    final Enum event;

    DispatchRunnable(final ViewBinder bus, final FragmentListener listener, final Object source, final Enum event) {
        this.bus = bus;
        this.listener = listener;
        this.source = source;
        this.event = event;
    }

    @Override
    public void run() {
        // skip fragments that are not added
        if (listener instanceof AFragment) {
            if (! ((AFragment)listener).isAdded()) {
                return;
            }
        }

        listener.onEvent(source, event);
    }

}
