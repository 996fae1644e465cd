/*
 * Pairs a BackgroundTask with the values a message delivers to it; the varargs constructor packs
 * them into data.
 */
package com.ixsano.geogadtours;

@SuppressWarnings("rawtypes")
class TaskResult {
	final BackgroundTask task;
    final Object[] data;

    TaskResult(BackgroundTask task, Object... data) {
        this.task = task;
        this.data = data;
    }
}
