/*
 * Thread factory that names its threads "UserTask #1", "UserTask #2" and so on. The atomic counter
 * keeps the numbers unique across concurrent calls.
 */
package com.ixsano.geogadtours;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class UserTaskThreadFactory implements ThreadFactory {
    private final AtomicInteger atomicInteger = new AtomicInteger(1);

    public Thread newThread(Runnable r) {
        return new Thread(r, "UserTask #" + atomicInteger.getAndIncrement());
    }
}
