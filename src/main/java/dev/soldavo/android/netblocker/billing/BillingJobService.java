/*
 * Job service that runs purchase-consumption work on its own background HandlerThread through a
 * BillingHandler. onCreate starts the thread and builds the handler on its looper; onStartJob
 * hands the job's "consume_total" count to the handler and keeps the job running; onStopJob reads
 * the handler's handled flag to decide whether the job should be rescheduled; onDestroy drops
 * pending messages 1 and 2 and quits the thread.
 */
package dev.soldavo.android.netblocker.billing;

import unnamed.AppLog;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.HandlerThread;

import purchase.BillingHandler;

public class BillingJobService extends JobService {
    public static final int INITIAL_COUNT = 0;
    public HandlerThread handlerThread;
    public BillingHandler billingHandler;
    public JobParameters jobParams;

    @Override
    public final void onCreate() {
        super.onCreate();
        AppLog.d("BillingJobService: onCreate");
        this.handlerThread = new HandlerThread("BillingJobService_TaskHandlerThread");
        // start() must come before getLooper(), which returns null for a thread that is not alive.
        this.handlerThread.start();
        this.billingHandler = new BillingHandler(this, this, this.handlerThread.getLooper());
    }

    @Override
    public final void onDestroy() {
        AppLog.d("BillingJobService: onDestroy");
        BillingHandler handler = this.billingHandler;
        // Removal holds the handler's lock, the same lock onStopJob takes to read its handled
        // flag.
        synchronized (handler) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        // quitSafely lets messages already due run before the looper stops.
        this.handlerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.d("BillingJobService: onStartCommand");
        if (intent != null && intent.getAction() != null) {
            AppLog.d("BillingJobService: onStartCommand: action=" + intent.getAction());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        AppLog.d("BillingJobService: onStartJob: " + (jobParameters != null));
        this.jobParams = jobParameters;
        JobParameters params = this.jobParams;
        // A missing extra reads as 0, and a null parameter set also passes 0.
        this.billingHandler.startConsume(params != null ? params.getExtras().getInt("consume_total") : 0);
        // Returning true tells the scheduler the work goes on asynchronously on the handler
        // thread.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        BillingHandler billingHandler = this.billingHandler;
        boolean handled;
        synchronized (billingHandler) {
            handled = billingHandler.handled.get();
        }
        AppLog.d("BillingJobService: onStopJob: handled=" + handled);
        this.billingHandler.finish(!handled);
        // Returning true asks the scheduler to reschedule, so only a job not yet handled is
        // retried.
        return !handled;
    }
}
