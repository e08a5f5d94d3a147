package de.wellabex.app;

/**
 * Callers cannot assume a format for getDeviceID, since each platform's implementation supplies
 * it.
 */
public interface OSResolver {
    /* Interface that is realized and implemented by each operating system.
	It is needed to realize functionality that is specific to an OS.*/

    String getDeviceID();
}
