/*
 * Holds one lazily created fixed pool of four daemon threads named network-1, network-2 and so on.
 * execute hands a Runnable to the pool and ignores null. Tasks beyond four wait in the pool's
 * queue until a thread is free.
 */
package com.syvemex.truspertips.business.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A shared pool for background network work, so screens don't each start their own threads.
 */
public class NetworkThreadManager {

    private static final int POOL_SIZE = 4;
    private static NetworkThreadManager instance;

    private final ExecutorService executor;

    public static NetworkThreadManager getInstance() {
        synchronized (NetworkThreadManager.class) {
            if (instance == null) {
                instance = new NetworkThreadManager();
            }
        }
        return instance;
    }

    private NetworkThreadManager() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
            @Override
            public java.lang.Thread newThread(Runnable runnable) {
                java.lang.Thread thread = new java.lang.Thread(runnable, "network-" + count.incrementAndGet());
                // Daemon threads don't keep the process alive when only pool work is left.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}
