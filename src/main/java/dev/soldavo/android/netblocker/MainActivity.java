/*
 * Runs the main screen of a per-app network blocker: the app list, the VPN master switch, the tip
 * cards, the search mode, the bottom menus and several ad placements. onCreate binds the views and
 * listeners and uses counters and timestamps in the inherited prefs store to decide which tip
 * cards appear. It then starts consent, banner and native ads, and asks the loader for the app
 * list, whose results come back to handleMessage on the main-looper handler. Turning the VPN on
 * goes from toggleVpn to reconnectVpn and then prepareVpn; the permission outcome is fed into
 * onActivityResult with request 101, and every failure path ends in resetVpnState. onResume and
 * onPause pair up the network callback, the billing helper and the ad pause and resume, while
 * onDestroy unregisters the observers and receiver, dismisses dialogs and releases the ads.
 */
package dev.soldavo.android.netblocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dev.soldavo.android.netblocker.appwidget.XWidgetProvider;
import dev.soldavo.android.netblocker.setting.SettingsActivity;
import dev.soldavo.android.netblocker.vpn.XVpnService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActionClickListener;
import app.BaseApplication;
import unnamed.AdContainerView;
import unnamed.AdLog;
import ads.AdManager;
import unnamed.AdsGuideListener;
import unnamed.AdsTipListener;
import unnamed.AnimationHelper;
import data.NetworkUsageProvider;
import unnamed.AppEntry;
import unnamed.AppEventHandler;
import unnamed.AppGroup;
import unnamed.AppGroupList;
import unnamed.AppLayoutManager;
import unnamed.AppListAdapter;
import unnamed.AppLoader;
import unnamed.AppLog;
import data.DataLimitStore;
import unnamed.AppUtils;
import unnamed.BackgroundAdWorker;
import unnamed.BackgroundTask;
import unnamed.BannerAdLoader;
import unnamed.BillingCallback;
import billing.FeatureCatalog;
import scheduler.SchedulerManager;
import unnamed.BundleReader;
import unnamed.BundleUtils;
import unnamed.CancelListener;
import unnamed.Checks;
import unnamed.IconUtils;
import unnamed.ConfirmListener;
import unnamed.ConsentCallback;
import unnamed.ConsentHelper;
import unnamed.ConsentRequest;
import unnamed.ConsentResultListener;
import unnamed.DataObserver;
import unnamed.DefaultCallback;
import unnamed.DelayedRunnable;
import settings.DialogButtonListener;
import unnamed.DialogClickListener;
import unnamed.EmptyMarker;
import unnamed.GoToBottomListener;
import unnamed.GroupDatabase;
import unnamed.GroupManager;
import unnamed.GroupMoreListener;
import unnamed.IndexedArray;
import unnamed.ListRow;
import unnamed.ListScrollListener;
import unnamed.LoaderCallback;
import unnamed.LoaderEntry;
import unnamed.LoaderState;
import unnamed.LoaderTask;
import unnamed.LogUtil;
import unnamed.MainClickListener;
import unnamed.MainRunnable;
import unnamed.NativeAdLoader;
import receivers.NetworkChangeCallback;
import unnamed.NoOpListener;
import unnamed.Notifications;
import unnamed.OverlayClickListener;
import unnamed.PackageReceiver;
import unnamed.PermissionUtils;
import unnamed.ProfileManager;
import unnamed.ProfileSetting;
import dialog.ProgressHelper;
import unnamed.ProgressRunnable;
import unnamed.PurchaseDialog;
import unnamed.RefreshListener;
import unnamed.RemoteAdApi;
import unnamed.RemoteAdManager;
import unnamed.ScrollTopListener;
import unnamed.SearchActionListener;
import unnamed.SearchRunnable;
import unnamed.SearchTextWatcher;
import base.BaseActivity;
import unnamed.SettingsDialogListener;
import unnamed.SupportHelper;
import unnamed.TipLayoutListener;
import unnamed.ToastCompat;
import util.ProfileStore;
import unnamed.UpdateCountRunnable;
import unnamed.UsageUtils;
import prefs.PreferenceStore;

/**
 * Implements Handler.Callback because the handler built in onCreate passes this as its callback,
 * so loader messages with what 1 and 2 arrive in handleMessage on the main thread.
 */
public class MainActivity extends BaseActivity implements Handler.Callback
{
    public static final int INITIAL_VALUE = 0;

    /**
     * Set to this in onCreate and used as the Context for every helper, resource lookup and
     * content resolver call below; it stays null until onCreate assigns it.
     */
    public MainActivity activity;

    /**
     * Volatile because it is written by setSearchMode and read when loader results arrive; while
     * true, handleMessage reruns the search on the current query instead of showing the freshly
     * loaded list.
     */
    public volatile boolean searchMode;
    /**
     * Set by toggleVpn while a start is in flight and cleared by resetVpnState; onResume skips
     * updateVpnSwitch while it is true so the optimistically flipped switch is not reverted by the
     * still-OFF stored state.
     */
    public volatile boolean vpnTurningOn = false;
    /**
     * Records the userTriggered argument of the latest reconnectVpn call; in this class it is only
     * written.
     */
    public volatile boolean userTriggeredReconnect = false;
    /**
     * Read once from prefs in onCreate and cleared on the first onResume that reloads ads, so the
     * one-time ads guide path in onResume runs only once per activity instance.
     */
    public boolean adsGuideEnabled = false;

    /**
     * Main-looper handler whose callback is this activity; it also carries the delayed VPN start,
     * stop and reconnect runnables, and onDestroy removes its pending what-1 messages.
     */
    public Handler handler;
    public AppLoader appLoader;
    /**
     * Backs the recent-app count used by search, the usage-access requirement check and the count
     * of packages routed through the VPN when the VPN is off.
     */
    public DataLimitStore appDataHelper;
    public GroupDatabase groupDatabase;
    /**
     * Used when a purchase-triggered reconnect fails, to reset the status notification and post it
     * again from the current prefs.
     */
    public ProfileStore statusNotification;
    public ProfileManager profileManager;
    public SchedulerManager schedulerManager;
    public GroupManager groupManager;
    public SupportHelper supportHelper;
    public PurchaseDialog purchaseDialogHelper;
    public FeatureCatalog billingHelper;
    public Switch masterSwitch;
    public TextView appListHeader;
    public LinearLayout appBarLayout;
    public View hideAdToggleButton;
    public ImageView hideAdToggleIcon;
    public CheckBox batteryNotShowCheck;
    public LinearLayout vpnSwitchLayout;
    public EditText searchEditText;
    public LinearLayout searchViewLayout;
    public View noSearchResultView;
    public View recentAppsLayout;
    public RecyclerView appListView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View appListOverlay;
    public View bottomBarMainMenu;
    public View bottomBarGroupMenu;
    public TextView selectedItemsCount;
    public View groupMenuCloseButton;
    public LinearLayout groupMenuMoreLayout;
    public LinearLayout menuSearchLayout;
    public LinearLayout menuOptionLayout;
    public LinearLayout menuAppsLayout;
    public LinearLayout menuShareLayout;
    public LinearLayout menuDonateLayout;
    public View guideTipCard;
    public TextView guideTipDescription;
    public LinearLayout batteryTipCard;
    public LinearLayout donateTipCard;
    public MenuItem groupMenuItem;
    public MenuItem appGroupsItem;
    public MenuItem sortByNameItem;
    public MenuItem sortByUidItem;
    public MenuItem blockedOnTopItem;
    public MenuItem nonLaunchableItem;

    /**
     * Each dialog field keeps the last dialog shown so that its show method can skip building a
     * second copy while one is visible, and so that onDestroy can dismiss it.
     */
    public AlertDialog vpnPermissionDialog;
    public AlertDialog batteryOptimizationDialog;
    public AlertDialog settingsGuideDialog;
    public AlertDialog extraDialog;
    public AlertDialog appLockerDialog;
    public ProgressHelper progressHelper;
    public AppListAdapter appListAdapter;
    public AppLayoutManager appLayoutManager;

    public ConsentHelper consentHelper;
    public BannerAdLoader bannerAds;
    public AdManager listBannerAds;
    public NativeAdLoader nativeAdLoader;
    public BackgroundAdWorker backgroundAdWorker;

    /**
     * The three observers watch the apps, packages and state URIs of the usage provider; each is
     * built with its own byte tag, registered in onCreate, then unregistered and set to null in
     * onDestroy.
     */
    public DataObserver appsObserver = new DataObserver(this, new Handler(Looper.getMainLooper()), (byte) 0);
    public DataObserver usageObserver = new DataObserver(this, new Handler(Looper.getMainLooper()), (byte) 1);
    public DataObserver vpnObserver = new DataObserver(this, new Handler(Looper.getMainLooper()), (byte) 2);
    /**
     * Registered in onCreate for package added, removed and changed broadcasts, and unregistered
     * and set to null in onDestroy.
     */
    public PackageReceiver packageReceiver = new PackageReceiver(this, (byte) 2);
    /**
     * Registered in onResume for validated internet networks and unregistered in onPause, so it is
     * active only while the screen is in the foreground.
     */
    public final NetworkChangeCallback networkCallback = new NetworkChangeCallback(this);
    /**
     * Passed to every restartLoader call for loader id 1, so all app-list loads report through
     * this one callback.
     */
    public final LoaderCallback loaderCallback = new LoaderCallback(this, (byte) 6);

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLog.d("MainActivity: onCreate");
        setContentView(R.layout.activity_main);
        // Must be assigned before the helpers below, because most of them take activity as their
        // context.
        activity = this;
        // Loaders are keyed by id: 1 is restarted by updateAppList, and both 1 and 2 are destroyed
        // in the search, back-press and teardown paths.
        appLoader = new AppLoader(this, getViewModelStore());
        progressHelper = new ProgressHelper(this);
        handler = new Handler(getMainLooper(), this);
        appDataHelper = new DataLimitStore(activity);
        groupDatabase = new GroupDatabase(activity);
        statusNotification = new ProfileStore(activity);
        profileManager = new ProfileManager(activity);
        schedulerManager = new SchedulerManager(activity);
        groupManager = new GroupManager(activity, appDataHelper, groupDatabase);
        supportHelper = new SupportHelper(activity);
        purchaseDialogHelper = new PurchaseDialog(activity, supportHelper);
        // The donate tip is visible unless show_donate_tip holds a non-empty value other than
        // true; in that case the block below decides whether it comes back.
        boolean isVisibleDonateTip = true;
        String showDonateTip = prefs.getString("show_donate_tip");
        if (!TextUtils.isEmpty(showDonateTip) && !(Boolean.parseBoolean(showDonateTip))) {
            // A negative stored count is clamped to zero, so the increment below always starts
            // from a non-negative number.
            int countOpenApp = prefs.getInt("open_app_count");
            if (countOpenApp < 0) {
                countOpenApp = 0;
            }
            long tipLastChange = prefs.getLong("tip_change_last_time");
            // A missing or zero timestamp is replaced by the current time and saved, so the
            // waiting interval starts counting from this launch.
            if (tipLastChange <= 0) {
                tipLastChange = System.currentTimeMillis();
                prefs.putString("tip_change_last_time", Long.toString(tipLastChange));
            }
            long currentTime = System.currentTimeMillis();
            boolean show = false;
            // With the ads preference set the tip waits 30 days; otherwise it returns after more
            // than 10 opens or more than 7 days, for example a stored count of 11 shows it at
            // once.
            if (prefs.hasAdsPreference()) {
                if ((currentTime - tipLastChange) > TimeUnit.DAYS.toMillis(30)) {
                    show = true;
                }
            }
            else {
                if ((countOpenApp > 10) || (currentTime - tipLastChange) > TimeUnit.DAYS.toMillis(7)) {
                    show = true;
                }
            }
            // Showing writes show_donate_tip as true, so later launches skip this whole block
            // until something sets it back to false, and it restarts both the counter and the
            // clock.
            if (show) {
                prefs.putString("show_donate_tip", "true");
                prefs.putString("open_app_count", "0");
                prefs.putString("tip_change_last_time", Long.toString(currentTime));
            }
            else {
                // Not yet due: the open counter goes up by one (a stored 3 becomes 4) and the card
                // stays hidden this launch.
                prefs.putString("open_app_count", Integer.toString(countOpenApp + 1));
                isVisibleDonateTip = false;
            }
        }

