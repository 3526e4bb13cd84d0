/*
 * Holds one configuring flag whose reads and writes share the object's lock.
 */
package norvanex.hla.controller;

/**
 * Flag of a configuration in progress. The configuring side (Joysticks) holds this object's lock
 * for the whole configuration, so isConfiguring, being synchronized, waits until it has ended
 * when called from another thread.
 */
public class ConfigMonitor {

    private boolean configuring = false;

    public ConfigMonitor() {
    }

    /**
     * Synchronized like isConfiguring, so a value set here is seen by any thread that calls
     * isConfiguring afterwards.
     */
    public synchronized void setConfiguring(boolean configuring) {
        this.configuring = configuring;
    }

    public synchronized boolean isConfiguring() {
        return configuring;
    }
}
