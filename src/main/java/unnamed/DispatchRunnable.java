/*
 * Runs one of many unrelated jobs, chosen by the kind byte, so a single Runnable type can carry
 * different callbacks onto a handler, executor or UI thread. Each job reads the two constructor
 * arguments, primary and secondary, as whatever types its branch casts them to, so a caller must
 * pair each kind with matching objects or run fails with a ClassCastException. The jobs include
 * completing futures and continuation tasks, starting list and toast animations, handling menu
 * selections and profile changes, consent, sign-in and service-binding steps, script-engine
 * loading and media metadata reports. Apart from its three final fields, an instance keeps no
 * state of its own; kind 0 also changes what toString prints.
 */
package unnamed;

import data.DataLimitStore;
import util.ProfileStore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.appwidget.XWidgetProvider;
import dev.soldavo.android.netblocker.setting.SettingsActivity;
import prefs.PreferenceStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * All three fields are final and set only by the constructors, so one instance can be posted more
 * than once and each run repeats the same job with the same objects.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Chooses the branch in run: 0 to 28 have their own cases, and any other value, negative bytes
     * included, falls to the default media-metadata job.
     */
    public final byte kind;
    /**
     * Its type depends on kind; each branch casts it to what that job needs, such as a future, a
     * view, a menu item or a media player.
     */
    public final Object primary;
    /**
     * Paired with primary for the same kind; for kind 0 it is also the object that toString
     * reports.
     */
    public final Object secondary;

    /**
     * Stores x0 as primary and x1 as secondary without checking that they fit the kind; a mismatch
     * shows up only as a ClassCastException when run reaches the cast.
     */
    public DispatchRunnable(Object x0, Object x1, byte kind) {
        this.kind = kind;
        this.primary = x0;
        this.secondary = x1;
    }

    /**
     * For example, new DispatchRunnable(a, b, k, true) ends up with the same fields as new
     * DispatchRunnable(b, a, k), whatever value swapped has.
     */
    public DispatchRunnable(Object x0, Object x1, byte kind, boolean swapped) {
        this.kind = kind;
        // Takes the two objects in reverse order; the flag only tells the overloads apart.
        this.secondary = x0;
        this.primary = x1;
    }

    @Override
    public final void run() {
        byte k = this.kind;
        // Each case ends in a return or a throw, so exactly one job runs per call and none falls
        // through into the next case.
        switch (k) {
            case 0: {
                // Completes a settable result from a finished future: a failure the future can
                // expose directly is passed on first, otherwise the value is fetched and either
                // set or turned into a failure.
                SettableResult consumer = (SettableResult)this.secondary;
                AsyncFuture future = (AsyncFuture)this.primary;
                // Futures that offer tryGetFailure let a stored failure reach the consumer without
                // the wrapping getDone would add; a null result means no failure is available this
                // way, and the normal path runs.
                if (future instanceof FailureAccess) {
                    Throwable fault = ((FailureAccess)future).tryGetFailure();
                    if (fault != null) {
                        consumer.setFailure(fault);
                        return;
                    }
                }
                Object value;
                try {
                    // Any throw from getDone is routed to the consumer instead of escaping run.
                    value = FutureUtils.getDone(future);
                } catch (ExecutionException inner) {
                    // An ExecutionException is unwrapped so the consumer sees the original cause
                    // rather than the wrapper; other throwables, errors and cancellation included,
                    // are passed through unchanged.
                    consumer.setFailure(inner.getCause());
                    return;
                } catch (Throwable threwThrowable) {
                    consumer.setFailure(threwThrowable);
                    return;
                }
                // Reached only when getDone returned normally, so a value, which may be null, is
                // never set after a failure.
                consumer.setValue(value);
                return;
            }
            case 1: {
                // Stores secondary into the holder's value field; nothing else is signalled, so
                // readers see it only when they next read the field.
                ValueHolder holder = (ValueHolder)this.primary;
                holder.value = this.secondary;
                return;
            }
            case 2: {
                // Invokes a reflected stop method on the lifecycle object for the given activity,
                // preferring the variant that takes a reason string and falling back to the
                // two-argument form when that Method is null.
                Object activity = this.secondary;
                Object lifecycle = this.primary;
                try {
                    Method stopWithReason = RecreateHelper.performStopWithReason;
                    if (stopWithReason != null) {
                        stopWithReason.invoke(lifecycle, activity, false, "AppCompat recreation");
                    } else {
                        // If performStopLegacy is also null, invoke throws a NullPointerException,
                        // which the handler below ends quietly because its class is not exactly
                        // RuntimeException.
                        RecreateHelper.performStopLegacy.invoke(lifecycle, activity, false);
                    }
                } catch (RuntimeException rte) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; subclasses, a null message or any other message end the job
                    // without logging.
                    if (rte.getClass() == RuntimeException.class) {
                        String msg = rte.getMessage();
                        if (msg != null) {
                            if (msg.startsWith("Unable to stop")) {
                                throw rte;
                            }
                            return;
                        }
                    }
                } catch (Throwable throwable) {
                    // Reached for checked throwables and errors, for example an
                    // InvocationTargetException wrapping a failure inside the invoked method;
                    // these are logged and not rethrown.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", throwable);
                }
                return;
            }
            case 3: {
                // Pushes the owner's current value to every observer entry in list order, storing
                // it on the entry before calling dispatch with that entry's key.
                ArrayList observers = (ArrayList)this.primary;
                int n = observers.size();
                // n is read once, so the loop covers the entries present when the job started; an
                // empty list dispatches nothing.
                for (int i = 0; i < n; i++) {
                    Entry entry = (Entry)observers.get(i);
                    // The owner's value is reread for each entry, so if a dispatch call changes
                    // it, later entries receive the new value.
                    entry.value = ((Owner)this.secondary).value;
                    entry.dispatch(entry.key, entry.value);
                }
                return;
            }
            case 4: {
                Bundle bundle = (Bundle)this.primary;
                Controller controller = (Controller)this.secondary;
                // Hands the bundle to the controller's delegate as is, so a null bundle reaches
                // onRestore unchanged.
                controller.delegate.onRestore(bundle);
                return;
            }
            case 5: {
                // Starts the animations for one batch of change records, then drops that batch
                // from the animator's list of batches.
                ChangeAnimator anim = (ChangeAnimator)this.secondary;
                ArrayList changes = (ArrayList)this.primary;
                int changeCount = changes.size();
                for (int i = 0; i < changeCount; i++) {
                    ChangeRecord change = (ChangeRecord)changes.get(i);
                    ArrayList pending = anim.pendingAnimations;
                    long duration = anim.duration;
                    ItemHolder oldHolder = change.oldHolder;
                    // Either holder may be null, so a change can animate only its outgoing view,
                    // only its incoming view, or neither.
                    View oldView = oldHolder == null ? null : oldHolder.itemView;
                    ItemHolder newHolder = change.newHolder;
                    View newView = newHolder != null ? newHolder.itemView : null;
                    if (oldView != null) {
                        ViewPropertyAnimator oldAnimation = oldView.animate().setDuration(duration);
                        // Each animated holder is added to pendingAnimations before its animation
                        // starts, and the AnimListener built from the same animator and change
                        // receives that animation's callbacks.
                        pending.add(change.oldHolder);
                        // The outgoing view slides by the change's offset while fading out: with
                        // fromX 10 and toX 40 it moves 30 pixels right, and with fromY 50 and toY
                        // 20 it moves 30 pixels up.
                        oldAnimation.translationX(change.toX - change.fromX);
                        oldAnimation.translationY(change.toY - change.fromY);
                        oldAnimation.alpha(0.0f).setListener(new AnimListener(anim, change, oldAnimation, oldView, (byte) 0)).start();
                    }
                    if (newView != null) {
                        ViewPropertyAnimator newAnimation = newView.animate();
                        pending.add(change.newHolder);
                        // The incoming view animates from whatever translation and alpha it has
                        // back to zero offset and full opacity, over the same duration.
                        newAnimation.translationX(0.0f).translationY(0.0f).setDuration(duration).alpha(1.0f).setListener(new AnimListener(anim, change, newAnimation, newView, (byte) 1)).start();
                    }
                }
                // The batch is cleared and removed from changesList only after every record has
                // been started, so the loop never sees a shrinking list.
                changes.clear();
                anim.changesList.remove(changes);
                return;
            }
            case 6: {
                // Logs the work item's id, then hands that single item to the processor as a
                // one-element array.
                WorkLog.getInstance().debug(WorkScheduler.TAG, StringUtils.concat("Scheduling work ", ((WorkItem)this.primary).id));
                ((WorkScheduler)this.secondary).processor.enqueue(new WorkItem[]{(WorkItem)this.primary});
                return;
            }
            case 7: {
                // Handles one options-menu selection by comparing the item id against each entry
                // in turn; the first match does its work and returns.
                MainActivity activity = ((MenuListener)this.secondary).host.activity;
                MenuItem item = (MenuItem)this.primary;
                AppLog.d("MainActivity: selectMenuItem: " + item.getItemId());
                int id = item.getItemId();
                if (id == R.id.menu_sort_by_uid) {
                    // Both sort entries store the column name, update the menu's state through
                    // updateSortMenu, then reload the list with refreshAppList(true, false).
                    activity.prefs.put("sort_by_column", "uid");
                    activity.updateSortMenu();
                    activity.refreshAppList(true, false);
                    return;
                }
                if (id == R.id.menu_sort_by_name) {
                    activity.prefs.put("sort_by_column", "name");
                    activity.updateSortMenu();
                    activity.refreshAppList(true, false);
                    return;
                }
                if (id == R.id.menu_show_blocked_apps_on_top) {
                    // Toggles store the string form of the negated current value, so a current
                    // true is saved as "false" and the next selection flips it back.
                    activity.prefs.put("show_blocked_apps_on_top", Boolean.toString(!activity.prefs.isBlockedAppsOnTop()));
                    activity.updateSortMenu();
                    activity.refreshAppList(true, false);
                    return;
                }
                if (id == R.id.menu_show_non_launchable_apps) {
                    activity.prefs.put("show_non_launchable_apps", Boolean.toString(!activity.prefs.isShowNonLaunchableApps()));
                    activity.updateSortMenu();
                    activity.refreshAppList(true, false);
                    return;
                }
                if (id == R.id.menu_show_app_groups) {
                    boolean wasShown = activity.prefs.isShowAppGroups();
                    activity.prefs.put("show_app_groups", Boolean.toString(!wasShown));
                    activity.updateSortMenu();
                    activity.refreshAppList(true, false);
                    return;
                }
                if (id == R.id.menu_create_new_group) {
                    // Opening the group dialog does not refresh the list here; an ActivityBridge
                    // for the activity is passed to the dialog along with the preferences.
                    activity.groupManager.showGroupDialog(true, activity.prefs, new ActivityBridge(activity, (byte) 3));
                    return;
                }
                if (id == R.id.menu_profiles) {
                    // firstRun is true only when there is no purchase and the first-run flag is
                    // set; with a purchase it is always false.
                    boolean firstRun = !activity.prefs.hasPurchase() &&
                                       activity.prefs.isFirstRun();
                    ProfileCallback cb = new ProfileCallback(activity, firstRun);
                    activity.profileManager.showProfilesDialog(activity.activity, firstRun, activity.appDataHelper, activity.prefs, cb);
                    return;
                }
                if (id == R.id.menu_overall_data_usage) {
                    String tag = AppUtils.logTag;
                    UsageCallback cb = new UsageCallback(activity, (byte) 4);
                    activity.supportHelper.showUsage(107, cb, activity, new UsageListener(activity));
                    return;
                }
                if (id == R.id.menu_ad_privacy) {
                    ConsentCallback cb = new ConsentCallback(activity, (byte) 1);
                    // Fetches the form manager and consent info from lazy providers, with
                    // checkMainThread between them, so this branch expects to run on the main
                    // thread.
                    FormManager formManager = (FormManager) ((LazyProvider) ConsentComponents.from(activity).formManagerProvider).get();
                    MainThread.checkMainThread();
                    ConsentInfo info = (ConsentInfo) ((LazyProvider) ConsentComponents.from(activity).consentInfoProvider).get();
                    // With no consent info the callback is answered through a posted AdRunnable of
                    // kind 0; apart from showing the form, every answer in this branch is posted
                    // to the main handler rather than called directly.
                    if (info == null) {
                        MainThread.handler.post(new AdRunnable(cb, (byte) 0));
                    } else if (info.status.formRef.get() != null || info.getConsentStatus() == 2) {
                        if (info.getConsentStatus() == 2) {
                            MainThread.handler.post(new AdRunnable(cb, (byte) 2));
                        } else {
                            PrivacyForm form = (PrivacyForm) formManager.formRef.get();
                            // Status is not 2 but the form manager holds no form, so the callback
                            // gets kind 3 instead of a form.
                            if (form == null) {
                                MainThread.handler.post(new AdRunnable(cb, (byte) 3));
                            } else {
                                form.show(activity, cb);
                                // Once the form is shown, a SessionTask for the form manager runs
                                // on its executor.
                                formManager.executor.execute(new SessionTask(formManager, (byte) 18));
                            }
                        }
                    } else {
                        // Otherwise kind 1 is posted, and a new info request may also be started
                        // in the background.
                        MainThread.handler.post(new AdRunnable(cb, (byte) 1));
                        if (info.updateWasCalled()) {
                            boolean retry;
                            synchronized (info.lock) {
                                retry = info.retryInProgress;
                            }
                            // Only when update was called and no retry is in progress is the flag
                            // set and a RequestTask started, carrying success and failure
                            // listeners bound to this same info object.
                            if (!retry) {
                                synchronized (info.lock) {
                                    info.retryInProgress = true;
                                }
                                ConsentComponents components = info.components;
                                RequestOptions options = info.requestOptions;
                                InfoSuccessListener onSuccess = new InfoSuccessListener(info, (byte) 10);
                                InfoFailureListener onFailure = new InfoFailureListener(info);
                                RequestTask req = new RequestTask(components, activity, options, onSuccess, onFailure, (byte) 7, false);
                                ((TaskExecutor)components.executor).execute(req);
                                return;
                            }
                        }
                        // Reached when update was never called or a retry is already running; both
                        // flags are reread only for the warning, and no request is made.
                        boolean phase = info.updateWasCalled();
                        boolean retryState;
                        synchronized (info.lock) {
                            retryState = info.retryInProgress;
                        }
                        Log.w("UserMessagingPlatform", "Retry request is not executed. consentInfoUpdateHasBeenCalled=" + phase + ", retryRequestIsInProgress=" + retryState);
                    }
                } else if (id == R.id.menu_ad_inspector || id == R.id.menu_reset_ump) {
                    // ad inspector and UMP reset entries need no handling here
                } else if (id == R.id.menu_settings) {
                    // Settings opens with -1 and two nulls; an id that matches no entry falls out
                    // of the chain and just returns.
                    activity.openSettings(-1, null, null);
                }
                return;
            }
            case 8: {
                // Both steps happen in the same call, so the view is set to GONE right after its
                // fade starts, not when the fade ends.
                View view = (View)this.primary;
                view.startAnimation((AlphaAnimation)this.secondary);
                view.setVisibility(View.GONE);
                return;
            }
            case 9: {
                // Runs the wrapped task, then releases the holder; the finally block releases it
                // even if the task throws, and the exception still leaves run.
                Releasable holder = (Releasable)this.primary;
                try {
                    ((Runnable)this.secondary).run();
                    return;
                }
                finally {
                    holder.release();
                }
            }
            case 10: {
                // Loads the settings section named by primary into the activity held by the
                // SettingsHolder.
                SettingsActivity settings = ((SettingsHolder)this.secondary).activity;
                String title = (String)this.primary;
                settings.loadSection(title);
                return;
            }
            case 11: {
                // Scrolls the settings view toward a header, then posts a follow-up ScrollRunnable
                // on the same view 800 ms later.
                SettingsActivity settings = (SettingsActivity)this.secondary;
                ScrollView scroller = settings.scrollView;
                View header = (View)this.primary;
                String tag = ThemeUtils.tag;
                // getTop is relative to the parent, so the distance adds the parent's top to the
                // header's: a parent at 400 and a header at 50 give 450 pixels.
                int headerPos = ((View)header.getParent()).getTop();
                // smoothScrollBy moves relative to the current position, so if the view is already
                // scrolled, those 450 pixels are added to its current offset.
                scroller.smoothScrollBy(0, headerPos + header.getTop());
                settings.scrollView.postDelayed(new ScrollRunnable(this, header, (byte) 8, false), 800L);
                return;
            }
            case 12: {
                // Applies a chosen profile to the data-limit and profile stores, records and
                // follows up a success, and always ends by posting an ApplyCallback to the UI
                // thread.
                ProfileResult result = (ProfileResult)this.primary;
                boolean needRefresh = false;
            
                // Apply the profile
                DataLimitStore appRepo = new DataLimitStore(((SettingsActivity)this.secondary).activityContext);
                ProfileStore uidCleaner = new ProfileStore(((SettingsActivity)this.secondary).activityContext);
                // apply reports whether it succeeded; on false nothing is stored, no widget update
                // is requested, and needRefresh stays false for the callback.
                boolean success = ProfileManager.apply(result.profile, appRepo, uidCleaner);
            
                if (success) {
                    AppLog.d("SettingsActivity: handleProfileSelected: applied profile");
                    
                    // Store the last applied profile ID
                    ((SettingsActivity)this.secondary).prefs.put("profile_id_last_applied",
                            Long.toString(result.id));
            
                    // Check if app needs refreshing
                    int vpnState = ((SettingsActivity)this.secondary).prefs.getVpnState(PreferenceStore.VPN_OFF);
                    // An unset VPN state reads as off; a VPN that is on or connecting leaves the
                    // refresh to the callback, while any other state only asks the widget to
                    // update.
                    if (vpnState == PreferenceStore.VPN_ON || vpnState == PreferenceStore.VPN_CONNECTING) {
                        needRefresh = true;
                    } else {
                        // Update widget
                        XWidgetProvider.requestUpdate(((SettingsActivity)this.secondary).activityContext);
                    }
                }
            
                // Run on UI thread
                ApplyCallback applyCallback = new ApplyCallback(this, needRefresh, result);
                ((SettingsActivity)this.secondary).runOnUiThread(applyCallback);
                
                return;
            }
            case 13: {
                // Same pattern as kind 9 with the roles swapped: primary is the task and secondary
                // the gate, released in finally whether the task returns or throws.
                ReleaseGate lock = (ReleaseGate)this.secondary;
                try {
                    ((Runnable)this.primary).run();
                    return;
                }
                finally {
                    lock.release();
                }
            }
            case 14: {
                ForegroundSetter setter = (ForegroundSetter)this.primary;
                // Passes the worker's foreground-info future to the setter as returned; it is not
                // awaited here.
                setter.set(((ForegroundTask)this.secondary).worker.getForegroundInfoAsync());
                return;
            }
            case 15: {
                // ToastCompat fallback: attach via popup window when the
                // host window is shown, otherwise use a plain Toast.
                ToastCompat compat = (ToastCompat)this.secondary;
                try {
                    // The cast throws if the context is not an Activity, and the catch below then
                    // takes the plain Toast path.
                    Activity activity = (Activity)compat.context;
                    View decor = activity.getWindow().getDecorView().getRootView();
                    // The popup needs a shown window to anchor to; if the decor view is not shown,
                    // a regular Toast is used instead.
                    if (decor.isShown()) {
                        View content = LayoutInflater.from((Context)compat.context)
                                .inflate(R.layout.toast_content_view, null, false);
                        ((TextView)content.findViewById(R.id.toast_text_view))
                                .setText((String)compat.text);
                        PopupWindow popup = new PopupWindow((Context)compat.context);
                        popup.setContentView(content);
                        popup.setBackgroundDrawable(null);
                        // The popup sits above the bottom edge by the vertical toast margin plus,
                        // on API 30 and later, the bottom window inset: a margin of 64 and an
                        // inset of 48 give 112; below API 30 the inset is 0.
                        int bottomMargin = ((Context)compat.context).getResources()
                                .getDimensionPixelSize(R.dimen.toast_margin_vertical);
                        String tag = ThemeUtils.tag;
                        int insetsHeight = 0;
                        if (Build.VERSION.SDK_INT >= 30) {
                            insetsHeight = InsetsHelper.fromWindowInsets(activity.getWindowManager()
                                    .getCurrentWindowMetrics().getWindowInsets()).bottom;
                        }
                        // After showing, the popup is dismissed by a DismissRunnable posted on
                        // primary, the Handler, after 3500 ms for a long toast or 2000 ms
                        // otherwise.
                        popup.showAtLocation(decor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                                insetsHeight + bottomMargin);
                        ((Handler)this.primary).postDelayed(
                                new DismissRunnable(popup, (byte) 22),
                                compat.longDuration ? 3500L : 2000L);
                    } else {
                        // Toast duration 1 is LENGTH_LONG and 0 is LENGTH_SHORT, chosen by the
                        // same longDuration flag as the popup's timing.
                        Toast.makeText((Context)compat.context, (String)compat.text,
                                compat.longDuration ? 1 : 0).show();
                    }
                } catch (Exception ex) {
                    // Any exception on the popup path, such as a failed inflate or a non-Activity
                    // context, falls back to the standard Toast with the same text and length.
                    Toast.makeText((Context)compat.context, (String)compat.text,
                            compat.longDuration ? 1 : 0).show();
                }
                return;
            }
            case 16: {
                // Finishes a sign-in step: status code 0 means success, and then the account
                // result's own code decides whether an account accessor is installed or a failure
                // is reported.
                SignInResult result = (SignInResult) this.primary;
                CoordinatorTask coordinator = (CoordinatorTask) this.secondary;
                
                if (result.status.statusCode == 0) {
                    SignInData data = result.data;
                    // On success the data must be present; checkNotNull runs before any of its
                    // fields is read.
                    Checks.checkNotNull(data);
                    ConnectResult resolveResult = data.accountResult;
                    if (resolveResult.statusCode == 0) {
                        ApiManager host = coordinator.manager;
                        IBinder accountBinder = data.accountBinder;
                        AccountAccessor accessor;
                        if (accountBinder == null) {
                            accessor = null;
                        } else {
                            int marker = Versions.initMarker;
                            // queryLocalInterface returns the local object when the binder lives
                            // in this process; otherwise the binder is wrapped in a proxy that
                            // uses the same descriptor.
                            IInterface local = accountBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            if (local instanceof AccountAccessor) {
                                accessor = (AccountAccessor) local;
                            } else {
                                accessor = new AccountAccessorProxy(accountBinder, "com.google.android.gms.common.internal.IAccountAccessor", (byte) 1);
                            }
                        }
                        Set scopes = coordinator.scopes;
                        // A null accessor, which follows from a null binder, or null scopes is
                        // reported as a ConnectResult with code 4 instead of being stored.
                        if (accessor == null || scopes == null) {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            host.setFailure(new ConnectResult(4, null, null));
                        } else {
                            host.accountAccessor = accessor;
                            host.scopes = scopes;
                            // The accessor and scopes are stored in either case, and the service
                            // is requested right away only if the client is already connected.
                            if (host.connected) {
                                ((ClientCallback)host.client).requestService(accessor, scopes);
                            }
                        }
                    } else {
                        ApiManager host = coordinator.manager;
                        String text = String.valueOf(resolveResult);
                        Exception exception = new Exception();
                        // A failed account resolution is logged with a stack trace, and that
                        // result becomes the manager's failure.
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: " + text, exception);
                        host.setFailure(resolveResult);
                    }
                } else {
                    ApiManager host = coordinator.manager;
                    // A non-zero sign-in status is itself passed on as the failure.
                    host.setFailure(result.status);
                }
                
                // Reached after every branch, so the completion finishes whether sign-in succeeded
                // or failed.
                coordinator.completion.finish();
                return;
            }
            case 17: {
                DispatchWrapper holder = (DispatchWrapper)this.primary;
                Callback callback = (Callback)this.secondary;
                String flag = Tags.TAG;
                // Wraps the callback in a request, enqueues it on the client's service queue with
                // the value 25, and flushes the queue straight away.
                Client client = (Client)holder.secondary;
                CallbackRequest request = new CallbackRequest(callback);
                RequestQueue queue = client.service.requests;
                queue.enqueue(25, request);
                queue.flush();
                return;
            }
            case 18: {
                // Logs the request to the event log of the client held in the wrapper's secondary
                // field.
                DispatchWrapper wrapper = (DispatchWrapper) this.primary;
                Request request = (Request) this.secondary;
                String flag = Tags.TAG;
                ((Client)wrapper.secondary).service.eventLog.log(request);
                return;
            }
            case 19: {
                Session task = (Session) this.primary;
                BillingCallback callback = (BillingCallback) this.secondary;
                // Fails the session with the shared error and the values 24 and 3 first, then
                // reports the same error to the billing callback.
                ResultCode error = Constants.error;
                task.fail(24, 3, error);
                callback.fail(error);
                return;
            }
            case 20: {
                RequestArgs arg = (RequestArgs)this.primary;
                BackgroundExecutor executor = (BackgroundExecutor)this.secondary;
                // Checks the request's URLs and reason with the shared checker; a false result
                // registers them with the checker, while a true result hands an ArgsTask to the
                // executor.
                Core core = Core.instance;
                Checker checker = core.checker;
                Context context = arg.context;
            
                boolean referrerLogged = checker.check(context, arg.urls, arg.referrerReason);
            
                if (!referrerLogged) {
                    core.checker.register(context, arg.urls, arg.referrerReason);
                } else {
                    executor.execute(new ArgsTask(arg, (byte) 3));
                }
                return;
            }
            case 21: {
                LoadingPanel panel = (LoadingPanel)this.primary;
                // Removes the loading view from the window manager only while it is attached, then
                // clears the panel's reference.
                View view = (View)this.secondary;
                Log.i("HsdpLoadingPanel", "hideLoading");
                try {
                    // getParent is null once the view is detached, so a second hide skips
                    // removeView; a RuntimeException from removeView is logged rather than thrown.
                    if (view.getParent() != null) {
                        ((WindowManager)panel.windowManager).removeView(view);
                    }
                } catch (RuntimeException ex) {
                    Log.e("HsdpLoadingPanel", "Error removing view from WindowManager", ex);
                }
                // Cleared even when removal failed, so the panel no longer refers to the view
                // after any hide.
                panel.view = null;
                return;
            }
            case 22: {
                FormManager formManager = (FormManager)this.primary;
                PrivacyForm form = (PrivacyForm)this.secondary;
                AtomicReference formRef = formManager.formRef;
                // Loads the form, giving it a SetRef tied to the manager's formRef and an AdUtils
                // instance as its two arguments.
                form.load(new SetRef(formRef, (byte) 20), new AdUtils((byte) 4));
                return;
            }
            case 23: {
                ClickHandler handler = (ClickHandler)this.primary;
                // Adds a click signal to the URL, then passes the resulting URL to the click
                // tracker.
                String url = (String)this.secondary;
                WebView webView = handler.webView;
                Context context = handler.context;
                Uri clickUri = Uri.parse(url);
            
                try {
                    // The resolver is used only when the flag is on and the handler has one; in
                    // every other case the signalSource adds the signal.
                    SignalResolver resolver = (Boolean)Settings.instance.store.get(Flags.useClickResolver) ? handler.resolver : null;
                    if (resolver != null) {
                        clickUri = resolver.addClickSignal(clickUri, context, webView, null);
                    } else {
                        clickUri = handler.signalSource.addClickSignal(clickUri, context, webView, null);
                    }
                } catch (SignalException ex) {
                    // A SignalException is logged and reported, and the click goes on with the URL
                    // as parsed, without the signal.
                    int level = AdLog.level;
                    AdLog.warn("Failed to append the click signal to URL: ", ex);
                    Core.instance.errors.report("TaggingLibraryJsInterface.recordClick", ex);
                }
            
                // Runs on both paths, so a click is reported even when adding the signal failed.
                handler.trackListener.handleClick(clickUri.toString(), null, null, null);
                return;
            }
            case 24: {
                AsyncFuture future = (AsyncFuture)this.primary;
                CancelToken cancelToken = (CancelToken) this.secondary;
                // Propagate cancellation to the future
                if (cancelToken.isCancelled()) {
                    // cancel(true) also asks for a running task to be interrupted; an uncancelled
                    // token leaves the future alone.
                    future.cancel(true);
                }
                return;
            }
            case 25: {
                // Completes a service connection: turns the binder into the service interface,
                // registers for death notices, clears the binding flag and runs the tasks queued
                // while binding.
                ServiceConnectionProxy proxy = (ServiceConnectionProxy) this.primary;
                ServiceConnManager manager = (ServiceConnManager) proxy.manager;
                
                manager.service = (IInterface) ((InterfaceFactory) manager.binderAdapter).asInterface((IBinder) this.secondary);
                Log.i("ServiceConnMgrImpl", "notifyOnConnected");
                // The loop only logs once per registered listener; the listeners themselves are
                // not called here.
                for (ConnectionListener listener : (CopyOnWriteArrayList<ConnectionListener>) manager.listeners) {
                    Log.i("HsdpClientImpl", "HSDP bound service connected");
                }
                
                if (Log.isLoggable("ServiceConnMgrImpl", 4)) {
                    Log.i("ServiceConnMgrImpl", "linkToDeath");
                }
                
                try {
                    IInterface iface = (IInterface) manager.service;
                    if (iface == null) {
                        // A null service throws a NullPointerException here, which the
                        // RemoteException handler does not catch, so run ends before binding is
                        // cleared or queued tasks run.
                        throw null;
                    }
                    // Attaches the manager's death recipient to the service binder; a
                    // RemoteException, thrown when the remote process has already died, is logged
                    // and the queued tasks still run.
                    iface.asBinder().linkToDeath((DeathHandler) manager.deathRecipient, 0);
                } catch (RemoteException ex) {
                    Log.e("ServiceConnMgrImpl", "linkToDeath failed", ex);
                }
                
                ServiceConnManager connManager = (ServiceConnManager) proxy.manager;
                // binding is cleared before the queue is drained.
                connManager.binding = false;
                // Queued tasks run in order while the pendingTasks lock is held, and the list is
                // emptied only after all of them have run.
                synchronized ((ArrayList) connManager.pendingTasks) {
                    ArrayList queue = (ArrayList) connManager.pendingTasks;
                    int size = queue.size();
                    for (int i = 0; i < size; i++) {
                        Runnable task = (Runnable) queue.get(i);
                        task.run();
                    }
                    ((ArrayList) connManager.pendingTasks).clear();
                }
                return;
            }
            case 26: {
                EngineRequest o = (EngineRequest)this.secondary;
                Params p = (Params)this.primary;
                // Builds a hidden web view as a script engine, wires its load, /jsLoaded and
                // /requestReload handlers, loads the script one of three ways and posts a timeout;
                // startTime and the js list are shared by the listener, the loaded handler and the
                // timeout.
                long startTime = System.currentTimeMillis();
                ArrayList js = new ArrayList();
            
                JsEngine engine;
                try {
                    AdLog.debug("loadJavascriptEngine > Before createJavascriptEngine");
                    Context context = p.context;
                    AdSignals signals = p.signals;
                    engine = new JsEngine();
                    SizeSpec size = new SizeSpec(0, 0, 0);
                    // The web view is built with a zero size and setWillNotDraw(true), so it runs
                    // script without drawing.
                    engine.webView = AdUtils.createWebView(signals, context, "", null, null, new EngineConfig(), null, null, size, null, null, null, null, null, false, false);
                    engine.webView.getView().setWillNotDraw(true);
                    AdLog.debug("loadJavascriptEngine > After createJavascriptEngine");
                } catch (Throwable w) {
                    int i = AdLog.level;
                    AdLog.error("Error creating webview.", w);
                    // On a creation failure the flags pick one path: failWithError with the source
                    // name, an immediate report then fail, or a normal report then fail; each
                    // returns before any handler is registered.
                    if ((Boolean) Settings.instance.store.get(Flags.failOnEngineError)) {
                        o.failWithError("SdkJavascriptFactory.loadJavascriptEngine.createJavascriptEngine", w);
                    } else if ((Boolean) Settings.instance.store.get(Flags.reportEngineErrorNow)) {
                        Core.instance.errors.reportNow("SdkJavascriptFactory.loadJavascriptEngine", w);
                        o.fail();
                    } else {
                        Core.instance.errors.report("SdkJavascriptFactory.loadJavascriptEngine", w);
                        o.fail();
                    }
                    return;
                }
            
                AdLog.debug("loadJavascriptEngine > Before setting new engine loaded listener");
                EngineListener listener = new EngineListener(p, js, startTime, o, engine);
                AdWebView webView = engine.webView;
                // The load listener is attached only if creation produced a web view.
                if (webView != null) {
                    webView.getClient().loadListener = new MessageListener(listener, (byte) 15);
                }
            
                AdLog.debug("loadJavascriptEngine > Before registering GmsgHandler for /jsLoaded");
                engine.registerHandler("/jsLoaded", new LoadedHandler(p, startTime, o, engine));
            
                // The MessageListener and ReloadHandler refer to each other, so the listener is
                // made first and its handler field is filled in afterwards.
                MessageListener l = new MessageListener((byte) 16, false);
                ReloadHandler reloadHandler = new ReloadHandler(p, engine, l);
                l.handler = reloadHandler;
            
                AdLog.debug("loadJavascriptEngine > Before registering GmsgHandler for /requestReload");
                // /requestReload is registered when the reload gate flag is off, and whatever the
                // flag says when the host package name equals one fixed package name.
                if (!((Boolean) Features.reloadGate.get()) || TextUtils.equals(p.context.getPackageName(), "com.google.android.gms")) {
                    engine.registerHandler("/requestReload", reloadHandler);
                }
            
                String str = p.javascriptPath;
                AdLog.debug("loadJavascriptEngine > javascriptPath: " + str);
            
                // A path ending in .js is wrapped in a minimal HTML document whose head holds a
                // script element with that path as its src, for example engine.js.
                if (str.endsWith(".js")) {
                    AdLog.debug("loadJavascriptEngine > Before newEngine.loadJavascript");
                    AdLog.debug("loadJavascript on adWebView from path: " + str);
                    String js2 = "<!DOCTYPE html><html><head><script src=\"" + str + "\"></script></head><body></body></html>";
                    // Each load goes through runOnUi, so this job only schedules it and may return
                    // before any load begins.
                    JsEngine.runOnUi(new LoadScript(engine, js2, (byte) 0));
                    AdLog.debug("loadJavascriptEngine > After newEngine.loadJavascript");
                } else if (str.startsWith("<html>")) {
                    AdLog.debug("loadJavascriptEngine > Before newEngine.loadHtml");
                    AdLog.debug("loadHtml on adWebView from html");
                    JsEngine.runOnUi(new LoadHtml(engine, str, (byte) 0));
                    AdLog.debug("loadJavascriptEngine > After newEngine.loadHtml");
                } else {
                    AdLog.debug("loadJavascriptEngine > Before newEngine.loadHtmlWrapper");
                    AdLog.debug("loadHtmlWrapper on adWebView from path: " + str);
                    JsEngine.runOnUi(new LoadScript(engine, str, (byte) 1));
                    AdLog.debug("loadJavascriptEngine > After newEngine.loadHtmlWrapper");
                }
            
                AdLog.debug("loadJavascriptEngine > Before calling ADMOB_UI_HANDLER.postDelayed");
                Handler handler = AdHandlers.uiHandler;
                Runnable timeoutRunnable = new TimeoutRunnable(p, o, engine, js, startTime, (byte) 0);
                // The timeout is posted on the UI handler after the configured number of
                // milliseconds, read from settings at this point, and gets the same engine,
                // request, js list and start time as the other handlers.
                handler.postDelayed(timeoutRunnable, ((Integer) Settings.instance.store.get(Flags.engineTimeoutMs)).intValue());
                return;
            }
            case 27: {
                // Runs one continuation step: a canceled antecedent cancels the result without
                // calling the continuation; otherwise the continuation's return value or exception
                // completes the result.
                if (((PendingTask) this.primary).canceled) {
                    ((PendingTask) ((ContinuationTask) this.secondary).result).setCanceled();
                } else {
                    Object perform;
                    // Only exceptions are caught; an Error from the continuation leaves run and
                    // the result is not completed here.
                    try {
                        perform = ((TaskStep) ((ContinuationTask) this.secondary).continuation).apply((PendingTask) this.primary);
                    } catch (WrappedFailure e) {
                        // A WrappedFailure whose cause is an Exception is unwrapped to that cause;
                        // with any other cause, null included, the wrapper itself is stored.
                        if (e.getCause() instanceof Exception) {
                            ((PendingTask) ((ContinuationTask) this.secondary).result).setException((Exception) e.getCause());
                        } else {
                            ((PendingTask) ((ContinuationTask) this.secondary).result).setException(e);
                        }
                        return;
                    } catch (Exception e) {
                        ((PendingTask) ((ContinuationTask) this.secondary).result).setException(e);
                        return;
                    }
                    ((PendingTask) ((ContinuationTask) this.secondary).result).setResult(perform);
                }
                return;
            }
            case 28: {
                // Encodes the bitmap as PNG and appends it as an image to the shared report.
                ImageReport report = (ImageReport)this.primary;
                Bitmap bitmap = (Bitmap)this.secondary;
                
                EmptyByteData empty = ByteData.EMPTY;
                ByteDataOutput output = new ByteDataOutput();
                // PNG is lossless, so the quality argument 0 is ignored and the image keeps full
                // quality.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, output);
                
                // Only the proto building and appending run under report.lock; the compression
                // above happens outside it.
                synchronized (report.lock) {
                    ProtoBuilder reportBuilder = report.reportBuilder;
                    ProtoBuilder imageBuilder = ImageProto.newBuilder();
                    ByteData data = output.toByteData();
                    
                    // ensureMutable precedes each setter so every write goes to a builder instance
                    // that may be modified.
                    imageBuilder.ensureMutable();
                    ((ImageProto) imageBuilder.instance).setData(data);
                    
                    imageBuilder.ensureMutable();
                    ((ImageProto) imageBuilder.instance).setMimeType("image/png");
                    
                    imageBuilder.ensureMutable();
                    ((ImageProto) imageBuilder.instance).setKind(2);
                    
                    // The built image is appended to the report builder after the same mutability
                    // step.
                    ImageProto image = (ImageProto) imageBuilder.build();
                    
                    reportBuilder.ensureMutable();
                    ((ReportProto) reportBuilder.instance).addImage(image);
                }
                return;
            }
            default: {
                // Reports the media player's track metadata when allowed, then releases the
                // playback controller; the labeled block lets a failed track query skip straight
                // to the release.
                Player player = (Player)this.secondary;
                MediaPlayer mediaPlayer = (MediaPlayer)this.primary;
                MetadataListener listener = player.listener;
                report: {
                    // The flag, the listener and the media player must all be present; otherwise
                    // no metadata is read and only the release below runs.
                    if ((Boolean) Settings.instance.store.get(Flags.reportMediaMetadata) && listener != null && mediaPlayer != null) {
                        MediaPlayer.TrackInfo[] tl;
                        try {
                            tl = mediaPlayer.getTrackInfo();
                        } catch (RuntimeException e) {
                            Core.instance.errors.report("AdMediaPlayerView.reportMetadata", e);
                            // A RuntimeException from getTrackInfo is reported and breaks out of
                            // the report block, so the controller is still released.
                            break report;
                        }
                
                        if (tl != null) {
                            HashMap<String, String> metadata = new HashMap<>();
                            for (int i = 0; i < tl.length; i++) {
                                MediaPlayer.TrackInfo trackInfo = tl[i];
                                // Null tracks, and tracks that are neither audio nor video, are
                                // skipped.
                                if (trackInfo == null) continue;
                
                                switch (trackInfo.getTrackType()) {
                                    case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                                        // Audio adds its mime type and, on API 30 and later, its
                                        // codec string; with several audio tracks, later ones
                                        // overwrite the same keys.
                                        MediaFormat format = trackInfo.getFormat();
                                        if (format != null) {
                                            if (format.containsKey("mime")) {
                                                metadata.put("audioMime", format.getString("mime"));
                                            }
                                            if (android.os.Build.VERSION.SDK_INT >= 30 && format.containsKey("codecs-string")) {
                                                metadata.put("audioCodec", format.getString("codecs-string"));
                                            }
                                        }
                                        break;
                
                                    case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                                        format = trackInfo.getFormat();
                                        if (format != null) {
                                            if (format.containsKey("frame-rate")) {
                                                // The frame rate may be stored as a float or an
                                                // integer; getFloat throws ClassCastException on an
                                                // integer entry, and the catch then reads it as an
                                                // integer, so 30 is reported as "30" rather than
                                                // "30.0".
                                                try {
                                                    float frameRate = format.getFloat("frame-rate");
                                                    metadata.put("frameRate", String.valueOf(frameRate));
                                                } catch (ClassCastException exception) {
                                                    int frameRate = format.getInteger("frame-rate");
                                                    metadata.put("frameRate", String.valueOf(frameRate));
                                                }
                                            }
                
                                            if (format.containsKey("bitrate")) {
                                                // The video bitrate is also kept on the player, not
                                                // only in the map; each video track that has a
                                                // bitrate overwrites it.
                                                player.videoBitrate = format.getInteger("bitrate");
                                                metadata.put("bitRate", String.valueOf(player.videoBitrate));
                                            }
                
                                            if (format.containsKey("width") && format.containsKey("height")) {
                                                int width = format.getInteger("width");
                                                int height = format.getInteger("height");
                                                // Width and height are reported only together, as
                                                // text such as 1920x1080.
                                                metadata.put("resolution", width + "x" + height);
                                            }
                
                                            if (format.containsKey("mime")) {
                                                metadata.put("videoMime", format.getString("mime"));
                                            }
                
                                            if (android.os.Build.VERSION.SDK_INT >= 30 && format.containsKey("codecs-string")) {
                                                metadata.put("videoCodec", format.getString("codecs-string"));
                                            }
                                        }
                                        break;
                                }
                            }
                
                            // An empty map, for example when no track has any of these keys, sends
                            // no event.
                            if (!metadata.isEmpty()) {
                                listener.onEvent("onMetadataEvent", metadata);
                            }
                        }
                    }
                }
                PlaybackController controller = player.controller;
                // The controller is released only when set; without one, the job ends after
                // reporting.
                if (controller != null) {
                    controller.release();
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final String toString() {
        byte k = this.kind;
        switch (k) {
            case 0: {
                // For kind 0, a new node holding the consumer is linked after the builder's tail
                // and becomes the new tail before the text is built; every other kind uses the
                // default Object.toString.
                ToStringBuilder builder = new ToStringBuilder(DispatchRunnable.class.getSimpleName());
                SettableResult consumer = (SettableResult)this.secondary;
                Node node = new Node();
                ((Node)builder.tail).next = node;
                builder.tail = node;
                node.value = consumer;
                return builder.toString();
            }
            default: {
                return super.toString();
            }
        }
    }
}