        boolean isVisibleAdsTip = true;
        String showAdsTip = prefs.getString("show_ads_tip");
        // The ads tip follows the same counter-and-clock scheme under its own keys, except that a
        // previous click on the tip stretches the wait to 30 days.
        if (!TextUtils.isEmpty(showAdsTip) && !(Boolean.parseBoolean(showAdsTip))) {
            int countOpenAppForAds = prefs.getInt("open_app_count_for_ads");
            if (countOpenAppForAds < 0) {
                countOpenAppForAds = 0;
            }
            long tipLastChangeForAds = prefs.getLong("tip_change_last_time_for_ads");
            if (tipLastChangeForAds <= 0) {
                tipLastChangeForAds = System.currentTimeMillis();
                prefs.putString("tip_change_last_time_for_ads", Long.toString(tipLastChangeForAds));
            }
            long currentTime = System.currentTimeMillis();
            boolean show = false;

            String hasClickedAdsTip = prefs.getString("clicked_ads_tip");
            if (!TextUtils.isEmpty(hasClickedAdsTip) && (Boolean.parseBoolean(hasClickedAdsTip))) {
                if ((currentTime - tipLastChangeForAds) > TimeUnit.DAYS.toMillis(30)) {
                    show = true;
                }
            }
            else {
                if ((countOpenAppForAds > 10) || (currentTime - tipLastChangeForAds) > TimeUnit.DAYS.toMillis(7)) {
                    show = true;
                }
            }
            // Becoming due also arms show_ads_app_locker_dialog, which showAppLockerDialog reads
            // later in this method and again in onResume.
            if (show) {
                prefs.putString("open_app_count_for_ads", "0");
                prefs.putString("tip_change_last_time_for_ads", Long.toString(currentTime));
                prefs.putString("show_ads_app_locker_dialog", "true");
                // When all seven companion packages are already installed there is nothing to
                // advertise, so the tip stays hidden and the ads-tip flag is not set.
                if (AppUtils.isInstalledApp(activity, "dev.sampledev.android.securenote")
                        && AppUtils.isInstalledApp(activity, "dev.sampledev.android.applocker")
                        && AppUtils.isInstalledApp(activity, "dev.sampledev.android.filelocker")
                        && AppUtils.isInstalledApp(activity, "dev.sampledev.android.texteditor")
                        && AppUtils.isInstalledApp(activity, "dev.sampledev.android.filemanager")
                        && AppUtils.isInstalledApp(activity, "dev.sampledev.android.quickaccess")
                        && AppUtils.isInstalledApp(activity, "dev.sampledev.android.imagekit")) {
                    show = false;
                }
                else {
                    prefs.setAdsTipFlag(true);
                }
            }
            else {
                prefs.putString("open_app_count_for_ads", Integer.toString(countOpenAppForAds + 1));
            }
            // The final value of show reflects the all-installed check above, so a due tip with
            // nothing left to advertise still stays hidden.
            isVisibleAdsTip = show;
        }

        // The default locale is compared against the last stored one; on a difference the new
        // value is saved and a locale-changed flag is raised for other code to act on.
        String defaultLocale = Locale.getDefault().toString();
        if (!defaultLocale.equals(prefs.getString("default_locale"))) {
            AppLog.d("MainActivity: onCreate: locale changed");
            prefs.putString("default_locale", Locale.getDefault().toString());
            prefs.setLocaleChanged(true);
        }

        appListView = findViewById(R.id.apps_list_view);
        // The list needs its layout manager and adapter before the scroll listener below is
        // attached.
        setupAppList();

        View headerBtnLayout = findViewById(R.id.header_btn_layout);
        View goToBtnLayout = findViewById(R.id.go_to_btn_layout);
        View goToTop = findViewById(R.id.go_to_top_btn);
        View goToBottom = findViewById(R.id.go_to_bottom_btn);
        // A 200 ms fade from full to zero opacity, shared by the scroll listener and the helper
        // that hides the go-to buttons.
        AlphaAnimation goToAnimation = new AlphaAnimation(1, 0);
        goToAnimation.setDuration(200);
        AnimationHelper goToAnimationHelper = new AnimationHelper(goToBtnLayout, goToAnimation, headerBtnLayout, (byte) 3);
        appListView.addOnScrollListener(new ListScrollListener(this, goToBtnLayout, headerBtnLayout,
                goToAnimationHelper,
                goToTop, goToBottom, goToAnimation));
        goToTop.setOnClickListener(new ActionClickListener(this, (byte) 1));
        goToBottom.setOnClickListener(new GoToBottomListener(this, goToBottom));

        appListHeader = findViewById(R.id.apps_list_header_tv);
        appBarLayout = findViewById(R.id.app_bar_layout);

        hideAdToggleButton = findViewById(R.id.hide_ad_toggle_btn);
        hideAdToggleIcon = findViewById(R.id.hide_ad_toggle_iv);
        // Must run after both ad-toggle fields are assigned, since updateAdToggleIcon dereferences
        // each of them.
        updateAdToggleIcon();
        hideAdToggleButton.setOnClickListener(new MainClickListener(this, (byte) 0));

        View themeToggleButton = findViewById(R.id.theme_toggle_btn);
        ImageView themeToggleIcon = findViewById(R.id.theme_toggle_iv);
        // Entry 0 of display_options is the night tooltip and entry 1 the light one;
        // setTooltipText exists only from API 26, hence the version check.
        if (prefs.isNightModeSelected()) {
            themeToggleIcon.setImageResource(R.drawable.ic_night_mode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                themeToggleButton.setTooltipText(activity.getResources().getTextArray(R.array.display_options)[0]);
            }
        }
        else {
            themeToggleIcon.setImageResource(R.drawable.ic_light_mode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                themeToggleButton.setTooltipText(activity.getResources().getTextArray(R.array.display_options)[1]);
            }
        }
        themeToggleButton.setOnClickListener(new MainClickListener(this, (byte) 1));

