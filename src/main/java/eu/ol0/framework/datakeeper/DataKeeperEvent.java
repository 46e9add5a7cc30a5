/*
 * Events broadcast after stored data finishes loading or saving.
 */
package eu.ol0.framework.datakeeper;

public enum DataKeeperEvent {

    DATA_KEEPER_LOADED,
    DATA_KEEPER_SAVED,

}
