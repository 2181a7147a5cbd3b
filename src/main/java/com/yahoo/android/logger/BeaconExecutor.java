/*
 * Holds one eagerly created, process-wide single-thread executor, so beacons submitted through it
 * run one at a time in submission order.
 */
package com.yahoo.android.logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BeaconExecutor {
    private static BeaconExecutor instance = new BeaconExecutor();
    final ExecutorService executor;

    private BeaconExecutor() {
    	executor = Executors.newFixedThreadPool(1);
    }

    public static BeaconExecutor getInstance() {
        return instance;
    }
}