        View devInfo = findViewById(R.id.dev_info_btn);
        devInfo.setOnClickListener(new ActionClickListener(this, (byte) 0));

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_progress_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_progress_bg_color);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this, (byte) 7));
        appListOverlay = findViewById(R.id.apps_list_view_overlay);
        // Hidden at start; setControlsEnabled shows this overlay while the controls are disabled,
        // so taps on the list are caught during VPN switching and loading.
        appListOverlay.setVisibility(View.GONE);
        appListOverlay.setOnClickListener(new OverlayClickListener());

        View netBlockerIconLayout = findViewById(R.id.net_blocker_icon_layout);
        netBlockerIconLayout.setOnClickListener(new MainClickListener(this, (byte) 2));

        vpnSwitchLayout = findViewById(R.id.vpn_switch_layout);
        masterSwitch = findViewById(R.id.master_switch);
        // The switch itself takes no clicks; the surrounding layout handles them, so its checked
        // state changes only through toggleVpn and updateVpnSwitch.
        masterSwitch.setClickable(false);
        masterSwitch.setBackground(null);
        vpnSwitchLayout.setOnClickListener(new MainClickListener(this, (byte) 3));

        searchViewLayout = findViewById(R.id.search_view_layout);
        recentAppsLayout = findViewById(R.id.recent_apps_text_layout);
        noSearchResultView = findViewById(R.id.no_search_result_tv);
        searchEditText = findViewById(R.id.search_bar_edit_text);
        searchEditText.setOnEditorActionListener(new SearchActionListener(this));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this, (byte) 2));
        View searchEditLayout = findViewById(R.id.search_bar_edit_layout);
        searchEditLayout.setOnClickListener(new MainClickListener(this, (byte) 4));
        View searchCloseButton = findViewById(R.id.search_bar_close_btn);
        searchCloseButton.setOnClickListener(new MainClickListener(this, (byte) 5));

        bottomBarMainMenu = findViewById(R.id.bottom_bar_main_menu_layout);
        HorizontalScrollView mainMenuScroll = findViewById(R.id.bottom_bar_main_menu_hsv);
        mainMenuScroll.addOnLayoutChangeListener(new ScrollTopListener(mainMenuScroll, (byte) 1));
        bottomBarGroupMenu = findViewById(R.id.bottom_bar_group_menu_layout);
        selectedItemsCount = findViewById(R.id.selected_items_count_tv);
        groupMenuCloseButton = findViewById(R.id.group_menu_close_btn);
        groupMenuCloseButton.setOnClickListener(new MainClickListener(this, (byte) 6));
        View groupMenuMoreIcon = findViewById(R.id.group_menu_more_iv);
        View groupMenuProgressBar = findViewById(R.id.group_menu_progress_bar);
        groupMenuMoreLayout = findViewById(R.id.group_menu_more_layout);
        groupMenuMoreLayout.setOnClickListener(new GroupMoreListener(this, groupMenuMoreIcon, groupMenuProgressBar, (byte) 1));
        menuSearchLayout = findViewById(R.id.menu_search_layout);
        menuSearchLayout.setOnClickListener(new MainClickListener(this, (byte) 7));
        menuOptionLayout = findViewById(R.id.menu_option_layout);
        menuOptionLayout.setOnClickListener(new MainClickListener(this, (byte) 8));
        menuAppsLayout = findViewById(R.id.menu_apps_layout);
        menuAppsLayout.setOnClickListener(new MainClickListener(this, (byte) 9));
        menuShareLayout = findViewById(R.id.menu_share_layout);
        menuShareLayout.setOnClickListener(new MainClickListener(this, (byte) 10));

        View tipCardPaddingTopView = findViewById(R.id.tip_cards_padding_top_view);
        View tipCardPaddingBottomView = findViewById(R.id.tip_cards_padding_bottom_view);
        View tipCardsLayout = findViewById(R.id.tip_cards_layout);
        tipCardsLayout.addOnLayoutChangeListener(new TipLayoutListener(tipCardsLayout, tipCardPaddingTopView, tipCardPaddingBottomView));
        guideTipDescription = findViewById(R.id.guide_tip_card_description_tv);
        guideTipCard = findViewById(R.id.guide_tip_card_layout);
        View guideTipCloseBtn = findViewById(R.id.guide_tip_card_close_btn);
        guideTipCloseBtn.setOnClickListener(new MainClickListener(this, (byte) 11));
        guideTipCard.setOnClickListener(new MainClickListener(this, (byte) 12));
        // The trial tip defaults to shown and is hidden only by a non-empty show_trial_tip value
        // other than true.
        boolean showPurchaseTrialTip = true;
        String showPurchaseTrialTipStr = prefs.getString("show_trial_tip");
        if (!TextUtils.isEmpty(showPurchaseTrialTipStr) && !(Boolean.parseBoolean(showPurchaseTrialTipStr))) {
            showPurchaseTrialTip = false;
        }
        // Passing null makes showGuideTip read show_guide_tip from prefs, and false for
        // checkShowed lets it fill in the card even though the card is not yet visible.
        boolean showGuideTip = showGuideTip(null, showPurchaseTrialTip, false);

        View adsTipCard = findViewById(R.id.ads_tip_card_layout);
        TextView adsTipDescription = findViewById(R.id.ads_tip_card_text);
        // The ads tip appears only when neither the guide tip nor the trial tip is showing, so the
        // three cards do not compete on a launch.
        if (isVisibleAdsTip && !showGuideTip && !showPurchaseTrialTip) {
            String adsTipMessage = buildAdsDescription(R.string.ads_description_title);
            adsTipDescription.setText(adsTipMessage);
            adsTipCard.setVisibility(View.VISIBLE);
        }
        View adsTipCloseBtn = findViewById(R.id.ads_tip_card_close_btn);
        adsTipCloseBtn.setOnClickListener(new AdsTipListener(this, adsTipCard, (byte) 0));
        adsTipCard.setOnClickListener(new AdsTipListener(this, adsTipCard, (byte) 1));

        batteryTipCard = findViewById(R.id.battery_optimization_tip_card_layout);
        batteryNotShowCheck = findViewById(R.id.battery_optimization_tip_card_not_show_check);
        View batteryCloseBtn = findViewById(R.id.battery_optimization_tip_card_close_btn);
        batteryCloseBtn.setOnClickListener(new MainClickListener(this, (byte) 13));
        batteryTipCard.setOnClickListener(new MainClickListener(this, (byte) 14));

        adsGuideEnabled = prefs.isShowAdsGuide();
        TextView donateTipDescriptionTv = findViewById(R.id.donate_tip_card_description_tv);
        if (donateTipDescriptionTv != null) {
            // Splitting on the %s placeholder gives the text before it; the icon span covers the
            // two placeholder characters, so for "Tap %s now" the span runs from 4 to 6.
            final String[] desc = activity.getResources().getString(R.string.donate_description).split("%s");
            final SpannableStringBuilder sb = new SpannableStringBuilder(activity.getResources().getString(R.string.donate_description));
            final ImageSpan iconSpan = new ImageSpan(activity, R.drawable.ic_donate, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(iconSpan, desc[0].length(), desc[0].length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            donateTipDescriptionTv.setText(sb);
        }
        donateTipCard = findViewById(R.id.donate_tip_card_layout);
        // The donate card stays hidden on the launch that shows the ads guide card.
        if (isVisibleDonateTip && !adsGuideEnabled) {
            donateTipCard.setVisibility(View.VISIBLE);
        }
        View donateCloseBtn = findViewById(R.id.donate_tip_card_close_btn);
        donateCloseBtn.setOnClickListener(new MainClickListener(this, (byte) 15));
        donateTipCard.setOnClickListener(new MainClickListener(this, (byte) 16));
        menuDonateLayout = findViewById(R.id.menu_donate_layout);
        menuDonateLayout.setOnClickListener(new MainClickListener(this, (byte) 17));

        LinearLayout adsGuideCard = findViewById(R.id.show_ads_guide_tip_card_layout);
        // The guide card shows once: if the ads preference is unset it is switched on and the
        // toggle icon refreshed, then the guide flag is cleared in prefs.
        if (adsGuideEnabled) {
            adsGuideCard.setVisibility(View.VISIBLE);
            if (!prefs.hasAdsPreference()) {
                prefs.setAdsPreference(true);
                updateAdToggleIcon();
            }
            prefs.setShowAdsGuide(false);
        }
        View adsGuideCloseBtn = findViewById(R.id.show_ads_guide_tip_card_close_btn);
        adsGuideCloseBtn.setOnClickListener(new AdsGuideListener(this, adsGuideCard, (byte) 0));
        adsGuideCard.setOnClickListener(new AdsGuideListener(this, adsGuideCard, (byte) 1));
        consentHelper = ConsentHelper.getInstance(this);
        AppLog.d("MainActivity: initAds: requestConsent... > initialize...");
        // Consent is requested before the ads are initialized; the full consent flow in
        // gatherAdsConsent is put off while the ads guide is active.
        consentHelper.requestConsent(this, null, null);
        PermissionUtils.initializeAds(this, "MainActivity: initAds", null);
        if (!adsGuideEnabled) {
            AppLog.d("MainActivity: initAds: gatherAdsConsent...");
            gatherAdsConsent();
        }
        // Computed once and passed to both the banner setup and syncVpnState, so both start from
        // the same decision.
        boolean allowAds = PermissionUtils.isAdsAllowed(activity, prefs);
        bannerAds = new BannerAdLoader(this, activity);
        // Remote-config flags arrive as strings, so only a non-empty value that parses as true
        // turns the large adaptive banner on.
        String showBannerLarge = prefs.getString("config_show_large_adaptive_banner");
        if (!TextUtils.isEmpty(showBannerLarge)
                && (Boolean.parseBoolean(showBannerLarge))) {
            bannerAds.largeBanner = true;
            AppLog.i("MainActivity: initAds: banner large shown by remote");
        }
        // A remote hide flag wins; otherwise collapsibility is decided by
        // BaseApplication.disallowsCollapsibleBanner for this activity.
        String hideCollapsibleRemote = prefs.getString("config_delay_hide_ad_banner_collapsible");
        if (!TextUtils.isEmpty(hideCollapsibleRemote)
                && (Boolean.parseBoolean(hideCollapsibleRemote))) {
            bannerAds.collapsible = false;
            AppLog.i("MainActivity: initAds: banner collapsible hidden by remote");
        }
        else {
            boolean collapsible = !BaseApplication.disallowsCollapsibleBanner(this);
            bannerAds.collapsible = collapsible;
            AppLog.i("MainActivity: initAds: banner collapsible=" + collapsible);
        }
        // Runs after largeBanner and collapsible are set, since setup reads them.
        bannerAds.setup(this, allowAds, adsGuideEnabled);

        listBannerAds = new AdManager(activity, null);

        nativeAdLoader = new NativeAdLoader(this, this, adsGuideEnabled);
        // Must follow the NativeAdLoader construction because syncVpnState dereferences
        // nativeAdLoader; with a never-stored VPN state (-1) it returns without touching ads.
        syncVpnState(true, allowAds);
        backgroundAdWorker = new BackgroundAdWorker(this, adsGuideEnabled);

        updateSortMenu();
        // VPN_OFF is the fallback when no state has been stored; the same value feeds the switch
        // here and the settings guide dialog further down.
        int currentVpnState = prefs.getVpnState(PreferenceStore.VPN_OFF);
        updateVpnSwitch(currentVpnState);
        // The first list load runs with onCreate set to true, which later hides the list until
        // data arrives and takes the ProgressRunnable path for a first fill.
        refreshAppList(true, false);

        activity.getContentResolver().registerContentObserver(NetworkUsageProvider.APPS_URI, true, appsObserver);
        activity.getContentResolver().registerContentObserver(NetworkUsageProvider.PACKAGES_URI, true, usageObserver);
        activity.getContentResolver().registerContentObserver(NetworkUsageProvider.STATE_URI, true, vpnObserver);
        final IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry package: data URIs, so the filter matches none of them without
        // this scheme.
        packageFilter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, packageFilter);

        // Shown only while the VPN is on; the method also checks its own pref and that the battery
        // dialog is not showing.
        showSettingsGuideDialog(currentVpnState);

        showAppLockerDialog();

        String[] permissions = UsageUtils.PERMISSIONS;
        final int sdkInt = Build.VERSION.SDK_INT;
        // On API 33 and later, the first missing permission triggers one request for the whole
        // array with request code 100, and the loop stops there.
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            for (final String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, 100);
                    break;
                }
            }
        }
    }

    /**
     * Starts from the given title and adds one bullet line for each companion package that is not
     * installed; with two of them missing the result is the title plus two bullet lines.
     */
    public final String buildAdsDescription(final int titleResId) {
        final StringBuilder sb = new StringBuilder(activity.getResources().getString(titleResId));
        if (!AppUtils.isInstalledApp(activity, "dev.sampledev.android.securenote")) {
            sb.append("\n").append("\u2022").append(" ").append(activity.getResources().getString(R.string.ads_description_secure_note));
        }
        if (!AppUtils.isInstalledApp(activity, "dev.sampledev.android.applocker")) {
            sb.append("\n").append("\u2022").append(" ").append(activity.getResources().getString(R.string.ads_description_app_locker));
        }
        if (!AppUtils.isInstalledApp(activity, "dev.sampledev.android.filelocker")) {
            sb.append("\n").append("\u2022").append(" ").append(activity.getResources().getString(R.string.ads_description_file_locker));
        }
        if (!AppUtils.isInstalledApp(activity, "dev.sampledev.android.texteditor")) {
            sb.append("\n").append("\u2022").append(" ").append(activity.getResources().getString(R.string.ads_description_text_editor));
        }
        if (!AppUtils.isInstalledApp(activity, "dev.sampledev.android.filemanager")) {
            sb.append("\n").append("\u2022").append(" ").append(activity.getResources().getString(R.string.ads_description_file_manager));
        }
        if (!AppUtils.isInstalledApp(activity, "dev.sampledev.android.quickaccess")) {
            sb.append("\n").append("\u2022").append(" ").append(activity.getResources().getString(R.string.ads_description_quick_access));
        }
        if (!AppUtils.isInstalledApp(activity, "dev.sampledev.android.imagekit")) {
            sb.append("\n").append("\u2022").append(" ").append(activity.getResources().getString(R.string.ads_description_image_kit));
        }
        return sb.toString();
    }

    /**
     * Reads whether a consent request is needed and the current status; any status other than 2
     * goes through requestConsent with the prepared request as its continuation, while status 2
     * calls proceed directly.
     */
    public final void gatherAdsConsent()
    {
        boolean consentRequest = consentHelper.isRequestNeeded();
        int consentStatus = consentHelper.getConsentStatus();
        AppLog.d("MainActivity: gatherAdsConsent: consent=" + consentStatus + " request=" + consentRequest);
        final ConsentHelper helper = consentHelper;
        final ConsentResultListener resultListener = new ConsentResultListener(this, consentRequest);
        final ConsentRequest request = new ConsentRequest(helper, resultListener, this, (byte) 0);
        if (helper.getConsentStatus() != 2) {
            AppLog.d(ConsentHelper.TAG + "gatherConsent: requestConsent...");
            helper.requestConsent(this, request, new ConsentCallback(resultListener, (byte) 1));
            return;
        }
        request.proceed();
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        AppLog.d("MainActivity: onNewIntent");
        // Storing the new intent lets onResume read its start or stop VPN action; the list is
        // scrolled to the top before the posted runnable runs.
        setIntent(intent);
        if (appListView != null) {
            appListView.scrollToPosition(0);
            appListView.post(new DelayedRunnable(this, (byte) 2));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfiguration)
    {
        super.onConfigurationChanged(newConfiguration);
        AppLog.d("MainActivity: onConfigurationChanged");
        // Banners are rebuilt only when the orientation really changed and only if they were
        // enabled or loaded, so other configuration changes leave the ads alone.
        if ((bannerAds != null) && (bannerAds.orientation != newConfiguration.orientation)) {
            if (bannerAds.enabled) {
                bannerAds.setup(this, prefs.isAdsShown(), prefs.isShowAdsGuide());
            }
        }

        if ((listBannerAds != null) && (listBannerAds.orientation != newConfiguration.orientation)) {
            if (listBannerAds.loaded) {
                listBannerAds.loadAd(this, null, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", prefs.isAdsShown(), prefs.isShowAdsGuide());
            }
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Only networks that have internet and are validated are reported; registration
                // failures are logged and do not stop the rest of onResume.
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                cm.registerNetworkCallback(builder.build(), networkCallback);
            }
        }
        catch (Exception e) {
            LogUtil.logError("MainActivity: registerDefaultNetworkCallback failed: ", e);
        }

        boolean needReloadAds = false;
        final Application app = this.getApplication();
        // needReloadAds is read only from a BaseApplication. Any other Application type leaves it
        // false.
        if (app instanceof BaseApplication) {
            // Ads are reloaded when the application reports that it had stopped, meaning the app
            // is coming back from the background.
            needReloadAds = ((BaseApplication) app).isStopped;
        }
        AppLog.d("MainActivity: onResume: needReloadAds=" + needReloadAds + ", turningOn=" + vpnTurningOn);
        boolean largeBanner = false;
        boolean changeLargeBannerValue = false;
        if (needReloadAds) {
            String showLargeBanner = prefs.getString("config_show_large_adaptive_banner");
            largeBanner = (!TextUtils.isEmpty(showLargeBanner)
                    && (Boolean.parseBoolean(showLargeBanner)));
            // The XOR is true only when the remote large-banner flag differs from the current
            // setting; the banner is then set up from scratch below instead of just being resumed.
            changeLargeBannerValue = (bannerAds.largeBanner ^ largeBanner);
            if (changeLargeBannerValue) {
                bannerAds.largeBanner = largeBanner;
                AppLog.i("MainActivity: onResume: banner large changed by remote: large=" + largeBanner);
            }

            // Collapsible precedence: the remote hide flag first, then the remote always-show
            // flag, then the application's own rule.
            String hideCollapsibleRemote = prefs.getString("config_delay_hide_ad_banner_collapsible");
            if (!TextUtils.isEmpty(hideCollapsibleRemote)
                    && (Boolean.parseBoolean(hideCollapsibleRemote))) {
                bannerAds.collapsible = false;
                AppLog.i("MainActivity: onResume: banner collapsible hidden by remote");
            }
            else {
                String alwaysCollapsible = prefs.getString("config_always_show_ad_banner_collapsible");
                final boolean showAlwaysCollapsible = !TextUtils.isEmpty(alwaysCollapsible) && Boolean.parseBoolean(alwaysCollapsible);
                if (showAlwaysCollapsible) {
                    bannerAds.collapsible = true;
                    AppLog.i("MainActivity: onResume: banner collapsible always show by remote");
                }
                else {
                    boolean collapsible = !BaseApplication.disallowsCollapsibleBanner(this);
                    bannerAds.collapsible = collapsible;
                    AppLog.i("MainActivity: onResume: banner collapsible=" + collapsible);
                }
            }
            // First resume after the ads guide: the flag is cleared and ads are shown or hidden
            // from the current preference; when shown, the consent flow runs and needReloadAds is
            // dropped because showAds has already reloaded them.
            if (adsGuideEnabled) {
                AppLog.i("MainActivity: onResume: show ads");
                adsGuideEnabled = false;
                final boolean showAds = prefs.isAdsShown();
                showAds(showAds);
                if (showAds) {
                    gatherAdsConsent();
                    needReloadAds = false;
                }
            }
            else {
                gatherAdsConsent();
            }
        }
        if (bannerAds.enabled) {
            if (changeLargeBannerValue) {
                bannerAds.setup(this, prefs.isAdsShown(), adsGuideEnabled);
            }
            else {
                // A plain resume passes needReloadAds so the banner can decide on its own whether
                // it needs a fresh request.
                bannerAds.resume(needReloadAds);
            }
        }
        if (listBannerAds.loaded) {
            listBannerAds.resume(needReloadAds);
        }
        // The background worker either reloads the native ad or, if onPause left work queued,
        // clears the flag and sends message 1 again; removing pending copies first keeps at most
        // one of them in the queue.
        if (backgroundAdWorker.active) {
            if (needReloadAds) {
                appListAdapter.reloadNativeAd(true);
            }
            else {
                // resume queued background ad work
                Handler workerHandler = backgroundAdWorker.workerHandler;
                final AtomicBoolean requestQueued = backgroundAdWorker.paused;
                if (requestQueued.get()) {
                    requestQueued.set(false);
                    workerHandler.removeMessages(1);
                    workerHandler.sendEmptyMessage(1);
                }
            }
        }

        int currentVpnState = prefs.getVpnState(PreferenceStore.VPN_OFF);
        // While a start is in flight the stored state still reads OFF, so refreshing the switch
        // here would undo the optimistic toggle.
        if (!vpnTurningOn) {
            updateVpnSwitch(currentVpnState);
        }

        // May show the battery-optimization dialog or card when the VPN is on and the app is still
        // battery-restricted.
        showBatteryOptimizationTip(currentVpnState);

        if (batteryTipCard.getVisibility() != View.GONE) {
            // user may come back from the battery optimization settings
            if (AppUtils.isBatteryUnrestricted(activity)) {
                batteryTipCard.setVisibility(View.GONE);
                prefs.putString("show_ignore_battery_optimization_tip", "false");
            }
        }
        // The app locker dialog is offered again only when ads are reloaded, which means after
        // coming back from the background.
        if (needReloadAds) {
            showAppLockerDialog();
        }

        // With the VPN off, lost usage access triggers a change notification on the packages URI
        // so the registered usage observer can react to it.
        if (currentVpnState == PreferenceStore.VPN_OFF) {
            if (!UsageUtils.hasUsageAccess(activity)) {
                if (appDataHelper.requiresUsageAccess()) {
                    AppLog.e("MainActivity: onResume: usage data access is disallowed");
                    activity.getContentResolver().notifyChange(NetworkUsageProvider.PACKAGES_URI, null);
                }
            }
        }

        if (getIntent() != null) {
            final String intentExtra = getIntent().getAction();
            // The intent is cleared right after its action is read, so a later resume does not
            // start or stop the VPN a second time.
            setIntent(null);
            AppLog.d("MainActivity: handleNewIntent: action=" + intentExtra);
            // Each action toggles only when the VPN is not already in the requested state: start
            // skips when ON and stop skips when OFF.
            if ("action_start_vpn".equals(intentExtra)) {
                if (prefs.getVpnState(PreferenceStore.VPN_OFF) != PreferenceStore.VPN_ON) {
                    AppLog.d("MainActivity: handleNewIntent: starting service");
                    toggleVpn();
                }
            }
            else if ("action_stop_vpn".equals(intentExtra)) {
                if (prefs.getVpnState(PreferenceStore.VPN_OFF) != PreferenceStore.VPN_OFF) {
                    AppLog.d("MainActivity: handleNewIntent: stopping service");
                    toggleVpn();
                }
            }
        }
        // The previous billing helper is stopped first so that only one instance is connected;
        // start and construction failures are logged and the rest of onResume still runs.
        stopBillingHelper();
        try {
            billingHelper = new FeatureCatalog(activity, "MainActivity: ", new AppEventHandler(this, (byte) 7));
            billingHelper.start(null, null, true,
                    new BillingCallback(this, (byte) 7),
                    new DefaultCallback((byte) 12));
        }
        catch (Exception e) {
            LogUtil.logError("MainActivity: initBillingHelper: ", e);
        }

        // When a paid feature turns out to be unavailable and the helper reports that the VPN
        // rules changed, a running VPN is reconnected so it picks up the new rules.
        final boolean needReconnect = AppUtils.handleIfPaidFeatureDisabled(activity, prefs, profileManager, groupManager);
        if (needReconnect) {
            AppLog.e("MainActivity: onResume: reconnect vpn because feature disabled");
            reconnectVpnOnPurchase(currentVpnState);
        }

        // The loader registry is inspected directly: a binary search for key 1 finds the app-list
        // loader entry, and a DELETED slot counts as no loader.
        final LoaderState loaderState = (LoaderState) appLoader.state;
        if (!loaderState.creatingLoader) {
            final IndexedArray loaders = loaderState.loaders;
            final int[] keys = loaders.keys;
            final int index = IconUtils.binarySearch(loaders.size, 1, keys);
            Object value;
            if (index < 0 || (value = loaders.values[index]) == EmptyMarker.DELETED) {
                value = null;
            }
            final LoaderEntry entry = (LoaderEntry) value;
            LoaderTask task = null;
            if (entry != null) {
                task = entry.loader;
            }
            // A load already in progress is left alone; otherwise a silent refresh runs so
            // returning to the screen does not flash the spinner.
            if (task != null && task.running) {
                AppLog.i("MainActivity: onResume: already updating app list");
            }
            else {
                refreshAppList(false, true);
            }
            profileManager.refresh();
            return;
        }
        // Reached only when the loader state is in the middle of creating a loader, and it raises
        // an illegal state error.
        Checks.illegalState("Called while creating a loader");
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        AppLog.d("MainActivity: onPause");
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Mirrors the registration made in onResume; errors such as a callback that was
                // never registered are logged.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
        catch (Exception e) {
            LogUtil.logError("MainActivity: unregisterDefaultNetworkCallback failed: ", e);
        }
        if (bannerAds.enabled && (bannerAds.adContainer != null)) {
            bannerAds.adContainer.pause();
        }
        if (listBannerAds.loaded && (listBannerAds.adView != null)) {
            listBannerAds.adView.pause();
        }
        if (backgroundAdWorker.active) {
            // Setting paused and removing message 1 stops background ad work; onResume later sees
            // paused and sends the message again.
            backgroundAdWorker.paused.set(true);
            backgroundAdWorker.workerHandler.removeMessages(1);
        }
        stopBillingHelper();
        // The widget is asked to refresh whenever the screen leaves the foreground, so it reflects
        // changes made here.
        XWidgetProvider.requestUpdate(activity);
    }

    /**
     * Stops the helper and sets the field to null so repeated calls from onResume and onPause do
     * nothing; stop failures are only logged.
     */
    public final void stopBillingHelper()
    {
        try {
            if (billingHelper != null) {
                billingHelper.stop();
                billingHelper = null;
            }
        }
        catch (Exception e) {
            LogUtil.logError("MainActivity: stopBillingHelper: ", e);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        AppLog.d("MainActivity: onDestroy");
        // Both loader ids are destroyed so no results reach handleMessage after teardown.
        appLoader.destroyLoader(1);
        appLoader.destroyLoader(2);
        if (handler != null) {
            try {
                handler.removeMessages(1);
            }
            catch (Exception e) {
                // ignore
            }
        }
        // Each observer and the receiver is unregistered once and then set to null, so a second
        // teardown pass skips them.
        if (appsObserver != null) {
            getContentResolver().unregisterContentObserver(appsObserver);
            appsObserver = null;
        }

        if (usageObserver != null) {
            activity.getContentResolver().unregisterContentObserver(usageObserver);
            usageObserver = null;
        }

        if (vpnObserver != null) {
            activity.getContentResolver().unregisterContentObserver(vpnObserver);
            vpnObserver = null;
        }
        if (packageReceiver != null) {
            activity.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }

        // Every dialog this screen may own is dismissed here so none outlives the window it
        // belongs to.
        if (progressHelper != null) {
            progressHelper.dismiss();
        }
        if ((vpnPermissionDialog != null) && vpnPermissionDialog.isShowing()) {
            vpnPermissionDialog.dismiss();
        }
        if ((batteryOptimizationDialog != null) && batteryOptimizationDialog.isShowing()) {
            batteryOptimizationDialog.dismiss();
        }
        if ((settingsGuideDialog != null) && settingsGuideDialog.isShowing()) {
            settingsGuideDialog.dismiss();
        }
        if ((extraDialog != null) && extraDialog.isShowing()) {
            extraDialog.dismiss();
        }
        if ((appLockerDialog != null) && appLockerDialog.isShowing()) {
            appLockerDialog.dismiss();
        }
        if (profileManager != null) {
            final Dialog profileDialog = profileManager.dialog;
            if (profileDialog != null && profileDialog.isShowing()) {
                profileManager.dialog.dismiss();
            }
            final ArrayAdapter profileAdapter = profileManager.adapter;
            if (profileAdapter != null) {
                profileAdapter.clear();
                profileManager.adapter = null;
            }
        }
        if (groupManager != null) {
            groupManager.release();
        }
        if (supportHelper != null) {
            final Dialog supportDialog = supportHelper.dialog;
            if (supportDialog != null && supportDialog.isShowing()) {
                supportHelper.dialog.dismiss();
            }
        }
        if (purchaseDialogHelper != null) {
            final Dialog purchaseDialog = (AlertDialog) purchaseDialogHelper.dialog;
            if (purchaseDialog != null && purchaseDialog.isShowing()) {
                ((AlertDialog) purchaseDialogHelper.dialog).dismiss();
            }
        }

        if (appListAdapter != null) {
            // The adapter is marked cleared and its lists emptied under its own lock; exceptions
            // from clearing are swallowed so teardown goes on.
            synchronized (appListAdapter.lock) {
                appListAdapter.cleared = true;
                try {
                    final ArrayList items = appListAdapter.items;
                    if (items != null) {
                        items.clear();
                    }
                }
                catch (Exception e) {
                    // ignore
                }
                try {
                    final ArrayAdapter groupAdapter = appListAdapter.menuAdapter;
                    if (groupAdapter != null) {
                        groupAdapter.clear();
                        appListAdapter.menuAdapter = null;
                    }
                }
                catch (Exception e) {
                    // ignore
                }
            }
            appListAdapter = null;
        }
        if (bannerAds != null) {
            bannerAds.destroy();
        }
        if (listBannerAds != null) {
            listBannerAds.destroy();
        }
        // The worker is flagged destroyed, its task cancelled, its message queue drained and its
        // thread asked to quit once pending messages are handled.
        if (backgroundAdWorker != null) {
            backgroundAdWorker.destroyed = true;
            final BackgroundTask task = backgroundAdWorker.task;
            if (task != null) {
                task.cancel();
            }
            backgroundAdWorker.paused.set(true);
            backgroundAdWorker.workerHandler.removeMessages(1);
            backgroundAdWorker.workerThread.quitSafely();
        }
        if (nativeAdLoader != null) {
            nativeAdLoader.destroyed = true;
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only logs the bundle; no super call is made, so the framework's saved view state is not
        // pushed back into the views here.
        AppLog.d("MainActivity: onRestoreInstanceState: " + savedInstanceState);
    }

    public final void setupAppList()
    {
        appLayoutManager = new AppLayoutManager();
        appListView.setLayoutManager(appLayoutManager);
        // With no item animator and a view cache size of 0, rows are rebound directly whenever the
        // adapter data changes.
        appListView.setItemAnimator(null);
        appListAdapter = new AppListAdapter(this);
        appListView.setAdapter(appListAdapter);
        appListView.setItemViewCacheSize(0);
    }

    /**
     * Builds the grouped list rows: with sortByGroup off, every group header comes first with its
     * expanded flag; with it on, a header is created when its group's first app appears. Only apps
     * whose groupId matches a group reach the output, and an empty result list gives an empty
     * output even if groups exist.
     */
    public static ArrayList<ListRow> mergeGroupedApps(final ArrayList<ListRow> results, final ArrayList<AppGroup> groups, boolean sortByGroup)
    {
        final ArrayList<ListRow> mergedResults = new ArrayList<>();
        if (results.isEmpty()) {
            return mergedResults;
        }

        boolean foundGroup = false;
        if (!sortByGroup) {
            for (AppGroup group : groups) {
                mergedResults.add(new ListRow(group, group.expanded));
            }
        }

        // Each app is first matched against headers already in the output; foundGroup is reset for
        // every app.
        for (int i = 0; i < results.size(); i++) {
            final ListRow item = results.get(i);
            final AppEntry app = item.app;
            foundGroup = false;
            for (int groupIndex = 0; groupIndex < mergedResults.size(); groupIndex++) {
                final ListRow groupItem = mergedResults.get(groupIndex);
                if (!groupItem.isGroup()) {
                    continue;
                }
                final AppGroup group = groupItem.group;
                // Every matching app is added to its group's app list; on an expanded header it is
                // also inserted as a row at header index plus app count, so a header at 0 puts its
                // first app at 1 and its second at 2.
                if (group.id == app.groupId) {
                    foundGroup = true;
                    group.getApps().add(app);
                    if (groupItem.expanded) {
                        // insert the app row right after the rows already shown for its group
                        final ListRow groupItem2 = new ListRow(app, group);
                        mergedResults.add(group.getApps().size() + groupIndex, groupItem2);
                    }
                    break;
                }
            }
            // Without sortByGroup all headers already exist, so an app with no matching header is
            // dropped here.
            if (!sortByGroup || foundGroup) {
                continue;
            }
            for (AppGroup group : groups) {
                if (group.id != app.groupId) {
                    continue;
                }

                // In sortByGroup mode the first app of a group gets a fresh app list, an expanded
                // header at the end of the output and its own row right after it; later apps of
                // that group take the insertion path above.
                final AppGroupList groupApps = new AppGroupList();
                groupApps.add(app);
                group.apps = groupApps;
                mergedResults.add(new ListRow(group, true));

                final ListRow groupItem2 = new ListRow(app, group);
                mergedResults.add(groupItem2);
                break;
            }
        }

        return mergedResults;
    }

    public final void showSettingsGuideDialog(int currentVpnState)
    {
        // The guide shows only while the VPN is on, when no battery dialog is open, when its pref
        // is exactly true and while app monitoring is not yet configured.
        if (currentVpnState != PreferenceStore.VPN_ON) {
            return;
        }
        if (batteryOptimizationDialog != null && batteryOptimizationDialog.isShowing()) {
            return;
        }
        String showDialog = prefs.getString("app_monitor_show_settings_guide_dialog");
        if (TextUtils.isEmpty(showDialog) || !(Boolean.parseBoolean(showDialog))) {
            return;
        }

        if (!prefs.isAppMonitorConfigured()) {
            // An already visible guide dialog is not shown a second time.
            if (settingsGuideDialog == null || !settingsGuideDialog.isShowing()) {
                final DialogClickListener listener = new DialogClickListener(this, (byte) 0);
                AlertDialog dialog;
                try {
                    dialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.app_monitor)
                            .setMessage(R.string.app_monitor_setting_guide_dialog_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new SettingsDialogListener(listener, (byte) 1))
                            .setNegativeButton(R.string.no, new SettingsDialogListener(listener, (byte) 0))
                            .setNeutralButton(R.string.not_now, new NoOpListener((byte) 11))
                            .show();
                    // A RuntimeException from building or showing the dialog leaves the field
                    // null, so a later call can try again.
                    Notifications.setupDialog(dialog, false);
                }
                catch (RuntimeException e) {
                    dialog = null;
                }
                settingsGuideDialog = dialog;
            }
        }
    }

    public final void showAppLockerDialog()
    {
        // Skipped when the advertised app is already installed or the battery dialog is open.
        if (AppUtils.isInstalledApp(activity, "dev.sampledev.android.applocker")) {
            return;
        }
        if (batteryOptimizationDialog != null && batteryOptimizationDialog.isShowing()) {
            return;
        }

        String showDialog = prefs.getString("show_ads_app_locker_dialog");
        // Unlike the settings guide, an empty pref here counts as show; only a non-empty value
        // other than true suppresses the dialog.
        if (!(TextUtils.isEmpty(showDialog)
                || (Boolean.parseBoolean(showDialog)))) {
            return;
        }

        // A stored VPN state of -1 means none was ever saved, and then the dialog is not offered.
        if (prefs.getVpnState(-1) != -1) {
            if (appLockerDialog == null || !appLockerDialog.isShowing()) {
                final DialogClickListener listener = new DialogClickListener(this, (byte) 1);
                AlertDialog dialog;
                try {
                    dialog = new AlertDialog.Builder(activity)
                            .setIcon(IconUtils.getDrawable(activity, R.drawable.ic_ad))
                            .setTitle(R.string.ads_dialog_app_locker_title)
                            .setMessage(R.string.ads_dialog_app_locker_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new DialogButtonListener(listener, (byte) 1))
                            .setNegativeButton(R.string.no, new DialogButtonListener(listener, (byte) 0))
                            .setNeutralButton(R.string.not_now, new NoOpListener((byte) 8))
                            .show();
                    Notifications.setupDialog(dialog, false);
                }
                catch (RuntimeException e) {
                    dialog = null;
                }
                appLockerDialog = dialog;
            }
        }
    }

    /**
     * Fills the guide card text and makes the card visible when either the guide or the trial tip
     * applies; it returns whether the guide part is shown, and false at once when the views are
     * missing or checkShowed is set and the card is not visible.
     */
    public final boolean showGuideTip(Boolean showGuideTipStr, Boolean showPurchaseTrialTipStr, boolean checkShowed)
    {
        if (guideTipDescription == null) {
            return false;
        }
        if (guideTipCard == null) {
            return false;
        }
        if (checkShowed && guideTipCard.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A null argument falls back to the pref, and an empty pref counts as true for both flags.
        if (showGuideTipStr == null) {
            String showGuideTip = prefs.getString("show_guide_tip");
            showGuideTipStr = TextUtils.isEmpty(showGuideTip) || Boolean.parseBoolean(showGuideTip);
        }
        if (showPurchaseTrialTipStr == null) {
            String showPurchaseTrialTip = prefs.getString("show_trial_tip");
            showPurchaseTrialTipStr = TextUtils.isEmpty(showPurchaseTrialTip) || Boolean.parseBoolean(showPurchaseTrialTip);
        }

        if (showGuideTipStr) {
            try {
                final StringBuilder messageBuilder = new StringBuilder();
                int useIcon = 0;
                boolean enableAlwaysOnMode = prefs.isAlwaysOnMode();
                // Outside always-on mode the how-to-use text that carries the internet icon marker
                // is used and useIcon is set; in always-on mode the other text is used without
                // that icon.
                if (!enableAlwaysOnMode) {
                    useIcon = 1;
                    messageBuilder.append(activity.getResources().getString(R.string.guide_description_how_to_use_1));
                }
                else {
                    useIcon = 0;
                    messageBuilder.append(activity.getResources().getString(R.string.guide_description_how_to_use_2));
                }

                int usePaidFeature = 0;
                final StringBuilder paidFeatures = new StringBuilder();
                // Each feature not yet owned adds its name, separated by commas, so missing
                // scheduler and profiles give the two names joined by a comma.
                if (!prefs.hasNetworkTypeFeature()) {
                    paidFeatures.append(activity.getResources().getString(R.string.block_per_network_type));
                }
                if (!prefs.hasSchedulerFeature()) {
                    if (!TextUtils.isEmpty(paidFeatures)) {
                        paidFeatures.append(", ");
                    }
                    paidFeatures.append(activity.getResources().getString(R.string.block_scheduler));
                }
                if (!prefs.hasAppGroupFeature()) {
                    if (!TextUtils.isEmpty(paidFeatures)) {
                        paidFeatures.append(", ");
                    }
                    paidFeatures.append(activity.getResources().getString(R.string.create_app_group));
                }
                if (!prefs.hasProfilesFeature()) {
                    if (!TextUtils.isEmpty(paidFeatures)) {
                        paidFeatures.append(", ");
                    }
                    paidFeatures.append(activity.getResources().getString(R.string.profiles));
                }
                if (!prefs.hasProfilesWidgetFeature()) {
                    if (!TextUtils.isEmpty(paidFeatures)) {
                        paidFeatures.append(", ");
                    }
                    paidFeatures.append(activity.getResources().getString(R.string.profiles_widget));
                }
                if (!prefs.hasQuickTileFeature()) {
                    if (!TextUtils.isEmpty(paidFeatures)) {
                        paidFeatures.append(", ");
                    }
                    paidFeatures.append(activity.getResources().getString(R.string.quick_toggle_tile));
                }
                if (!prefs.hasAutoBlockFeature()) {
                    if (!TextUtils.isEmpty(paidFeatures)) {
                        paidFeatures.append(", ");
                    }
                    paidFeatures.append(activity.getResources().getString(R.string.auto_block_new_apps));
                }
                if (!prefs.hasDataUsageFeature()) {
                    if (!TextUtils.isEmpty(paidFeatures)) {
                        paidFeatures.append(", ");
                    }
                    paidFeatures.append(activity.getResources().getString(R.string.view_blocked_data_usage));
                }
                if (!TextUtils.isEmpty(paidFeatures)) {
                    if (!TextUtils.isEmpty(messageBuilder)) {
                        messageBuilder.append("\n\n");
                    }
                    // The joined feature names fill the paid-feature template, and usePaidFeature
                    // records that this text carries an icon marker.
                    messageBuilder.append(String.format(activity.getResources().getString(R.string.guide_description_paid_feature), paidFeatures));
                    usePaidFeature = 1;
                }

                if (!TextUtils.isEmpty(messageBuilder)) {
                    messageBuilder.append("\n\n");
                }
                // The app-groups paragraph is always appended, so the message is never empty on
                // the normal path and the empty branch below is only a fallback.
                messageBuilder.append(activity.getResources().getString(R.string.guide_description_app_groups));

                if (showPurchaseTrialTipStr) {
                    if (!TextUtils.isEmpty(messageBuilder)) {
                        messageBuilder.append("\n\n");
                    }
                    messageBuilder.append(activity.getResources().getString(R.string.guide_description_free_trial));
                }

                if (!TextUtils.isEmpty(messageBuilder)) {
                    // "//" marks the places where the icons are drawn
                    String[] desc = messageBuilder.toString().split("//");
                    SpannableStringBuilder sb = new SpannableStringBuilder(messageBuilder);
                    // Markers are filled in order: the first "//" gets the internet icon when
                    // useIcon is set, and the next gets the menu icon. For example, desc[0] of 10
                    // characters and desc[1] of 20 put the spans at 10 to 12 and 32 to 34.
                    if (useIcon != 0) {
                        ImageSpan iconSpan = new ImageSpan(activity, R.drawable.ic_internet_on, ImageSpan.ALIGN_BOTTOM);
                        sb.setSpan(iconSpan, desc[0].length(), desc[0].length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (usePaidFeature != 0) {
                            int paidFeatureIcon;
                            paidFeatureIcon = R.drawable.ic_menu_mtrl;
                            ImageSpan iconSpan2 = new ImageSpan(activity, paidFeatureIcon, ImageSpan.ALIGN_BOTTOM);
                            int pos = (desc[0].length() + 2) + desc[1].length();
                            sb.setSpan(iconSpan2, pos, pos + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    else if (usePaidFeature != 0) {
                        int paidFeatureIcon;
                        paidFeatureIcon = R.drawable.ic_menu_mtrl;
                        ImageSpan iconSpan2 = new ImageSpan(activity, paidFeatureIcon, ImageSpan.ALIGN_BOTTOM);
                        sb.setSpan(iconSpan2, desc[0].length(), desc[0].length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    guideTipDescription.setText(sb);
                }
                else {
                    showGuideTipStr = false;
                }
            }
            catch (Exception e) {
                // ignore
            }
        }
        // The card is made visible here but never hidden by this method; exceptions while building
        // the text leave the card state as the flags decide.
        if (showGuideTipStr || showPurchaseTrialTipStr) {
            guideTipCard.setVisibility(View.VISIBLE);
        }
        return showGuideTipStr;
    }

    public final boolean showBatteryOptimizationTip(int currentVpnState)
    {
        // Only a running VPN on a battery-restricted device is considered; the dialog takes
        // priority over the card.
        if (currentVpnState == PreferenceStore.VPN_ON) {
            if (!AppUtils.isBatteryUnrestricted(activity)) {
                String showDialogValue = prefs.getString("show_ignore_battery_optimization_dialog");
                if (!TextUtils.isEmpty(showDialogValue) && Boolean.parseBoolean(showDialogValue)) {
                    if ((batteryOptimizationDialog == null || !batteryOptimizationDialog.isShowing())) {
                        batteryOptimizationDialog = Notifications.showBatteryOptimizationDialog(
                                MainActivity.this,
                                false,
                                false);
                    }
                    // The dialog pref is set to false right away, so the dialog is offered at most
                    // once per time the pref is set to true.
                    prefs.putString("show_ignore_battery_optimization_dialog", "false");
                    return true;
                }

                String showTipValue = prefs.getString("show_ignore_battery_optimization_tip");
                if (!TextUtils.isEmpty(showTipValue) && Boolean.parseBoolean(showTipValue)) {
                    String notShowValue = prefs.getString("not_show_ignore_battery_optimization_tip");
                    // The card appears only when the tip pref is true and the user has not asked
                    // to hide it; its checkbox is reset each time it shows.
                    if (TextUtils.isEmpty(notShowValue) || !Boolean.parseBoolean(notShowValue)) {
                        if (batteryTipCard != null) {
                            batteryNotShowCheck.setChecked(false);
                            batteryTipCard.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                }
            }
        }
        // Returns true when a dialog or card was offered, and false in every other case.
        return false;
    }

    public final void updateAppList(final boolean onCreate, final boolean silentUpdate,
            boolean showProgressDialog, final ProfileSetting needApplyProfile)
    {
        AppLog.d("MainActivity: updateAppList:" + onCreate + ", " + silentUpdate + ", false");
        Bundle args = new Bundle();
        args.putBoolean("is_on_create", onCreate);
        args.putBoolean("is_silent_update", silentUpdate);
        // The always-show-progress preference forces the progress dialog even when the caller did
        // not ask for one.
        args.putBoolean("is_show_progress_dialog", showProgressDialog || prefs.isAlwaysShowProgress());
        args.putParcelable("profile_need_apply", needApplyProfile);
        // Restarting loader 1 replaces any load still running, and the callback receives the
        // bundle keys that handleMessage and applyProgressUpdate read back.
        appLoader.restartLoader(1, args, loaderCallback);
    }

    public final void refreshAppList(final boolean onCreate, final boolean silentUpdate)
    {
        updateAppList(onCreate, silentUpdate, false, null);
    }

    public final void reconnectVpnOnPurchase(int currentVpnState) {
        try {
            // -1 means the caller did not pass a state, so the stored one is read; only VPN_ON
            // triggers a reconnect.
            if (currentVpnState == -1) {
                currentVpnState = prefs.getVpnState(PreferenceStore.VPN_OFF);
            }
            if (currentVpnState == PreferenceStore.VPN_ON) {
                AppLog.d("MainActivity: purchase updated > reconnect vpn");
                // When the service cannot start, the user sees a toast, the switch and controls
                // are reset and the status notification is rebuilt from prefs; any exception is
                // only logged.
                if (!XVpnService.startVpn(activity, false, false, true)) {
                    Context context = activity;
                    ToastCompat.fromText(0, context, context.getResources().getString(R.string.failed_to_establish_vpn)).show();
                    resetVpnState();
                    statusNotification.resetNotification();
                    statusNotification.updateNotification(getApplicationContext(), prefs, null, -1L, true);
                }
            }
        }
        catch (Exception e) {
            LogUtil.logError("MainActivity: purchase updated > reconnect vpn failed: ", e);
        }
    }

    public final void reconnectVpn(boolean delay, boolean userTriggered)
    {
        userTriggeredReconnect = userTriggered;
        // Controls stay disabled until a result path calls resetVpnState or onPostUpdate enables
        // them again.
        setControlsEnabled(false, false);
        Object result = XVpnService.prepareVpn(activity);
        // prepareVpn returns either an Integer code or a permission Intent: codes 3 and 4 roll
        // back the switch, and code 1 means permission was already granted.
        if (result instanceof Integer) {
            int res2 = (Integer) result;
            if (res2 == 3) {
                AppLog.e("MainActivity: reconnectVpn: unavailable in always-on mode");
                resetVpnState();
                return;
            }
            else if (res2 == 4) {
                AppLog.e("MainActivity: reconnectVpn: failed with exception");
                resetVpnState();
                return;
            }
            else if (res2 == 1) {
                AppLog.d("MainActivity: reconnectVpn: already got user permission");
                Intent response = new Intent();
                response.putExtra("switch_delay", delay);
                // The granted case is fed straight into onActivityResult with request 101 and
                // RESULT_OK, carrying the delay flag so both paths start the VPN the same way.
                onActivityResult(101, Activity.RESULT_OK, response);
                return;
            }
        }
        else if (result instanceof Intent) {
            AppLog.d("MainActivity: reconnectVpn: request user permission: " + result);
            final Intent request = (Intent) result;
            // While the permission dialog is visible a new request is dropped, so repeated taps
            // cannot stack dialogs.
            if ((vpnPermissionDialog != null) && (vpnPermissionDialog.isShowing())) {
                return;
            }
            try {
                vpnPermissionDialog = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.vpn_connection_request))
                        .setCancelable(false)
                        .setMessage(activity.getString(R.string.request_vpn_permission_dialog_message))
                        .setOnCancelListener(
                                new CancelListener(this, (byte) 1))
                        .setPositiveButton(
                                activity.getResources().getString(R.string.ok),
                                new ConfirmListener(this, request, (byte) 2))
                        .setNegativeButton(activity.getResources().getString(R.string.cancel),
                                new DialogClickListener(this, (byte) 2))
                        .create();
                vpnPermissionDialog.show();
                Notifications.setupDialog(vpnPermissionDialog, true);
            }
            catch (Exception e) {
                // A failure to build or show the dialog shows a retry toast instead.
                Toast.makeText(activity, R.string.there_is_an_error_please_try_again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final boolean handleMessage(final Message m)
    {
        if (m.what == 1) {
            AppLog.d("MainActivity: handleMessage: update list");
            // A list result ends loader 1; the bundle is read with the API 34 typed helper where
            // available and then cleared so the list is not kept in the message.
            appLoader.destroyLoader(1);
            ArrayList data;
            Bundle bundle = m.getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                data = BundleReader.getItemList(bundle);
            }
            else {
                data = bundle.getParcelableArrayList("item_list");
            }
            boolean isOnCreate = bundle.getBoolean("is_on_create");
            boolean silentUpdate = bundle.getBoolean("is_silent_update");
            boolean showProgressDialog = bundle.getBoolean("is_show_progress_dialog");
            ProfileSetting needApplyProfile = (ProfileSetting) BundleUtils.getParcelable(bundle, "profile_need_apply", ProfileSetting.class);
            bundle.clear();
            AppLog.d("MainActivity: onProgressUpdate: list=" + (data == null ? "null" : data.size()));

            // The adapter is rebuilt only if the list view has lost it, for example after the
            // adapter was detached.
            if (appListView.getAdapter() == null) {
                appListAdapter = new AppListAdapter(this);
                appListView.setAdapter(appListAdapter);
            }
            // In search mode the loaded list is not shown directly; the current query is run
            // again, so the result reflects the new data.
            if (searchMode) {
                searchAppList(searchEditText.getText().toString(), false);
                onPostUpdate(showProgressDialog);
            }
            else {
                // A first fill with data dismisses the progress dialog before posting; both
                // variants are delayed 150 ms to let the refresh spinner settle.
                if (isOnCreate && (data != null) && !data.isEmpty()) {
                    AppLog.d("MainActivity: onProgressUpdate: update using recursion");
                    progressHelper.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    final long delay = 150;
                    swipeRefreshLayout.postDelayed(new ProgressRunnable(this, data, silentUpdate, showProgressDialog, (byte) 0), delay);
                }
                else {
                    swipeRefreshLayout.setRefreshing(false);
                    final long delay = 150;
                    swipeRefreshLayout.postDelayed(new ProgressRunnable(this, data, silentUpdate, showProgressDialog, (byte) 1), delay);
                }
            }

            // A profile applied by this load makes a running or connecting VPN reconnect now;
            // otherwise a reconnect is scheduled 300 ms later and still depends on the conditions
            // in scheduleReconnect.
            if (needApplyProfile != null) {
                final int currentVpnState = prefs.getVpnState(PreferenceStore.VPN_OFF);
                if (currentVpnState == PreferenceStore.VPN_ON || currentVpnState == PreferenceStore.VPN_CONNECTING) {
                    AppLog.d("MainActivity: onProgressUpdate: reconnecting vpn");
                    reconnectVpn(false, true);
                }
                else {
                    scheduleReconnect(300);
                }
            }
        }
        else if (m.what == 2) {
            // An icon result ends loader 1 as well; anything that is not a HashMap becomes null,
            // and the map is swapped into the adapter under its icon lock.
            appLoader.destroyLoader(1);
            Bundle bundle = m.getData();
            Serializable extra;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                extra = BundleReader.getIconMap(bundle);
            }
            else {
                extra = bundle.getSerializable("app_icon_map");
                if (!(extra instanceof HashMap<?, ?>)) {
                    extra = null;
                }
            }
            HashMap appIcons = (HashMap) extra;
            if (appListAdapter != null) {
                synchronized (appListAdapter.iconLock) {
                    appListAdapter.iconCache = appIcons;
                }
            }
        }
        // Returning false lets the handler go on to its own message handling as the
        // Handler.Callback contract allows.
        return false;
    }

    public final void scheduleReconnect(long delay) {
        // A delayed reconnect is posted only when a VPN state has been stored and ads are allowed;
        // otherwise nothing is scheduled.
        if ((prefs.getVpnState(-1) != -1)
                && PermissionUtils.isAdsAllowed(activity, prefs)) {
            handler.postDelayed(new DelayedRunnable(this, (byte) 0), delay);
        }
    }

    public final void onPostUpdate(boolean showProgressDialog)
    {
        // Also a load that replaced one with the progress dialog (restartLoader dropped it) ends
        // that dialog.
        progressHelper.dismiss();
        // Controls are enabled again and a main-thread runnable is posted to finish updating the
        // list views.
        setControlsEnabled(true, false);
        swipeRefreshLayout.post(new MainRunnable(this, (byte) 2));
        AppLog.d("MainActivity: onPostUpdate: " + showProgressDialog);
    }

    public final void applyProgressUpdate(final int type, final Bundle data)
    {
        // Type 1 is the start of a list load: onCreate hides the list until data arrives, controls
        // are disabled, and either the progress dialog or the refresh spinner shows unless the
        // update is silent.
        if (type == 1) {
            final boolean onCreate = data.getBoolean("is_on_create");
            final boolean silentUpdate = data.getBoolean("is_silent_update");
            final boolean showProgressDialog = data.getBoolean("is_show_progress_dialog");
            if (onCreate) {
                appListView.setVisibility(View.INVISIBLE);
            }
            setControlsEnabled(false, false);
            if (showProgressDialog) {
                swipeRefreshLayout.setRefreshing(false);
                progressHelper.show(((BaseActivity) progressHelper.owner).getString(R.string.loading_apps), false, null);
            }
            else if (!silentUpdate) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
        else if (type == 2) {
            final String searchQuery = data.getString("search_query");
            boolean invisible = data.getBoolean("invisible");
            noSearchResultView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(searchQuery)) {
                if (invisible) {
                    if (appDataHelper.getRecentAppCount() > 5) {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
                if (appLayoutManager != null) {
                    appLayoutManager.setStackFromEnd(false);
                }
                recentAppsLayout.setVisibility(View.VISIBLE);
            }
            else {
                if (appLayoutManager != null) {
                    appLayoutManager.setStackFromEnd(true);
                }
                recentAppsLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void handleBackPressed()
    {
        AppLog.d("MainActivity: handleBackPressed");
        // Back first clears a selected group, then closes search and reloads the full list, and
        // otherwise sends the task to the background instead of finishing.
        if (tryDismissAd()) {
            return;
        }
        if (searchMode) {
            AppLog.d("MainActivity: closeSearchView");
            setSearchMode(null, false);
            if (appLayoutManager != null) {
                appLayoutManager.setStackFromEnd(false);
            }
            // The search loader is dropped before the full list is requested again, so its results
            // cannot replace the new list.
            appLoader.destroyLoader(2);
            refreshAppList(true, false);
        }
        else {
            moveTaskToBack(true);
        }
    }

    public final void updateVpnSwitch(int currentState)
    {
        if (masterSwitch != null) {
            // A negative state means the stored one is used; ON, INTERFACE_DOWN and CONNECTING all
            // show as checked.
            if (currentState < 0) {
                currentState = prefs.getVpnState(PreferenceStore.VPN_OFF);
            }
            if (currentState == PreferenceStore.VPN_ON || currentState == PreferenceStore.VPN_INTERFACE_DOWN
                    || currentState == PreferenceStore.VPN_CONNECTING) {
                masterSwitch.setChecked(true);
            }
            else {
                masterSwitch.setChecked(false);
            }
        }
        // The blocked count is refreshed even when the switch view is missing.
        updateBlockedCount(currentState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.d("MainActivity: onActivityResult:" + requestCode + ", " + resultCode);
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                boolean delay = false;
                if (data != null) {
                    delay = data.getBooleanExtra("switch_delay", false);
                }
                AppLog.d("MainActivity: onActivityResult: sendStartVpn: delay=" + delay);
                // The start runnable waits 250 ms when the call came with switch_delay, and runs
                // at once otherwise.
                handler.postDelayed(new MainRunnable(this, (byte) 0), delay ? 250 : 0);
                return;
            }
            // A cancel outside pre-12 devices gets the longer hint about always-on VPN; every
            // other failure gets the generic message, and both roll back the switch.
            if (resultCode == Activity.RESULT_CANCELED && !AppUtils.isPreAndroid12()) {
                ToastCompat.fromResource(activity, R.string.can_not_prepare_vpn_ask_to_check_always_on, Toast.LENGTH_LONG).show();
            }
            else {
                ToastCompat.fromResource(activity, R.string.can_not_prepare_vpn, Toast.LENGTH_SHORT).show();
            }
            resetVpnState();
            return;
        }
        // Request 102 is the settings screen: a returned profile reloads with the progress dialog,
        // while a returned group does a plain refresh.
        if (requestCode == 102 && data != null) {
            final boolean hasSettingsChanged = data.getBooleanExtra("data_changed", false);
            AppLog.d("MainActivity: onActivityResult: settings changed=" + hasSettingsChanged);

            try {
                Object resultDataObj;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    resultDataObj = BundleReader.getResultData(data);
                }
                else {
                    resultDataObj = data.getParcelableExtra("result_data");
                    if (!(resultDataObj instanceof Parcelable)) {
                        resultDataObj = null;
                    }
                }
                if (resultDataObj instanceof ProfileSetting) {
                    updateAppList(false, false, true, null);
                }
                else if (resultDataObj instanceof AppGroup) {
                    refreshAppList(false, false);
                }
            }
            catch (BadParcelableException e) {
                AppLog.e("MainActivity: onActivityResult: failed to get result data: " + e);
                if (hasSettingsChanged) {
                    updateAppList(false, false, true, null);
                }
            }
        }
    }

    public final void openSettings(int callerId, String featureProductId, String featureName) {
        Intent startIntent = new Intent(Intent.ACTION_VIEW);
        startIntent.setClass(activity, SettingsActivity.class);
        // Single-top with reorder-to-front reuses a running settings screen; its result comes back
        // as request 102.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startIntent.putExtra("caller_id", callerId);
        startIntent.putExtra("feature_product_id", featureProductId);
        startIntent.putExtra("feature_name", featureName);
        startActivityForResult(startIntent, 102);
    }

    public final void searchAppList(String searchQuery, boolean invisible) {
        AppLog.d("MainActivity: searchAppList:" + searchQuery + ",invisible=" + invisible);
        // Whether the spinner was running is captured before it is stopped, because it sets the
        // 150 ms delay for the posted search.
        final boolean isRefreshing = swipeRefreshLayout.isRefreshing();
        appLoader.destroyLoader(2);
        swipeRefreshLayout.setRefreshing(false);
        if (invisible) {
            appListView.setVisibility(View.INVISIBLE);
        }

        // An empty query with no recent apps shows an empty screen at once: list hidden, labels
        // hidden and any selected group cleared.
        if (TextUtils.isEmpty(searchQuery) && (appDataHelper.getRecentAppCount() < 1)) {
            AppLog.d("MainActivity: searchAppList:no recent apps");
            swipeRefreshLayout.setRefreshing(false);
            recentAppsLayout.setVisibility(View.GONE);
            appListView.setVisibility(View.INVISIBLE);
            noSearchResultView.setVisibility(View.GONE);
            tryDismissAd();
            return;
        }

        swipeRefreshLayout.postDelayed(new SearchRunnable(this, searchQuery, invisible, (byte) 0),
                isRefreshing ? 150 : 0);
    }

    public final boolean tryDismissAd()
    {
        // Clears the adapter's selected group when one is set and reports true; back handling and
        // the empty-search path rely on that return value.
        if (appListAdapter != null && appListAdapter.selectedGroup != null) {
            appListAdapter.setSelectedGroup(null);
            return true;
        }
        return false;
    }

    public final boolean isFiltering()
    {
        // Stack-from-end is switched on only for non-empty search results in applyProgressUpdate,
        // so this reads as whether filtered results are shown.
        LinearLayoutManager layoutManager = appLayoutManager;
        if (layoutManager != null) {
            return layoutManager.getStackFromEnd();
        }
        return false;
    }

    public final void setSearchMode(final String query, final boolean searchMode)
    {
        // Entering search swaps the app bar for the search bar, puts the cursor after any preset
        // query and opens the keyboard.
        if (searchMode) {
            this.searchMode = true;
            appBarLayout.setVisibility(View.INVISIBLE);
            searchViewLayout.setVisibility(View.VISIBLE);

            searchEditText.setText(query);
            if (!TextUtils.isEmpty(query)) {
                searchEditText.setSelection(query.length());
            }
            searchEditText.requestFocus();
            Notifications.showKeyboard(this, searchEditText);
        }
        else {
            // Leaving search hides both search labels, empties the field and closes the keyboard;
            // reloading the list is left to the caller.
            this.searchMode = false;
            appBarLayout.setVisibility(View.VISIBLE);
            searchViewLayout.setVisibility(View.INVISIBLE);

            recentAppsLayout.setVisibility(View.GONE);
            noSearchResultView.setVisibility(View.GONE);
            searchEditText.setText("");
            Notifications.hideKeyboard(this, searchEditText);
        }
    }

    /**
     * An unset sort column counts as "name". Only the item for the other column is left enabled;
     * an unknown column leaves both disabled.
     */
    public final void updateSortMenu() {
        String sortByColumn = prefs.getString("sort_by_column");
        if (TextUtils.isEmpty(sortByColumn)) {
            sortByColumn = "name";
        }
        if (sortByNameItem != null) sortByNameItem.setEnabled(false);
        if (sortByUidItem != null) sortByUidItem.setEnabled(false);

        if ("uid".equals(sortByColumn)) {
            if (sortByNameItem != null) sortByNameItem.setEnabled(true);
        }
        else if ("name".equals(sortByColumn)) {
            if (sortByUidItem != null) sortByUidItem.setEnabled(true);
        }
        // The blocked-on-top and non-launchable titles name the opposite of the current setting,
        // since selecting them toggles it.
        final boolean showBlockedAppsOnTop = prefs.isBlockedAppsOnTop();
        if (showBlockedAppsOnTop) {
            if (blockedOnTopItem != null) blockedOnTopItem.setTitle(R.string.show_unblocked_apps_on_top);
        }
        else {
            if (blockedOnTopItem != null) blockedOnTopItem.setTitle(R.string.show_blocked_apps_on_top);
        }
        final boolean showNonLaunchableApps = prefs.isShowNonLaunchableApps();
        if (showNonLaunchableApps) {
            if (nonLaunchableItem != null) nonLaunchableItem.setTitle(R.string.hide_non_launchable_apps);
        }
        else {
            if (nonLaunchableItem != null) nonLaunchableItem.setTitle(R.string.show_non_launchable_apps);
        }

        // The app-groups title and the visibility of the group menu item both follow the
        // show-app-groups preference.
        if (appGroupsItem != null) {
            boolean showAppGroups = prefs.isShowAppGroups();
            if (showAppGroups) {
                appGroupsItem.setTitle(R.string.hide_app_groups);
                groupMenuItem.setVisible(true);
            } else {
                appGroupsItem.setTitle(R.string.show_app_groups);
                groupMenuItem.setVisible(false);
            }
        }
    }

    public final void toggleVpn()
    {
        // Native ads are synced first; the switch is flipped before the work starts so the user
        // sees the change at once.
        syncVpnState(false, null);
        int currentState = prefs.getVpnState(PreferenceStore.VPN_OFF);
        if (currentState == PreferenceStore.VPN_OFF) {
            masterSwitch.toggle();
            // Starting marks the switch as turning on and calls reconnectVpn with delay, which
            // sends the start 250 ms after permission is granted.
            vpnTurningOn = true;
            reconnectVpn(true, true);
        }
        else {
            masterSwitch.toggle();
            setControlsEnabled(false, false);
            // Stopping disables the controls and posts the stop runnable 250 ms later.
            handler.postDelayed(new MainRunnable(this, (byte) 1), 250);
        }
    }

    public final void syncVpnState(boolean startVPN, Boolean allowAds)
    {
        // A start request with no stored VPN state leaves ads untouched; otherwise a null allowAds
        // is worked out from the current prefs.
        boolean force = (startVPN && prefs.getVpnState(-1) == -1);
        if (force) {
            return;
        }
        nativeAdLoader.update(allowAds != null ? allowAds : PermissionUtils.isAdsAllowed(activity, prefs), false);
    }

    public final void setControlsEnabled(boolean enabled, boolean animate)
    {
        Notifications.setViewEnabled(appBarLayout, enabled);
        Notifications.setViewEnabled(vpnSwitchLayout, enabled);
        Notifications.setViewEnabled(menuDonateLayout, enabled);
        Notifications.setViewEnabled(menuSearchLayout, enabled);
        Notifications.setViewEnabled(menuOptionLayout, enabled);
        Notifications.setViewEnabled(menuAppsLayout, enabled);
        Notifications.setViewEnabled(menuShareLayout, enabled);
        Notifications.setViewEnabled(groupMenuMoreLayout, enabled);
        groupMenuCloseButton.setEnabled(enabled);
        // The overlay is shown exactly while controls are disabled; the dimmed alpha of 0.80 is
        // applied only when animate is set.
        appListOverlay.setVisibility(enabled ? View.GONE : View.VISIBLE);
        appListView.setEnabled(enabled);
        if (animate) {
            appListView.setAlpha(enabled ? 1F : 0.80F);
        }
        else {
            appListView.setAlpha(1F);
        }
    }

    public final void resetVpnState()
    {
        setControlsEnabled(true, false);
        vpnTurningOn = false;
        final int vpnState = prefs.getVpnState(PreferenceStore.VPN_OFF);
        // If the stored state is already OFF the switch is refreshed here; otherwise only the
        // stored state is set to OFF and the switch is not touched in this branch.
        if (vpnState == PreferenceStore.VPN_OFF) {
            updateVpnSwitch(vpnState);
        }
        else {
            prefs.setVpnState(PreferenceStore.VPN_OFF);
        }
    }

    /**
     * Counts the blocked apps and shows the count on the UI thread.
     */
    public final void updateBlockedCount(int currentVpnState)
    {
        if (appListHeader != null) {
            if (currentVpnState < 0) {
                currentVpnState = prefs.getVpnState(PreferenceStore.VPN_OFF);
            }
            // While connecting, the previous count stays on screen.
            if (currentVpnState == PreferenceStore.VPN_CONNECTING) {
                return;
            }
            boolean whitelist = (currentVpnState == PreferenceStore.VPN_ON);
            int appCount = 0;
            // With the VPN on the stored count is used and -1 reads as 0; otherwise the provider
            // is asked for rows with use_vpn=1 for user 0, and a failed query leaves the count at
            // 0.
            if (whitelist) {
                final int appCountTemp = prefs.getInt("num_of_blocked_apps");
                if (appCountTemp != -1) {
                    appCount = appCountTemp;
                }
            }
            else {
                final DataLimitStore repository = appDataHelper;
                try (Cursor cursor = repository.context.getContentResolver()
                        .query(NetworkUsageProvider.PACKAGES_URI, null, "use_vpn=1 and user_id=?", new String[]{String.valueOf(0)}, null)) {
                    if (cursor != null) {
                        appCount = cursor.getCount();
                    }
                }
                catch (Exception e) {
                    LogUtil.log(new StringBuilder(), DataLimitStore.TAG, "countPackagesUseVpn: ", e);
                }
            }
            final int finalAppCount = appCount;
            final boolean finalWhitelist = whitelist;
            // The header text is posted to the UI thread, so this method may be called from a
            // worker thread.
            this.runOnUiThread(new UpdateCountRunnable(this, finalWhitelist, finalAppCount));
        }
    }

    public final void showAds(final boolean allowAds) {
        final boolean showAdsGuide = prefs.isShowAdsGuide();
        AppLog.i("MainActivity: showAds=" + allowAds + ", showAdsGuide=" + showAdsGuide);
        if (bannerAds != null) {
            // The banner is set up again when ads are allowed and hidden otherwise.
            if (allowAds) {
                bannerAds.setup(this, true, showAdsGuide);
            }
            else {
                bannerAds.hide();
            }
        }

        if (listBannerAds != null && (appListAdapter != null)) {
            // An expanded position of 0 or more means an ad row is in the list; when disallowed,
            // the list banner is hidden and the position reset.
            final boolean showedAds = (appListAdapter.expandedPosition >= 0);
            if (!allowAds) {
                final AppListAdapter adapter = appListAdapter;
                adapter.mainActivity.listBannerAds.hide();
                adapter.expandedPosition = -1;
            }
            // A mismatch between the wanted and shown ad row reloads the whole list; otherwise a
            // loaded banner is reloaded only when it is not already loading.
            if (allowAds != showedAds) {
                refreshAppList(false, false);
            }
            else if (listBannerAds.loaded) {
                final AdContainerView adContainer = listBannerAds.adView;
                if (adContainer != null) {
                    final RemoteAdApi adRemote = adContainer.delegate;
                    boolean isLoading;
                    try {
                        // keeps the RemoteException handler valid when the call declares no checked exceptions
                        if (false) {
                            throw (RemoteException) null;
                        }
                        final RemoteAdManager remote = adRemote.remote;
                        if (remote != null) {
                            isLoading = remote.isLoading();
                        }
                        else {
                            isLoading = false;
                        }
                    }
                    catch (RemoteException e) {
                        // A remote failure is logged and counted as not loading, so the reload
                        // still goes ahead.
                        AdLog.warn("#007 Could not call remote method.", e);
                        isLoading = false;
                    }
                    if (!isLoading) {
                        AppLog.i(AdManager.TAG + "reload: reloading");
                        listBannerAds.reload(false);
                    }
                }
            }
        }

        if (nativeAdLoader != null) {
            // Native ads get the current guide flag and are synced with the new decision.
            nativeAdLoader.showAdsGuide = showAdsGuide;
            syncVpnState(true, allowAds);
        }

        if (backgroundAdWorker != null) {
            backgroundAdWorker.showAdsGuide = showAdsGuide;
            if (appListAdapter != null) {
                // Disallowing stops the background worker and drains its queue; the adapter's
                // adPosition then decides between a full list refresh and a native ad reload.
                if (!allowAds) {
                    backgroundAdWorker.active = false;
                    backgroundAdWorker.paused.set(true);
                    backgroundAdWorker.workerHandler.removeMessages(1);
                }
                final boolean showedAds = (appListAdapter.adPosition >= 0);
                if (allowAds != showedAds) {
                    refreshAppList(false, false);
                }
                else {
                    appListAdapter.reloadNativeAd(true);
                }
            }
        }
    }

    @Override
    public final void onAdmobHostExcluded()
    {
        AppLog.e("MainActivity: onAdmobHostExcluded");
        // Called through the override when the ad host is excluded; every ad object is released.
        releaseAds();
    }

    public final void onAdLoadFailed(final String adFormat, final int errorCode) {
        // Only error code 2, logged as a network error, while the VPN is on asks the VPN service
        // to check the ad host.
        if (errorCode == 2 && prefs.getVpnState(PreferenceStore.VPN_OFF) == PreferenceStore.VPN_ON) {
            AppLog.i("MainActivity: " + adFormat + ": onAdFailedToLoad: ERROR_CODE_NETWORK_ERROR");
            XVpnService.checkAdmobHost(activity);
        }
    }

    public final void releaseAds()
    {
        if (bannerAds != null) {
            bannerAds.release();
        }
        if (listBannerAds != null) {
            // The list banner is destroyed, while the other three ad objects are released.
            listBannerAds.destroy();
        }
        if (nativeAdLoader != null) {
            nativeAdLoader.release();
        }
        if (backgroundAdWorker != null) {
            backgroundAdWorker.release();
        }
    }

    public final void updateAdToggleIcon()
    {
        final boolean allowAds = prefs.isAdsShown();
        // The icon and tooltip show the action on offer: with ads shown it offers to hide them,
        // and with ads hidden it offers to show them.
        if (allowAds) {
            hideAdToggleIcon.setImageResource(R.drawable.ic_hide_ad);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hideAdToggleButton.setTooltipText(activity.getString(R.string.hide_ads));
            }
        }
        else {
            hideAdToggleIcon.setImageResource(R.drawable.ic_show_ad);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hideAdToggleButton.setTooltipText(activity.getString(R.string.show_ads));
            }
        }
    }
}
