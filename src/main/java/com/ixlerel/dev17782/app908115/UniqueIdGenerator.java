/*
 * Hands out increasing request codes from one counter shared by every caller in the process.
 */
package com.ixlerel.dev17782.app908115;

import java.util.concurrent.atomic.AtomicInteger;

/** Request codes for PendingIntents, from one counter for the whole process. */
public class UniqueIdGenerator {

    private static final AtomicInteger counter = new AtomicInteger();

    /** A code no earlier call returned, so no PendingIntent brings back another's extras. */
    public static int nextId() {
        // The increment is atomic, so two threads never get the same code; the first call returns
        // 1.
        return counter.incrementAndGet();
    }
}
