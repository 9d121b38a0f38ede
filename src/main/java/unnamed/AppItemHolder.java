/*
 * Holds the views of one row in the app list and binds an app entry into them. The constructor
 * looks up every view and gives the three action buttons one common width. resetViews collapses a
 * recycled row, and bindCommonItem expands it with status markers, uid, version, package and an
 * asynchronous usage load tracked through loadFuture and boundUid. tryShowAd, showCachedAd and
 * prepareAdContainer move the single banner kept by the activity's AdManager into this row's ad
 * frame, with a placeholder shown while it loads.
 */
package unnamed;

import ads.AdManager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

import java.util.concurrent.Future;

public final class AppItemHolder extends BaseItemHolder {

    /**
     * -1 means no entry is bound; resetViews restores it, and bindCommonItem sets it to the
     * entry's uid just before submitting the usage load.
     */
    public int boundUid = -1;
    /**
     * Pending usage load for this row, cancelled with cancel(false) on reset and before each new
     * bind, so a running task is not interrupted but one not yet started will not run.
     */
    public Future<?> loadFuture;

    public final AppListAdapter adapter;
    public final LinearLayout fullLayout;
    public final ImageView appSwitchIcon;
    public final View appSwitchLayout;
    public final View detailLayout;
    public final View appInfoButton;
    public final View appLimitButton;
    public final View dataUsageButton;
    public final View statusLayout;
    public final View internetStatusLayout;
    public final TextView uidText;
    public final TextView versionText;
    public final TextView packageText;
    public final View dataUsageLayout;
    public final TextView dataUsageText;
    public final FrameLayout adViewLayout;
    public final View adTmpView;

    public static final int DEFAULT_FLAGS = 0;

    public AppItemHolder(final AppListAdapter adapter, final View convertView) {
        super(adapter, convertView);

        this.adapter = adapter;

        fullLayout = convertView.findViewById(R.id.item_full_layout);
        appSwitchIcon = convertView.findViewById(R.id.item_app_detail_sw_iv);
        appSwitchLayout = convertView.findViewById(R.id.item_app_detail_sw_layout);
        detailLayout = convertView.findViewById(R.id.item_app_detail_layout);
        appInfoButton = convertView.findViewById(R.id.item_app_info_btn_tv);
        appLimitButton = convertView.findViewById(R.id.item_app_limit_btn_tv);
        dataUsageButton = convertView.findViewById(R.id.item_data_usage_btn_tv);
        statusLayout = convertView.findViewById(R.id.item_app_status_layout);
        internetStatusLayout = convertView.findViewById(R.id.item_app_internet_status_layout);
        uidText = convertView.findViewById(R.id.item_app_uid_tv);
        versionText = convertView.findViewById(R.id.item_app_version_tv);
        packageText = convertView.findViewById(R.id.item_app_package_tv);
        dataUsageLayout = convertView.findViewById(R.id.item_app_data_usage_layout);
        dataUsageText = convertView.findViewById(R.id.item_app_data_usage_tv);
        adViewLayout = convertView.findViewById(R.id.ad_view_layout_item);
        adTmpView = convertView.findViewById(R.id.ad_view_tmp_view);

        // The reference button is measured without constraints, and its natural width is copied to
        // the three action buttons so they line up at one width whatever their own text is.
        final View referBtnView = convertView.findViewById(R.id.item_refer_width_btn_tv);
        referBtnView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int width = referBtnView.getMeasuredWidth();
        setViewWidth(appInfoButton, width);
        setViewWidth(appLimitButton, width);
        setViewWidth(dataUsageButton, width);

        appLimitButton.setVisibility(View.VISIBLE);
        dataUsageLayout.setVisibility(View.VISIBLE);
        dataUsageButton.setVisibility(View.VISIBLE);
    }

    /**
     * Changes the existing LayoutParams in place, so the new width takes effect on the view's next
     * layout pass, which for a freshly inflated row is its first.
     */
    private static void setViewWidth(final View view, final int width) {
        view.getLayoutParams().width = width;
    }

