/*
 * Lazily builds one fixed pool of three threads, synchronized so that concurrent first calls share
 * it; extra tasks wait in the queue until a thread is free.
 */
package com.valsadex.uirelated.otherabout.valsadexUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work.
 */
public class ThreadManager {
    private static ExecutorService sPool;

    public static synchronized ExecutorService getThreadPollProxy() {
        if (sPool == null) {
            sPool = Executors.newFixedThreadPool(3);
        }
        return sPool;
    }
}
