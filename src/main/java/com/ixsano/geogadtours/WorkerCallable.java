/*
 * Callable that lowers its thread to background priority, then runs the task's doInBackground with
 * the args it inherits and returns the result.
 */
package com.ixsano.geogadtours;

import android.os.Process;

class WorkerCallable extends TaskCallable {
	final BackgroundTask task;

	WorkerCallable(BackgroundTask task) {
        this.task = task;
    }

    public Object call() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return task.doInBackground(args);
    }
}
