/*
 * Binds the main app list: a flat list of ListRow entries (group headers, app rows, an ad
 * placeholder row), guarded by lock, is shown through three view holders chosen by viewType 1, 2
 * or 3. replaceList installs a whole list at once, while updateList advances one step at a time by
 * posting runnables to the list view. Both first splice in the ad row through insertAdPlaceholder
 * unless the activity is filtering. adPosition and expandedPosition track the ad row and the one
 * expanded app row carrying an inline ad. The toggle methods flip block flags, persist them and
 * copy them to every entry sharing the uid.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppListAdapter extends RecyclerAdapter {

    public final MainActivity mainActivity;
    /**
     * Fixed pool of three threads with an unbounded queue, so it never grows past three and never
     * rejects work; the constructor's allowCoreThreadTimeOut lets all three exit after 10 idle
     * seconds.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Once true, updateList and replaceList return at once without touching the rows.
     */
    public volatile boolean cleared = false;
    /**
     * Index in items of the ad placeholder row, or -1 when none; insertAdPlaceholder adds nothing
     * while this is 0 or more, and reloadNativeAd reads it outside the lock.
     */
    public volatile int adPosition = -1;
    /**
     * Index of the expanded app row that currently shows the inline banner, or -1;
     * onBindViewHolder gives the ad to one row at a time and updateAdVisibility resets this.
     */
    public volatile int expandedPosition = -1;
    /**
     * Set by updateHideBannerAd from a remote-config preference.
     */
    public volatile boolean hideBannerAd = false;
    public int pendingIndex = 0;

    /**
     * Last visible adapter position seen by updateList; when two steps see the same value,
     * updateList stops and posts UpdateListStopRunnable instead of another step.
     */
    public int lastVisibleIndex = 0;

    /**
     * Current search text; when non-empty, onBindViewHolder highlights the field each app matched
     * on through highlightSearchText.
     */
    public String searchQuery;

    /**
     * Set by replaceList so that an updateList step still in flight aborts; a new updateList pass
     * at step 0 clears it again.
     */
    public boolean cancelPending = false;
    /**
     * Holds the toTop argument of the most recent updateList or replaceList call.
     */
    public boolean expandAll = false;

    /**
     * Rows in display order, each a ListRow; read and changed under lock. replaceList adopts the
     * caller's list object itself, so later changes to that list change these rows too.
     */
    public ArrayList items = new ArrayList<>();
    public final Object lock = new Object();

    /**
     * Optional package-name to Drawable map that loadAppIcon checks under iconLock before calling
     * AppUtils.getAppIcon; null means no cache lookup.
     */
    public HashMap iconCache = null;
    public final Object iconLock = new Object();

    /**
     * Refreshed from prefs at the start of each update; hasGroupChanged returns false while this
     * is false.
     */
    public boolean hasData = false;
    /**
     * Group in selection mode, or null; its app rows show check boxes and checkedCount counts how
     * many of its apps are checked.
     */
    public AppGroup selectedGroup = null;
    /**
     * Raised and lowered by setAppSelected and reset to 0 by setSelectedGroup when the selected
     * group changes.
     */
    public int checkedCount = 0;
    /**
     * When true, rows show separate Wi-Fi and mobile buttons; when false, a single internet
     * button.
     */
    public boolean showPerNetworkIcons = false;

    public MenuAdapter menuAdapter;
    /**
     * Result of Notifications.measureWidth for the menuAdapter built in the constructor.
     */
    public final int menuCount;

    /**
     * True until the first app row is bound; that bind expands the row once and stores false in
     * the app_limit_show_guide preference.
     */
    public boolean showGuide = false;

    /**
     * The three expand-state icons are loaded once here and reused for every group row bound.
     */
    public final Drawable expandUpIcon;
    public final Drawable expandDownIcon;
    public final Drawable collapsedIcon;

    public AppListAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // Without this the three core threads would stay alive after their first tasks even when
        // idle.
        executor.allowCoreThreadTimeOut(true);

        // Stable IDs may only change before any observer is registered, so this check has to come
        // before hasStableIds is set.
        if (observable.hasObservers()) {
            ErrorUtils.illegalState("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
            throw null;
        }
        // With stable IDs, getItemId supplies ListRow.getId so the view can match holders to rows
        // across notifyDataSetChanged.
        hasStableIds = true;

        Integer[] actionIcons = {R.string.launch, R.string.app_info};
        menuAdapter = new MenuAdapter(mainActivity.activity, actionIcons, mainActivity.activity);
        menuCount = Notifications.measureWidth(mainActivity.activity, menuAdapter);

        final String show = mainActivity.prefs.getValue("app_limit_show_guide");
        // TextUtils.isEmpty is true for a missing (null) value, so an unset preference counts as
        // true and the guide shows until onBindViewHolder writes false.
        showGuide = TextUtils.isEmpty(show) || Boolean.parseBoolean(show);

        expandUpIcon = IconUtils.getDrawable(mainActivity.activity, R.drawable.ic_expanded_up);
        expandDownIcon = IconUtils.getDrawable(mainActivity.activity, R.drawable.ic_expanded_down);
        collapsedIcon = IconUtils.getDrawable(mainActivity.activity, R.drawable.ic_collapsed);

        updateHideBannerAd();
    }

    /**
     * Unlike showGuide, a missing or empty value means false here, so the banner is hidden only
     * when the value parses as true; Boolean.parseBoolean ignores case, so "TRUE" also hides it.
     */
    public final void updateHideBannerAd() {
        String s = this.mainActivity.prefs.getValue("config_delay_hide_ad_banner_in_app_item");
        hideBannerAd = !TextUtils.isEmpty(s) && Boolean.parseBoolean(s);
        if (hideBannerAd) {
            AppLog.info("MainActivity: AppListAdapter: updateHideBannerAd: hidden by remote");
        }
    }

    /**
     * One step of an incremental load; viewType is the step index compared with appList.size(),
     * not a holder type. Step 0 resets the adapter to an empty list, then every step compares the
     * last visible position with the previous step and posts one runnable: UpdateListStopRunnable
     * if it did not change, UpdateListNextRunnable while viewType is below the list size, or
     * UpdateListFinishRunnable once it reaches it. Posting instead of looping lets layout run
     * between steps.
     */
    public final void updateList(String query, int viewType, final ArrayList appList, final boolean toTop, final boolean selectedAdActionHandled, final boolean pendingAdActionHandled) {
        synchronized (lock) {

            // After the adapter is cleared no step may touch the rows again.
            if (cleared) {
                AppLog.error("MainActivity: updateList: index=" + viewType + ": cleared");
                return;
            }

            final boolean filtering = this.mainActivity.isFiltering();

            // Only the first step resets state: it dismisses any shown ad, refreshes hasData and
            // the icon mode, and empties items before rows are added back.
            if (viewType == 0) {
                this.mainActivity.tryDismissAd();

                this.mainActivity.updateBlockedCount(-1);
                this.hasData = this.mainActivity.prefs.hasData();
                this.showPerNetworkIcons = this.mainActivity.prefs.isBlockPerNetworkType();

                // A null or empty list returns before items is cleared, so the previous rows and
                // ad state stay as they were and no step is posted.
                if (appList == null || appList.isEmpty()) return;

                // The placeholder goes into appList, not items; -1 lets findFirstSelectable pick
                // the slot, and hideAd=true first resets adPosition so a new slot is always
                // computed.
                if (!filtering) insertAdPlaceholder(appList, -1, true, false);
                // Passing false only forgets expandedPosition; no row is rebound.
                updateAdVisibility(false);

                this.searchQuery = query;
                // -1 can never match below, since that check also needs a position of 0 or more,
                // so the first step is never stopped by it.
                this.lastVisibleIndex = -1;

                if(this.items != null) this.items.clear();
                this.expandAll = toTop;
                // Clears the abort flag a previous replaceList set, so this new pass may proceed.
                this.cancelPending = false;
                notifyDataSetChanged();

                // after adapter.notifyDataSetChanged()
                this.mainActivity.appListView.setVisibility(View.VISIBLE);
                // The scroll bar stays off while rows are still arriving.
                this.mainActivity.appListView.setVerticalScrollBarEnabled(false);

                // When the caller already handled a selected ad action the scroll position is
                // kept; otherwise the list jumps to the top.
                if (!selectedAdActionHandled) this.mainActivity.appListView.scrollToPosition(0);
            }

            // A replaceList call since this pass began has set this flag, so this step stops
            // rather than overwrite the full list it installed.
            if (this.cancelPending) {
                AppLog.error("MainActivity: updateList: cancel due to updated by another");
                return;
            }

            final int newLastVisibleIndex = this.mainActivity.appLayoutManager.findLastVisibleItemPosition();
            // An unchanged last visible position means the previous step added nothing on screen,
            // so the pass stops; e.g. 7 then 7 stops, while 7 then 9 goes on.
            if (this.lastVisibleIndex == newLastVisibleIndex && newLastVisibleIndex >= 0) {
                AppLog.debug("MainActivity: updateList: lastVisibleItemIndex=" + this.lastVisibleIndex);
                this.mainActivity.appListView.post(
                        new UpdateListStopRunnable(this, selectedAdActionHandled, pendingAdActionHandled, appList, filtering));
                return;
            }

            this.lastVisibleIndex = newLastVisibleIndex;

            // Example: with a list of 3 rows, viewType 2 posts UpdateListNextRunnable and viewType
            // 3 posts UpdateListFinishRunnable.
            if (viewType < appList.size()) {
                this.mainActivity.appListView.post(
                        new UpdateListNextRunnable(this, appList, viewType, query, toTop, selectedAdActionHandled, pendingAdActionHandled) );

            } else {
                this.mainActivity.appListView.post(new UpdateListFinishRunnable(this, filtering, selectedAdActionHandled, pendingAdActionHandled));
            }
        }
    }

    /**
     * Installs a whole list in one go under lock. A null or empty list hides the list view and
     * keeps the old rows; otherwise the ad placeholder is spliced into appList, which then becomes
     * items itself. cancelPending is set so that any updateList step still running aborts instead
     * of overwriting this list.
     */
    public final void replaceList(String query, ArrayList appList, final boolean toTop, final boolean handleAds) {
        synchronized (this.lock) {
            if (this.cleared) {
                AppLog.error("MainActivity: updateList: cleared");
                return;
            }

            this.mainActivity.tryDismissAd();

            this.mainActivity.updateBlockedCount(-1);
            this.hasData = this.mainActivity.prefs.hasData();
            this.showPerNetworkIcons = this.mainActivity.prefs.isBlockPerNetworkType();

            if (appList == null || appList.isEmpty()) {
                // INVISIBLE rather than GONE keeps the list view's space in the layout.
                this.mainActivity.appListView.setVisibility(View.INVISIBLE);
                return;
            }
            else {
                this.mainActivity.appListView.setVisibility(View.VISIBLE);
            }

            this.searchQuery = query;

            final boolean filtering = this.mainActivity.isFiltering();
            // Same splice as in updateList: -1 picks the first selectable row and hideAd=true
            // forces a fresh slot.
            if (!filtering) insertAdPlaceholder(appList, -1, true, false);
            updateAdVisibility(false);

            this.items = appList;
            this.expandAll = toTop;
            this.cancelPending = true;
            notifyDataSetChanged();

            // While filtering, ActionRunnable with code 13 is posted so it runs after this rebind.
            if (filtering) this.mainActivity.appListView.post(new ActionRunnable(this, (byte) 13));

            // handleAds false means no ad action is pending, so the list returns to the top.
            if (!handleAds) this.mainActivity.appListView.scrollToPosition(0);
        }
    }

    public final void updateSelectedCount() {
        // Shows checkedCount in the selection bar through the ps_selected format string.
        this.mainActivity.selectedItemsCount.setText(this.mainActivity.activity.getString(R.string.ps_selected, checkedCount));
    }

    @Override
    public final int getItemCount() {
        // Locked because updateList and replaceList clear or swap items from other calls; null
        // counts as zero rows.
        synchronized (this.lock) {
            if (this.items == null) return 0;
            return this.items.size();
        }
    }

    @Override
    public final long getItemId(int position) {
        synchronized (this.lock) {
            // A position past the current size returns -1 instead of throwing, so a position from
            // an older row count is harmless.
            if (this.items == null || position >= this.items.size()) return -1L;
            else return ((ListRow)this.items.get(position)).getId();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        synchronized (this.lock) {
            // 0 is not a type onCreateViewHolder knows; it throws for anything other than 1, 2 or
            // 3.
            if (this.items == null || position >= this.items.size()) return 0;
            else return ((ListRow)this.items.get(position)).viewType;
        }
    }

    @Override
    public final void onBindViewHolder(ViewHolder h, final int i) {
        synchronized (this.lock) {
            // A stale position after the list shrank binds nothing.
            if (this.items == null || i >= this.items.size()) return;

            final ListRow row = (ListRow) this.items.get(i);

            if (h instanceof GroupViewHolder) {
                final GroupViewHolder vh = (GroupViewHolder) h;
                final AppGroup g = row.group;

                final boolean filtering = this.mainActivity.isFiltering();

                // Only the last row while filtering gets the extra bottom space; with 10 rows that
                // is i=9.
                if (i == this.items.size() - 1 && filtering) vh.bottomSpace.setVisibility(View.VISIBLE);
                else vh.bottomSpace.setVisibility(View.GONE);

                // Expanded groups get a bold title and an up or down arrow depending on filtering;
                // collapsed groups always get the collapsed icon.
                if (row.expanded) {
                    vh.titleText.setText(buildGroupTitle(g, true));
                    vh.expandIcon.setImageDrawable(filtering ? this.expandUpIcon : this.expandDownIcon);
                } else {
                    vh.titleText.setText(buildGroupTitle(g, false));
                    vh.expandIcon.setImageDrawable(this.collapsedIcon);
                }

                // -1 marks a count not yet computed, so the first bind computes it before the
                // color below reads it.
                if (g.blockedCount == -1) g.refreshBlockedCount(); // auto refresh blocked count

                // Any blocked app in the group, i.e. blockedCount 1 or more, switches the title to
                // the blocked color.
                if (g.blockedCount > 0) vh.titleText.setTextColor(Notifications.getAttrColor(this.mainActivity.activity, R.attr.list_view_item_1st_line_blocked_text_color));
                else vh.titleText.setTextColor(Notifications.getAttrColor(this.mainActivity.activity, R.attr.list_view_item_1st_line_text_color));

                // Per-network mode hides the single internet button and shows the Wi-Fi and mobile
                // pair; the other branch does the reverse, so exactly one layout is visible.
                if (this.showPerNetworkIcons) {
                    vh.internetButton.setVisibility(View.GONE);

                    vh.wifiButton.setVisibility(View.VISIBLE);
                    vh.mobileButton.setVisibility(View.VISIBLE);

                    // Each icon's activated and selected flags and its drawable are set together,
                    // so all three follow the same blocked state.
                    if (!g.isWifiBlocked(true)) {
                        vh.wifiIcon.setActivated(false);
                        vh.wifiIcon.setSelected(false);
                        vh.wifiIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_wifi_on));
                    } else {
                        vh.wifiIcon.setActivated(true);
                        vh.wifiIcon.setSelected(true);
                        vh.wifiIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_wifi_off));
                    }

                    if (!g.isMobileBlocked(true)) {
                        vh.mobileIcon.setActivated(false);
                        vh.mobileIcon.setSelected(false);
                        vh.mobileIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_mobile_on));
                    } else {
                        vh.mobileIcon.setActivated(true);
                        vh.mobileIcon.setSelected(true);
                        vh.mobileIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_mobile_off));
                    }

                } else {
                    vh.internetButton.setVisibility(View.VISIBLE);

                    vh.wifiButton.setVisibility(View.GONE);
                    vh.mobileButton.setVisibility(View.GONE);

                    if (!g.isInternetBlocked(true)) {
                        vh.internetIcon.setActivated(false);
                        vh.internetIcon.setSelected(false);
                        vh.internetIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_internet_on));
                    } else {
                        vh.internetIcon.setActivated(true);
                        vh.internetIcon.setSelected(true);
                        vh.internetIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_internet_off));
                    }
                }

                // Selection mode swaps the expand icon for a check box, which is checked only when
                // every app in the group is checked.
                final boolean selected = this.selectedGroup != null && this.selectedGroup.equals(g);

                if (selected) {
                    vh.checkBox.setVisibility(View.VISIBLE);
                    vh.expandIcon.setVisibility(View.INVISIBLE);
                    vh.checkBox.setChecked(this.isAllChecked(g));
                } else {
                    vh.checkBox.setVisibility(View.INVISIBLE);
                    vh.expandIcon.setVisibility(View.VISIBLE);
                }

                // Listeners are rebuilt on every bind so they always refer to the group and
                // position now shown by this holder.
                vh.rootView.setOnLongClickListener(new GroupLongClickListener(this, vh, g));

                vh.rootView.setOnClickListener(
                        new GroupClickListener(this, selected, vh, g, row, i, filtering));

                vh.internetButton.setOnClickListener(
                        new GroupToggleListener(this, g, vh, (byte) 0/*internet*/));

                vh.wifiButton.setOnClickListener(
                        new GroupToggleListener(this, g, vh, (byte) 1/*wifi*/));

                vh.mobileButton.setOnClickListener(
                        new GroupToggleListener(this, g, vh, (byte) 2/*mobile*/));

            }
            else if (h instanceof AppItemHolder) {
                final AppItemHolder vh = (AppItemHolder) h;
                // The app branch uses the same bottom-space, icon-mode and selection rules as the
                // group branch, plus the inline ad, data limit and search highlighting.
                final AppEntry a = row.app;

                if (i == this.items.size() - 1 && this.mainActivity.isFiltering()) vh.bottomSpace.setVisibility(View.VISIBLE);
                else vh.bottomSpace.setVisibility(View.GONE);

                // While the guide flag is set, the first app row bound is forced open once; the
                // expanded state and the false guide value are both persisted, so later binds and
                // later runs skip this.
                if (this.showGuide) {
                    a.expanded = true;
                    this.mainActivity.appDataHelper.setExpanded(a.packageName, true);
                    this.showGuide = false;
                    this.mainActivity.prefs.putValue("app_limit_show_guide", "false");
                }

                // At most one expanded row shows the inline ad at a time, and expandedPosition
                // names that row.
                if (a.expanded) {
                    // already added ad
                    if (this.expandedPosition == i) {
                        vh.showCachedAd();
                    }

                    // none or off-screen expanded ad, we can show our ad
                    else if (this.expandedPosition < 0 || isPositionOffscreen(this.expandedPosition)) {
                        // Ownership moves to i only when tryShowAd succeeds; on failure the
                        // container is emptied and hidden so a recycled holder shows no stale ad.
                        if (vh.tryShowAd()) this.expandedPosition = i;
                        else {
                            final FrameLayout adContainer = vh.adContainer;
                            adContainer.removeAllViews();
                            adContainer.setVisibility(View.GONE);
                        }
                    }

                    else {
                        // Another expanded row that is still on screen owns the ad, so this row
                        // shows none.
                        final FrameLayout adContainer = vh.adContainer;
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }

                    vh.bindCommonItem(a);

                } else {
                    // Collapsing the row that owned the ad hides the banner and frees the slot, so
                    // the next expanded row bound can claim it.
                    if (this.expandedPosition == i) {
                        this.mainActivity.listBannerAds.hide();
                        this.expandedPosition = -1;
                    }

                    vh.resetViews();
                }

                // Uses the icon memoised on the entry, loading it only the first time.
                vh.iconView.setImageDrawable(loadAppIcon(a));

                if (a.blocked) vh.nameText.setTextColor(Notifications.getAttrColor(this.mainActivity.activity, R.attr.list_view_item_1st_line_blocked_text_color));
                else vh.nameText.setTextColor(Notifications.getAttrColor(this.mainActivity.activity, R.attr.list_view_item_1st_line_text_color));

                if (this.showPerNetworkIcons) {
                    vh.internetButton.setVisibility(View.GONE);

                    vh.wifiButton.setVisibility(View.VISIBLE);
                    vh.mobileButton.setVisibility(View.VISIBLE);

                    if (!a.wifiBlocked) {
                        vh.wifiIcon.setActivated(false);

                        // Not blocked but over its data limit: the icon looks off (selected, off
                        // drawable) yet stays non-activated, which is what sets it apart from a
                        // real block.
                        if (a.limitReached) {
                            vh.wifiIcon.setSelected(true);
                            vh.wifiIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_wifi_off));
                        } else {
                            vh.wifiIcon.setSelected(false);
                            vh.wifiIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_wifi_on));
                        }

                    } else {
                        vh.wifiIcon.setActivated(true);
                        vh.wifiIcon.setSelected(true);
                        vh.wifiIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_wifi_off));
                    }

                    if (!a.mobileBlocked) {
                        vh.mobileIcon.setActivated(false);

                        if (a.limitReached) {
                            vh.mobileIcon.setSelected(true);
                            vh.mobileIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_mobile_off));
                        } else {
                            vh.mobileIcon.setSelected(false);
                            vh.mobileIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_mobile_on));
                        }

                    } else {
                        vh.mobileIcon.setActivated(true);
                        vh.mobileIcon.setSelected(true);
                        vh.mobileIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_mobile_off));
                    }
                }

                else {
                    vh.internetButton.setVisibility(View.VISIBLE);

                    vh.wifiButton.setVisibility(View.GONE);
                    vh.mobileButton.setVisibility(View.GONE);

                    if (!a.blocked) {
                        vh.internetIcon.setActivated(false);

                        if (a.limitReached) {
                            vh.internetIcon.setSelected(true);
                            vh.internetIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_internet_off));
                        } else {
                            vh.internetIcon.setSelected(false);
                            vh.internetIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_internet_on));
                        }

                    } else {
                        vh.internetIcon.setActivated(true);
                        vh.internetIcon.setSelected(true);
                        vh.internetIcon.setImageDrawable(IconUtils.getDrawable(this.mainActivity.activity, R.drawable.ic_internet_off));
                    }
                }

                if (!TextUtils.isEmpty(a.summary)) {
                    vh.subtitleText.setVisibility(View.VISIBLE);
                    vh.subtitleText.setText(a.summary);
                } else {
                    vh.subtitleText.setVisibility(View.GONE);
                }

                // The second line shows the limit formatted by AppUtils.formatBytes, in the
                // reached color once limitReached is set.
                if (a.hasDataLimit()) {
                    vh.infoText.setVisibility(View.VISIBLE);

                    final String limitStr = AppUtils.formatBytes(this.mainActivity.activity, a.dataLimit);

                    if (a.limitReached) {
                        vh.infoText.setText(this.mainActivity.activity.getString(R.string.data_limit_reached, limitStr));
                        vh.infoText.setTextColor(Notifications.getAttrColor(this.mainActivity.activity, R.attr.list_view_item_2nd_line_limit_reached_text_color));
                    } else {
                        vh.infoText.setText(this.mainActivity.activity.getString(R.string.data_limit_ps, limitStr));
                        vh.infoText.setTextColor(Notifications.getAttrColor(this.mainActivity.activity, R.attr.list_view_item_2nd_line_limit_text_color));
                    }

                } else {
                    vh.infoText.setVisibility(View.GONE);
                }

                // Only the field the app matched on is highlighted: name highlights the title, uid
                // replaces the subtitle with "UID=" and the uid, and any other value replaces the
                // info line with the package name. This runs after the summary and limit text, so
                // it overrides what was set there.
                if (TextUtils.isEmpty(this.searchQuery)) vh.nameText.setText(a.getName().trim());
                else if ("name".equals(a.matchField)) {
                    vh.nameText.setText(highlightSearchText(a.getName().trim()));

                } else {
                    vh.nameText.setText(a.getName().trim());

                    if ("uid".equals(a.matchField)) {
                        vh.subtitleText.setText(highlightSearchText("UID=" + a.uid));
                        vh.subtitleText.setVisibility(View.VISIBLE);
                    }
                    else {
                        vh.infoText.setText(highlightSearchText(a.packageName));
                        vh.infoText.setTextColor(Notifications.getAttrColor(this.mainActivity.activity, R.attr.list_view_item_2nd_line_text_color));
                        vh.infoText.setVisibility(View.VISIBLE);
                    }
                }

                // App rows are selectable when their groupId equals the selected group's id.
                final boolean selected = this.selectedGroup != null && this.selectedGroup.id == a.groupId;

                if (selected) {
                    vh.checkLayout.setVisibility(View.VISIBLE);
                    vh.checkBox.setChecked(a.checked);

                } else {
                    vh.checkLayout.setVisibility(View.GONE);
                }

                vh.selectArea.setOnLongClickListener(new SelectLongClickListener(vh));

                vh.selectArea.setOnClickListener(new SelectClickListener(vh, selected));

                vh.rootView.setOnLongClickListener(new AppLongClickListener(this, a, vh, row));

                vh.rootView.setOnClickListener(
                    new AppClickListener(this, selected, a, vh, row));

                // The position i captured here is the bind-time position; rows moved later are
                // rebound with a new listener.
                vh.internetButton.setOnClickListener(new AppToggleListener(this, a, row, i, (byte) 0/*internet*/));
                vh.wifiButton.setOnClickListener(new AppToggleListener(this, a, row, i, (byte) 1/*wifi*/));
                vh.mobileButton.setOnClickListener(new AppToggleListener(this, a, row, i, (byte) 2/*mobile*/));

                // Taps on the icon frame go to ActionClickListener with code 2.
                vh.iconFrame.setOnClickListener(new ActionClickListener(this, vh, a, (byte) 2));

                vh.moreButton.setOnClickListener(
                    new AppMenuClickListener((byte) 0, i, this, vh, a));

                vh.openButton.setOnClickListener(new AppOpenListener(this, a, (byte) 0));
                vh.optionButton.setOnClickListener(new AppOptionListener(this, a, i));
                vh.detailButton.setOnClickListener(new AppOpenListener(this, a, (byte) 1));

            }
            else if (h instanceof AdViewHolder) {
                final AdViewHolder vh = (AdViewHolder) h;

                // The ad row follows the same last-row bottom-space rule as the other rows.
                if (i == this.items.size() - 1 && this.mainActivity.isFiltering()) vh.bottomSpace.setVisibility(View.VISIBLE);
                else vh.bottomSpace.setVisibility(View.GONE);

                // blocked native ad text
                if (i + 1 < this.items.size() && !this.mainActivity.isFiltering()) {
                    // The ad title copies the blocked or normal color of the row directly below
                    // it; nothing is set when the ad is last or while filtering.
                    final ListRow nextRow = ((ListRow) this.items.get(i + 1));

                    if (nextRow.isApp() && nextRow.app.blocked)
                        vh.titleText.setTextColor(Notifications.getAttrColor(this.mainActivity.activity, R.attr.list_view_item_1st_line_blocked_text_color));
                    else vh.titleText.setTextColor(Notifications.getAttrColor(this.mainActivity.activity, R.attr.list_view_item_1st_line_text_color));
                }

                // Filling the ad content is left to the activity's background ad worker.
                this.mainActivity.backgroundAdWorker.bindAd(this.mainActivity, vh);
            }
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final MainActivity a = this.mainActivity;

        if (viewType == 1) {
            final View view = LayoutInflater.from(a.activity).inflate(R.layout.group_list_item, parent, false);
            return new GroupViewHolder(this, view);
        }

        else if (viewType == 2) {
            final View view = LayoutInflater.from(a.activity).inflate(R.layout.app_list_item, parent, false);
            return new AppItemHolder(this, view);
        }

        else if (viewType == 3) {
            final LayoutInflater layoutInflater = LayoutInflater.from(a.activity);
            final View v = layoutInflater.inflate(R.layout.ad_list_item, parent, false);
            return new AdViewHolder(a.activity, layoutInflater, v);
        }

        throw new ClassCastException("Unknown viewType " + viewType);
    }

    /**
     * One step of scrolling to a group. A firstVisible of 0 locks the controls and hides the
     * scroll bar. While firstVisible is below items.size() a ScrollToGroupRunnable is posted,
     * built with one of two argument orders depending on whether groupPosition lies more than two
     * rows past the last visible row; e.g. groupPosition 12 with last visible 9 takes the first
     * form. Otherwise the ad is re-inserted, the expanded row is rebound and a PositionRunnable
     * with code 2 is posted.
     */
    public final void scrollToGroup(final int position, final int groupPosition, final int firstVisible, final ArrayList items, final AppGroup group) {
        final MainActivity a = this.mainActivity;

        if (firstVisible == 0) {
            a.setControlsEnabled(false, false);
            a.appListView.setVerticalScrollBarEnabled(false);
        }

        if (firstVisible < items.size()) {
            final int lastVisible = a.appLayoutManager.findLastVisibleItemPosition();
            final View listView = a.appListView;

            if (groupPosition - 2 > lastVisible) {
                listView.post(
                        new ScrollToGroupRunnable(this, groupPosition, firstVisible, items, group, position) );
            }
            else {
                listView.post(
                    new ScrollToGroupRunnable(this, groupPosition, items, firstVisible, group, position) );
            }
        }

        else {
            // -1 lets insertAdPlaceholder pick the first selectable row, and selectAd=true rebinds
            // the rows around the new slot.
            refreshList(-1, false, true);
            // Rebinds the first expanded app row so it can claim the inline ad again.
            updateAdVisibility(true);

            a.appListView.post(new PositionRunnable(this, position, (byte) 2));
        }
    }

    /**
     * Runs insertAdPlaceholder on the adapter's own items list.
     */
    public final void refreshList(int position, final boolean hideAd, final boolean selectAd) {
        insertAdPlaceholder(this.items, position, hideAd, selectAd);
    }

    /**
     * Splices an empty ListRow into the given list as the ad slot, under lock. Nothing is added
     * while a slot exists (unless hideAd resets adPosition first), when ads are not allowed, or
     * when no selectable row is found. Example, not filtering: rows [group, app, app] with
     * position -1 resolve to 1, the group at 0 is marked adAttached, the row goes in at 1 and
     * adPosition becomes 1.
     */
    public final void insertAdPlaceholder(ArrayList items, int position, boolean hideAd, boolean selectAd) {
        synchronized (this.lock) {

            // hideAd only forgets the stored index so that a new slot is computed below.
            if (hideAd) this.adPosition = -1;

            if (this.adPosition >= 0) return;

            if (!PermissionUtils.isAdsAllowed(this.mainActivity.activity, this.mainActivity.prefs)) return;

            if (position < 0) position = findFirstSelectable(0, items);

            if (position < 0) return;

            if (position > 0) {
                // The group right above the slot records that the ad row sits under it;
                // scrollToChild and removeExpandedChild read this flag.
                if (((ListRow) items.get(position - 1)).group != null) ((ListRow) items.get(position - 1)).group.adAttached = true;
            }

            this.adPosition = position;
            items.add(position, new ListRow());

            // With selectAd, the row before the slot and the slot itself are rebound: two items
            // starting at position-1.
            if (selectAd) observable.notifyItemRangeChanged(position - 1, 2);
        }
    }

    /**
     * Memoises the icon on the entry: first the shared iconCache, looked up under iconLock, then
     * AppUtils.getAppIcon outside the lock. A null result leaves icon null, so the next bind tries
     * again.
     */
    public final Drawable loadAppIcon(AppEntry a) {
        if (a.icon == null) {
            synchronized (this.iconLock) {
                a.icon = (this.iconCache != null) ? (Drawable) this.iconCache.get(a.packageName) : null;
            }
            if (a.icon == null) a.icon = AppUtils.getAppIcon(
                    this.mainActivity.activity, a.packageName, true);
        }

        return a.icon;
    }

    /**
     * Group name plus app count: a group named Games with 5 apps gives "Games (5)", with the name
     * wrapped in bold HTML when bold is true.
     */
    public final CharSequence buildGroupTitle(AppGroup g, boolean bold) {
        String mainText = this.mainActivity.groupManager.getGroupName(g);

        int count = g.getApps().size();

        if (bold) return Html.fromHtml("<b>" + mainText + "</b> (" + count + ")", Html.FROM_HTML_MODE_LEGACY);
        else return mainText + " (" + count + ")";
    }


    /**
     * Picks a row for the ad slot. Not filtering: starts at position and, if that row is a group,
     * moves forward to the next app row; [group, group, app] from 0 gives 2, and a non-group start
     * row is returned as is. Filtering: position is ignored and the first visible row is used,
     * walking back from a group to the nearest earlier app row. Returns -1 for an empty list or
     * when no row fits.
     */
    public final int findFirstSelectable(int position, ArrayList appList) {
        synchronized (this.lock) {
            if (appList == null || appList.isEmpty()) return -1;

            if (this.mainActivity.isFiltering()) {
                position = this.mainActivity.appLayoutManager.findFirstVisibleItemPosition();

                if (position < 0 || position >= appList.size()) return -1;

                if (((ListRow) appList.get(position)).isGroup()) {
                    while (--position >= 0 && !((ListRow) appList.get(position)).isApp());
                }

                if (position >= 0) return position;

            } else {
                // position is group
                if (position < appList.size() && ((ListRow) appList.get(position)).isGroup()) {
                    do {
                        position++;
                    } while (position < appList.size() && !((ListRow) appList.get(position)).isApp());
                }

                if (position < appList.size()) return position;
            }

            return -1;
        }
    }

    /**
     * Case-insensitive match: the first occurrence of searchQuery is colored and bolded; query
     * "MAP" in "Maps" spans 0 to 3. A null searchQuery throws inside the try, and the catch then
     * returns the text unstyled.
     */
    public final SpannableString highlightSearchText(String text) {
        final SpannableString s = new SpannableString(text);

        try {
            int start = text.toLowerCase().indexOf(this.searchQuery.toLowerCase());
            if (start >= 0) {
                int end = start + this.searchQuery.length();

                // highlight text color
                s.setSpan(new ForegroundColorSpan(Notifications.getAttrColor(
                        this.mainActivity.activity, R.attr.search_view_text_color)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // highlight style
                s.setSpan(new StyleSpan(Typeface.BOLD),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (RuntimeException ignored) {}

        return s;
    }

    /**
     * True when the position has no laid-out view, or when its view fails both isViewVisible
     * checks.
     */
    public final boolean isPositionOffscreen(int position) {
        final MainActivity a = this.mainActivity;
        final View child = a.appLayoutManager.findViewByPosition(position);
        return child == null || (!a.appLayoutManager.isViewVisible(child, true)
                && !a.appLayoutManager.isViewVisible(child, false));
    }

    public final boolean isAllChecked(AppGroup group) {
        // Compares the count with the group size; a group of 4 apps is all checked only when
        // checkedCount is 4.
        return this.checkedCount == group.getApps().size();
    }

    /**
     * Ends a group scroll: turns controls and the scroll bar back on, then, when position+1 is at
     * or past the first visible row, scrolls to the row after position, one further if that group
     * carries the ad row; a group at 4 with adAttached scrolls to 6. The row at position must be a
     * group row, since its group is read directly.
     */
    public final void scrollToChild(int position) {
        synchronized (this.lock) {
            final MainActivity a = this.mainActivity;

            a.setControlsEnabled(true, false);
            a.appListView.setVerticalScrollBarEnabled(true);

            if (position + 1 >= a.appLayoutManager.findFirstVisibleItemPosition()) {
                if (((ListRow) this.items.get(position)).group.adAttached) position += 1;
                a.appListView.scrollToPosition(position + 1);
            }
        }
    }

    /**
     * Rebinds the row before the ad slot and the slot itself so the ad is bound again; immediate
     * zeroes the ad worker's lastLoadTime before that rebind. Does nothing while no slot exists.
     */
    public final void reloadNativeAd(boolean immediate) {
        if (this.adPosition >= 0) {
            AppLog.info("MainActivity: reloading native ad");
            if (immediate) this.mainActivity.backgroundAdWorker.lastLoadTime = 0;
            observable.notifyItemRangeChanged(this.adPosition - 1, 2);
        }
    }

    /**
     * Walks the leading group rows, stopping at the first non-group row, to find the group whose
     * adAttached flag marks the ad row right under it. That row is removed, the flag and
     * adPosition are reset and its index returned. When the ad sits at or above position and the
     * group's view passes isViewVisible(child, true), the ad is left in place and -1 returned; -1
     * also means no such group.
     */
    public final int removeExpandedChild(int position) {
        synchronized (this.lock) {
            for (int i = 0; i < this.items.size(); i++) {
                final ListRow row = (ListRow) this.items.get(i);
                if (!row.isGroup()) break;

                if (i + 1 < this.items.size()) {
                    if (row.group.adAttached && i + 1 < this.items.size()) {
                        if (i + 1 > position) {
                            this.items.remove(i + 1);

                        } else {
                            final MainActivity a = this.mainActivity;
                            final View child = a.appLayoutManager.findViewByPosition(i);
                            if (child != null && a.appLayoutManager.isViewVisible(child, true)) return -1;
                            this.items.remove(i + 1);
                        }

                        row.group.adAttached = false;
                        this.adPosition = -1;

                        return i + 1;
                    }

                    // A group followed by its app rows is skipped over; e.g. a group at 0 with 3
                    // apps moves i to 3, and the loop's increment then lands on 4.
                    if (((ListRow) this.items.get(i + 1)).isApp()) i += row.group.getApps().size();
                }
            }

            return -1;
        }
    }

    /**
     * Always forgets expandedPosition; with selectAd it also rebinds the first expanded app row so
     * that bind can claim the inline ad again.
     */
    public final void updateAdVisibility(boolean selectAd) {
        synchronized (this.lock) {
            this.expandedPosition = -1;

            if (selectAd) {
                if (this.items == null || this.items.isEmpty()) return;

                if (!PermissionUtils.isAdsAllowed(this.mainActivity.activity, this.mainActivity.prefs)) return;

                for (int i = 0; i < this.items.size(); i++) {
                    if (((ListRow) this.items.get(i)).isApp()
                            && ((ListRow) this.items.get(i)).app.expanded) {
                        this.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Enters or leaves selection mode. Switching to a different group unchecks every app of the
     * old one; checkedCount resets unless the same group is passed again. A group shows the group
     * bottom bar and, in search mode, dims and disables search; null restores the main bar and
     * search and refocuses the search field. All rows are rebound because check boxes may change
     * on any of them.
     */
    public final void setSelectedGroup(AppGroup group) {
        if (this.selectedGroup != null && !this.selectedGroup.equals(group)) {
            for (Object o : this.selectedGroup.getApps()) ((AppEntry) o).checked = false;
        }

        if (group == null || !group.equals(this.selectedGroup)) {
            this.checkedCount = 0;
        }

        this.selectedGroup = group;

        if (group != null) {
            this.mainActivity.bottomBarMainMenu.setVisibility(View.GONE);
            this.mainActivity.bottomBarGroupMenu.setVisibility(View.VISIBLE);

            if (this.mainActivity.searchMode) {
                Notifications.setViewEnabled(this.mainActivity.searchViewLayout, false);
                this.mainActivity.searchViewLayout.setAlpha(0.6f);
            }

        } else {
            this.mainActivity.bottomBarMainMenu.setVisibility(View.VISIBLE);
            this.mainActivity.bottomBarGroupMenu.setVisibility(View.GONE);


            if (this.mainActivity.searchMode) {
                Notifications.setViewEnabled(this.mainActivity.searchViewLayout, true);
                this.mainActivity.searchViewLayout.setAlpha(1.0f);

                this.mainActivity.searchEditText.requestFocus();
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Flips r.mobileBlocked, recomputes blocked as wifi or mobile, persists both through
     * appDataHelper, updates the counter and the status notification, and with trustUser stores
     * the current time for the package. The new state is then copied to every entry with the same
     * uid, both app rows and apps inside collapsed groups. Returns true when one of those entries
     * belongs to another package.
     */
    public final boolean toggleInternet(AppEntry r, final boolean trustUser, int blockedCount) {
        boolean listChanged = false;

        synchronized (this.lock) {
            r.mobileBlocked = !r.mobileBlocked;

            r.blocked = (r.wifiBlocked || r.mobileBlocked);

            this.mainActivity.appDataHelper.setMobileBlocked(r.uid, r.mobileBlocked, r.blocked);

            this.mainActivity.updateBlockedCount(blockedCount);
            this.mainActivity.statusNotification.onAppChanged(r.uid);

            if (trustUser)
                this.mainActivity.appDataHelper.setSelectedLastTime(r.packageName, System.currentTimeMillis());

            // update duplicated uid
            for (Object item : this.items) {
                final ListRow row2 = (ListRow) item;

                // update status to its children
                if (row2.isGroup() && !row2.expanded) {
                    for (Object o : row2.group.getApps()) {
                        final AppEntry a2 = (AppEntry) o;

                        if (a2.uid == r.uid) {
                            a2.blocked = r.blocked;
                            a2.mobileBlocked = r.mobileBlocked;
                            // Latches true at the first same-uid entry from another package; r's
                            // own package never sets it. Two packages sharing uid 10123 give true.
                            if (!listChanged) listChanged = !a2.packageName.equals(r.packageName);
                        }
                    }
                }

                else if (row2.isApp()) {
                    final AppEntry a2 = row2.app;

                    if (a2.uid == r.uid) {
                        a2.blocked = r.blocked;
                        a2.mobileBlocked = r.mobileBlocked;
                        if (!listChanged) listChanged = !a2.packageName.equals(r.packageName);
                    }
                }
            }
        }

        return listChanged;
    }

    /**
     * Same flow as toggleInternet, but flips and persists r.wifiBlocked and copies wifiBlocked to
     * the entries sharing the uid.
     */
    public final boolean toggleMobile(AppEntry r, final boolean trustUser, int blockedCount) {
        boolean listChanged = false;

        synchronized (this.lock) {
            r.wifiBlocked = !r.wifiBlocked;

            r.blocked = (r.wifiBlocked || r.mobileBlocked);

            this.mainActivity.appDataHelper.setWifiBlocked(r.uid, r.wifiBlocked, r.blocked);

            this.mainActivity.updateBlockedCount(blockedCount);
            this.mainActivity.statusNotification.onAppChanged(r.uid);

            if (trustUser)
                this.mainActivity.appDataHelper.setSelectedLastTime(r.packageName, System.currentTimeMillis());

            // update duplicated uid
            for (Object item : this.items) {
                final ListRow row2 = (ListRow) item;

                // update status to its children
                if (row2.isGroup() && !row2.expanded) {
                    for (Object o : row2.group.getApps()) {
                        final AppEntry a2 = (AppEntry) o;

                        if (a2.uid == r.uid) {
                            a2.blocked = r.blocked;
                            a2.wifiBlocked = r.wifiBlocked;
                            if (!listChanged) listChanged = !a2.packageName.equals(r.packageName);
                        }
                    }
                }

                else if (row2.isApp()) {
                    final AppEntry a2 = row2.app;

                    if (a2.uid == r.uid) {
                        a2.blocked = r.blocked;
                        a2.wifiBlocked = r.wifiBlocked;
                        if (!listChanged) listChanged = !a2.packageName.equals(r.packageName);
                    }
                }
            }
        }

        return listChanged;

    }

    /**
     * Copies r.checked to every app in g with r's uid, expecting r.checked to hold the new value
     * already. checkedCount moves by one only for entries whose flag actually differed, so
     * repeating a call does not count twice. Returns false without changes when GroupManager says
     * r is not selectable.
     */
    public final boolean setAppSelected(AppEntry r, AppGroup g) {
        if (!GroupManager.isSelectable(r, this.mainActivity.groupDatabase)) return false;

        boolean listChanged = false;

        for (Object o : g.getApps()) {
            final AppEntry a = (AppEntry) o;
            if (a.uid == r.uid) {
                if (a.checked != r.checked) {
                    a.checked = r.checked;
                    if (r.checked) this.checkedCount++;
                    else this.checkedCount--;
                    listChanged = true;
                }
            }
        }

        return listChanged;
    }

    /**
     * Flips blocked and forces both per-network flags to match it, so a partly blocked app (one
     * flag set, blocked true) becomes fully unblocked. Persists, notifies and propagates to
     * same-uid entries the same way as toggleInternet.
     */
    public final boolean toggleAll(AppEntry r, final boolean trustUser, int blockedCount) {
        boolean listChanged = false;

        synchronized (this.lock) {
            r.blocked = !r.blocked;
            r.wifiBlocked = r.blocked;
            r.mobileBlocked = r.blocked;

            this.mainActivity.appDataHelper.setBlocked(r.uid, r.blocked);

            this.mainActivity.updateBlockedCount(blockedCount);
            this.mainActivity.statusNotification.onAppChanged(r.uid);

            if (trustUser)
                this.mainActivity.appDataHelper.setSelectedLastTime(r.packageName, System.currentTimeMillis());

            // update duplicated uid
            for (Object item : this.items) {
                final ListRow row2 = (ListRow) item;

                // update status to its children
                if (row2.isGroup() && !row2.expanded) {
                    for (Object o : row2.group.getApps()) {
                        final AppEntry a2 = (AppEntry) o;

                        if (a2.uid == r.uid) {
                            a2.blocked = r.blocked;
                            a2.wifiBlocked = r.wifiBlocked;
                            a2.mobileBlocked = r.mobileBlocked;
                            if (!listChanged) listChanged = !a2.packageName.equals(r.packageName);
                        }
                    }
                }

                else if (row2.isApp()) {
                    final AppEntry a2 = row2.app;

                    if (a2.uid == r.uid) {
                        a2.blocked = r.blocked;
                        a2.wifiBlocked = r.wifiBlocked;
                        a2.mobileBlocked = r.mobileBlocked;
                        if (!listChanged) listChanged = !a2.packageName.equals(r.packageName);
                    }
                }
            }
        }

        return listChanged;
    }

    /**
     * Snapshots four summaries of the group's block state, recomputes blockedCount and reports
     * whether any summary changed; e.g. blockedCount 0 refreshed to 2 gives true. Returns false
     * without data or without a group.
     */
    public final boolean hasGroupChanged(AppGroup g) {
        if (!this.hasData || g == null) return false;

        final boolean oldBlocked = g.blockedCount > 0;
        final boolean allInternet = g.isInternetBlocked(false);
        final boolean allWifi = g.isWifiBlocked(false);
        final boolean allMobile = g.isMobileBlocked(false);

        // The refresh must come between the two sets of reads, since the second set is compared
        // against the snapshot.
        g.refreshBlockedCount();

        return oldBlocked != g.blockedCount > 0
                || allInternet != g.isInternetBlocked(false)
                || allWifi != g.isWifiBlocked(false)
                || allMobile != g.isMobileBlocked(false);
    }
}
