/*
 * Posts the service's retryRunnable to its handler after nextDelay() milliseconds, then ends.
 */
package com.ixsano.geogadtours.backup;

class DelayedStartThread extends Thread
{
    final BackupService service;

    DelayedStartThread(BackupService caller)
    {
        service = caller;
    }

    @Override
    public void run()
    {
        service.handler.postDelayed(service.retryRunnable, service.nextDelay());
    }
}