    /**
     * Limits the text to one ellipsized line and replaces text selection with the shared click and
     * long-click listeners; bindCommonItem applies it to the version and package text after
     * setting them.
     */
    public static void setupTextView(final TextView textView) {
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextIsSelectable(false);
        textView.setOnClickListener(new TextClickListener());
        textView.setOnLongClickListener(new TextLongClickListener());
    }

    /**
     * Returns true when an ad is shown in or being loaded into this row. A banner already loaded
     * in the shared AdManager is moved here by showCachedAd. Otherwise loadAd is asked to load
     * into adViewLayout, and if it accepts, the placeholder is prepared while the load runs.
     * Returns false when the adapter hides banners or loadAd declines.
     */
    public final boolean tryShowAd() {
        if (!adapter.hideBannerAd) {
            final MainActivity activity = adapter.mainActivity;
            final AdManager listBannerAds = activity.listBannerAds;
            if (listBannerAds.loaded) {
                return showCachedAd();
            } else if (listBannerAds.loadAd(activity
                    , adViewLayout, "ca-app-pub-0000000000000000/0000000000"
                    , activity.isVpnRunning()
                    , adapter.mainActivity.adsGuideEnabled)) {
                prepareAdContainer();
                return true;
            }
        }

        return false;
    }

    /**
     * The shared banner view can sit in only one container, so it is first removed from whichever
     * row held it, and that container is emptied and hidden with errors ignored. It is then
     * attached to adViewLayout, which becomes the new adContainer. The old container is cleared
     * even when no banner is loaded or its view is null, and in that case false is returned.
     */
    public final boolean showCachedAd() {
        final AdManager listBannerAds = adapter.mainActivity.listBannerAds;
        final ViewGroup oldContainer = listBannerAds.adContainer;
        if (oldContainer != null) {
            try {
                oldContainer.removeAllViews();
                listBannerAds.adContainer.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        if (listBannerAds.loaded && listBannerAds.adView != null) {
            listBannerAds.adContainer = adViewLayout;
            final Drawable background = listBannerAds.adBackground;
            if (background != null) {
                adViewLayout.setBackground(background);
            }
            listBannerAds.adContainer.removeAllViews();
            listBannerAds.adContainer.addView(listBannerAds.adView);
            listBannerAds.adContainer.setVisibility(View.VISIBLE);
            listBannerAds.onAdAttached();
            prepareAdContainer();
            return true;
        }

        return false;
    }

    /**
     * Returns a recycled row to its collapsed state: it forgets the bound uid, cancels any pending
     * usage load, limits the three texts to one ellipsized line, hides the details and shows the
     * collapsed icon.
     */
    public final void resetViews() {
        boundUid = -1;

        final Future<?> lf = loadFuture;
        if (lf != null) {
            lf.cancel(false);
        }

        primaryText.setMaxLines(1);
        primaryText.setEllipsize(TextUtils.TruncateAt.END);

        secondaryText.setMaxLines(1);
        secondaryText.setEllipsize(TextUtils.TruncateAt.END);

        tertiaryText.setMaxLines(1);
        tertiaryText.setEllipsize(TextUtils.TruncateAt.END);

        detailLayout.setVisibility(View.GONE);
        appSwitchIcon.setImageDrawable(adapter.collapsedIcon);
        appSwitchIcon.setSelected(false);
    }

    /**
     * Expands the row for appEntry. The texts lose their line limit and ellipsis, the disabled
     * marker shows when AppUtils reports the app disabled, and the no-internet marker shows when
     * the app lacks the internet permission.
     */
    public final void bindCommonItem(final AppEntry appEntry) {
        primaryText.setMaxLines(Integer.MAX_VALUE);
        primaryText.setEllipsize(null);

        secondaryText.setMaxLines(Integer.MAX_VALUE);
        secondaryText.setEllipsize(null);

        tertiaryText.setMaxLines(Integer.MAX_VALUE);
        tertiaryText.setEllipsize(null);

        final MainActivity activity = adapter.mainActivity;
        final MainActivity a = activity.activity;
        final String pn = appEntry.packageName;
        final int uid = appEntry.uid;

        if (AppUtils.isAppDisabled(a, pn)) {
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            statusLayout.setVisibility(View.GONE);
        }

        if (AppUtils.hasInternetPermission(activity.activity, pn)) {
            internetStatusLayout.setVisibility(View.GONE);
        } else {
            internetStatusLayout.setVisibility(View.VISIBLE);
        }

        uidText.setText(activity.activity.getString(R.string.uid_ps, uid));

        // vs stays null when the package name is empty or the package lookup throws, and the
        // version line is then formatted with a null argument.
        String vs = null;
        final Context context = activity.activity;
        if (!TextUtils.isEmpty(pn)) {
            try {
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pn, PackageManager.GET_META_DATA);
                final String nameVersion = packageInfo.versionName;
                // From Android P the long version code is read through the helper, and older
                // releases use the int versionCode. For example, name 1.2 with code 45 gives "1.2
                // (45)".
                final long codeVersion = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? VersionCodeHelper.getLongVersionCode(packageInfo) : packageInfo.versionCode;
                vs = nameVersion + " (" + codeVersion + ")";
            } catch (Exception ex) {
                LogUtil.log(new StringBuilder(), AppUtils.logTag, "getAppVersion, ", ex);
            }
        }

        final String fulVersion = context.getString(R.string.version_ps, vs);
        versionText.setText(fulVersion);
        setupTextView(versionText);

        packageText.setText(pn);
        setupTextView(packageText);

        detailLayout.setVisibility(View.VISIBLE);
        appSwitchIcon.setImageDrawable(adapter.expandDownIcon);
        appSwitchIcon.setSelected(true);

        // A load left from an earlier bind is cancelled before boundUid changes and a new load
        // starts, so loadFuture only ever tracks the latest task for this row.
        final Future<?> lf = loadFuture;
        if (lf != null) {
            lf.cancel(false);
        }

        boundUid = uid;
        // Only trackable entries get a usage line. It shows a loading text, and a UsageLoadTask
        // for this holder, entry and uid is submitted to the adapter's executor, with its Future
        // kept so it can be cancelled later.
        if (appEntry.isTrackable()) {
            dataUsageLayout.setVisibility(View.VISIBLE);
            dataUsageText.setText(R.string.today_so_far_loading);
            loadFuture = adapter.executor.submit(new UsageLoadTask(this, appEntry, uid));
        } else {
            dataUsageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns at once when the AdManager state equals 3. Otherwise it puts adTmpView into a
     * gray-stroked frame as a placeholder, reserves height for the banner, and makes the frame
     * visible and clickable.
     */
    public final void prepareAdContainer() {
        if (adapter.mainActivity.listBannerAds.state == 3) return;
        adViewLayout.setBackgroundResource(R.drawable.btn_stroke_gray_background);
        adViewLayout.removeAllViews();
        adViewLayout.addView(adTmpView);

        final MainActivity activity = adapter.mainActivity;
        final AdManager listBannerAds = activity.listBannerAds;
        final MainActivity context = activity.activity;
        final AdContainerView adView = listBannerAds.adView;
        // Reserve the banner height plus the container's top padding on both sides
        int minHeight;
        if (adView != null) {
            final BannerAdSize adSize = adView.getAdSize();
            if (adSize != null) {
                minHeight = adSize.toPixelHeight(context);
            } else {
                // With no ad size the height starts at zero, but the container padding below is
                // still added.
                minHeight = 0;
            }
            final View container = listBannerAds.adContainer;
            if (container != null) {
                // Shifting left by one doubles the padding. For example, a 50 px banner with 8 px
                // top padding gives 50 + 16 = 66 px.
                minHeight += container.getPaddingTop() << 1;
            }
        } else {
            // With no banner view yet, no minimum height is reserved.
            minHeight = 0;
        }
        adViewLayout.setMinimumHeight(minHeight);

        adViewLayout.setVisibility(View.VISIBLE);
        adViewLayout.setOnClickListener(new AdClickListener(this, (byte) 2));
    }
}
