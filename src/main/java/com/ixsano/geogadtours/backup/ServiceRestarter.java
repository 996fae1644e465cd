/*
 * On the handler's thread, drops any further pending posts of retryRunnable, then starts a new
 * connection check.
 */
package com.ixsano.geogadtours.backup;

class ServiceRestarter implements Runnable
{
    final BackupService service;

    ServiceRestarter(BackupService caller)
    {
        service = caller;
    }

    @Override
    public void run()
    {
        service.handler.removeCallbacks(service.retryRunnable);
        service.startConnectionCheck();
    }
}
