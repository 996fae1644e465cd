/*
 * Background service that keeps retrying until the entries in WidgetDatabase have been sent.
 * scheduleRetry starts a DelayedStartThread, which posts retryRunnable on handler after nextDelay;
 * that runnable starts a ConnectionCheckTask, whose result comes back to handleCheckResult. A
 * failed check schedules the next, longer retry, while a good one starts a PurchaseRecordThread
 * that calls scheduleRetry again when done. The service stops itself whenever queryEntries returns
 * null.
 */
package com.ixsano.geogadtours.backup;

import com.ixsano.widget.WidgetDatabase;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

public class BackupService extends Service
{
    private Thread scheduleThread = null;
    private Thread recordThread = null;
    private AsyncTask checkTask;

    final Handler handler = new Handler();
    int delayIndex = 0;
    /**
     * Back-off steps in seconds; nextDelay advances before reading, so after onStartCommand resets
     * delayIndex to 0 the first wait is 5 s, then 10, 20 and so on, staying at 24 hours once the
     * end is reached.
     */
    long delays[] = {1l, 5l, 10l, 20l, 30l, 60l, 120l, 180l, 300l, 600l, 1000l,
            3600l, 3600l*2, 3600l*3, 3600l*4, 3600l*5, 3600l*6,
            3600l*7, 3600l*8, 3600l*9, 3600l*10, 3600l*11, 3600l*12, 24l*3600l };//delays in seconds
    final Runnable retryRunnable = new ServiceRestarter(this);

    @Override
    public void onStart(Intent intent, int startid)
    {
        scheduleRetry();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Each start command restarts the back-off from its shortest step.
        delayIndex = 0;
        scheduleRetry();

        return START_STICKY;
    }

    final void startConnectionCheck()
    {
        if(new WidgetDatabase(this.getApplicationContext()).queryEntries(null) == null)
            stopSelf();
        else
        {
            // An unfinished earlier check is cancelled, so only the newest task reports to
            // handleCheckResult.
            if(checkTask == null)
                checkTask = new ConnectionCheckTask(this).execute();
            else
            {
                if((checkTask != null) && (checkTask.getStatus() != AsyncTask.Status.FINISHED))
                    checkTask.cancel(true);
                checkTask = new ConnectionCheckTask(this).execute();
            }
        }
    }

    final void handleCheckResult(boolean result)
    {
        if(!result)
            scheduleRetry();
        else
        {
            WidgetDatabase db = new WidgetDatabase(getApplicationContext());
            String[][] records = db.queryEntries(null);
            // Records are read fresh for each upload pass, so rows deleted by an earlier pass are
            // no longer included.
            if(records == null)
                stopSelf();
            else
            {
                if(recordThread != null)
                    recordThread.interrupt();
                recordThread = new PurchaseRecordThread(this, records, db);
                recordThread.start();
            }
        }
    }

    final long nextDelay()
    {
        if(delayIndex >= delays.length - 1)
            delayIndex = delays.length - 1;
        else
            ++delayIndex;
        return delays[delayIndex]*1000;
    }

    final void scheduleRetry()
    {
        if(scheduleThread != null)
            scheduleThread.interrupt();
        scheduleThread = new DelayedStartThread(this);
        scheduleThread.start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if((scheduleThread != null) && (scheduleThread.isAlive()))
            scheduleThread.interrupt();
        if((recordThread != null) && (recordThread.isAlive()))
            recordThread.interrupt();
        if((checkTask != null) && (checkTask.getStatus() != AsyncTask.Status.FINISHED))
            checkTask.cancel(true);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
