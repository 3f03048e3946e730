/*
 * Builds threads that are already marked daemon in both constructors, because Java accepts
 * setDaemon only before start and throws IllegalThreadStateException after it.
 */
package com.syvemex.truspertips.business.manager;

/**
 * Worker thread for the services' network and database calls. It does not keep the process
 * alive on its own.
 */
public class Thread extends java.lang.Thread {

    public Thread() {
        super();
        setDaemon(true);
    }

    public Thread(Runnable runnable) {
        super(runnable);
        setDaemon(true);
    }
}
