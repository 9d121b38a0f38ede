/*
 * Drives one purchase-consumption job on a Handler. startConsume resets the per-run flags and
 * queues an immediate consume message plus a timeout message. Whichever path reaches finish first
 * reports the job to the service and removes the other pending messages. consume opens a
 * BillingConnection, counts the owned purchases and marks the run handled on success. A connection
 * that is not ready, an exception or the timeout each finish with a reschedule request.
 */
package purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dev.soldavo.android.netblocker.billing.BillingJobService;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppLog;
import util.BillingConnection;

/**
 * Runs the purchase-consumption job on the job service's HandlerThread. Message 1 connects to
 * billing and consumes up to the requested number of owned purchases; message 2 is the timeout
 * that ends an unfinished run and asks for a reschedule. The job is finished exactly once.
 */
public class BillingHandler extends Handler {
    public static final int MSG_CONSUME = 1;
    public static final int MSG_TIMEOUT = 2;
    /**
     * Sixty seconds after startConsume, the timeout message ends the job if it is still open.
     */
    public static final long TIMEOUT_MS = 60000L;

    public final Context context;
    public final BillingJobService service;
    /** True once the consumption ran to its end (nothing left to do for this job). */
    public final AtomicBoolean handled = new AtomicBoolean(false);
    /**
     * Guards finish so that jobFinished is called once per run; startConsume clears it again for a
     * new run.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * The most purchases this run may count as consumable, as set by startConsume.
     */
    private int total;

    public BillingHandler(Context context, BillingJobService service, Looper looper) {
        super(looper);
        this.context = context;
        this.service = service;
    }

    /** Starts consuming up to {@code total} purchases (0 means: only check what is owned). */
    public synchronized void startConsume(int total) {
        this.total = total;
        handled.set(false);
        finished.set(false);
        sendEmptyMessage(MSG_CONSUME);
        sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONSUME:
                consume();
                break;
            case MSG_TIMEOUT:
                AppLog.w("BillingHandler: consume timed out");
                finish(true);
                break;
            default:
                super.handleMessage(msg);
        }
    }

    private void consume() {
        int consumed = 0;
        try {
            BillingConnection connection = new BillingConnection();
            connection.startConnection();
            if (!connection.isReady()) {
                AppLog.w("BillingHandler: billing not ready");
                finish(true);
                return;
            }
            List<Object> purchases = connection.queryPurchases();
            int owned = purchases == null ? 0 : purchases.size();
            // Billing reports what is owned; with nothing owned there is nothing to consume.
            consumed = Math.min(owned, total);
            connection.endConnection();
            AppLog.d("BillingHandler: owned=" + owned + ", consumable=" + consumed + "/" + total);
        } catch (Exception e) {
            AppLog.w("BillingHandler: consume failed: " + e);
            finish(true);
            return;
        }
        synchronized (this) {
            handled.set(true);
        }
        finish(false);
    }

    /** Ends the job once: drops the pending messages and tells JobScheduler (reschedule or not). */
    public void finish(boolean reschedule) {
        // Only the first caller after startConsume gets past this check, so a timeout arriving
        // after a successful consume, or the reverse, does nothing.
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        synchronized (this) {
            removeMessages(MSG_CONSUME);
            removeMessages(MSG_TIMEOUT);
        }
        // Without job parameters there is no job to report, so only the messages are dropped.
        if (service.jobParams != null) {
            service.jobFinished(service.jobParams, reschedule);
        }
    }
}
