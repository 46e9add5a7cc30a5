/*
 * Receives events from a sender and exposes its event types.
 */
package eu.ol0.framework.datakeeper;

public interface FragmentListener {

    void onEvent(Object sender, Enum event);
    abstract Enum[] getEventTypes();

}
