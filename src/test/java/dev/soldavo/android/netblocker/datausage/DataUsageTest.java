/*
 * Drives the per-app and overall data usage screens with fake usage records served by ShadowStats.
 * Each test fills the static BUCKETS list, opens a screen, and uses await to idle the main looper
 * until the background load has posted its result, then checks bars, list rows, visibility and
 * labels. It also checks DataUsageHelper's tab-to-network mapping, its per-day bucketing and the
 * byte formatting on its own, and writes PNG snapshots of two screens.
 */
package dev.soldavo.android.netblocker.datausage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.BarEntry;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

import helpers.DataUsageHelper;

import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppUtils;

/**
 * The qualifiers fix a 360 by 640 dp xhdpi screen so layout, swipe distances and snapshots are
 * repeatable; native graphics mode lets the view draw into a real bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStats.class, ShadowStats.Rows.class}, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataUsageTest {
    // One day in milliseconds, used to place records on chart days.
    static final long DAY = 86_400_000L;
    static final int MOBILE = ConnectivityManager.TYPE_MOBILE, WIFI = ConnectivityManager.TYPE_WIFI;

    // BUCKETS is static and shared by all tests, so it is emptied before each one.
    @Before
    public void clear() {
        ShadowStats.BUCKETS.clear();
        // A null proxy is registered for the network stats service so the stats manager can be
        // obtained; its queries are served by ShadowStats.
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                ReflectionHelpers.createNullProxy(INetworkStatsService.class));
        // The VPN service is not running: its Messenger is not bound (Robolectric would connect a null binder).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.os.Messenger");
    }

    // The array order must match what ShadowStats reads: type, uid, start, rx bytes, tx bytes.
    static void bucket(int type, int uid, long start, long rx, long tx) {
        ShadowStats.BUCKETS.add(new long[]{type, uid, start, rx, tx});
    }

    // Polls up to 200 times with 10 ms sleeps, about 2 seconds, idling the main looper each time
    // so results posted from the loading thread are delivered; it fails if the condition never
    // holds.
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // Draws the decor view into a bitmap of its own size and writes target/<name>.png; the view
    // has sizes only after the activity was made visible.
    static void png(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // Checks the chart has one entry per period day and returns the value of the given day.
    static float bar(DataUsageActivity a, int day) {
        List<BarEntry> values = a.barChart.getData().getDataSets().get(0).getValues();
        assertEquals(DataUsageHelper.DAYS, values.size());
        return values.get(day).getY();
    }

    @Test
    public void perAppScreenShowsDailyBarsAndSwitchesTabOnClick() throws Exception {
        // The start of the last day of the period, which the chart shows as day DAYS-1.
        long today = DataUsageHelper.periodStart() + (DataUsageHelper.DAYS - 1) * DAY;
        // uid 10123 has 3,000,000 mobile bytes today; uid 10999 is another app and must not count,
        // and the Wi-Fi record falls on the day before.
        bucket(MOBILE, 10123, today + 3_600_000L, 2_000_000, 1_000_000);
        bucket(MOBILE, 10999, today + 3_600_000L, 9_000_000, 0);
        bucket(WIFI, 10123, today - DAY + 60_000L, 4_000_000, 1_000_000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataUsageActivity.class)
                .putExtra("uid", 10123).putExtra("name", "Browser");
        DataUsageActivity a = Robolectric.buildActivity(DataUsageActivity.class, intent).setup().visible().get();
        assertEquals("Browser", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
        await(() -> a.barChart.getData() != null);
        // 2,000,000 received plus 1,000,000 sent give the 3,000,000 bar for today.
        assertEquals(3_000_000f, bar(a, DataUsageHelper.DAYS - 1), 1f);
        assertEquals(0f, bar(a, DataUsageHelper.DAYS - 2), 0f);
        assertEquals(View.VISIBLE, a.contentView.getVisibility());
        // The header begins with the formatted total for the shown tab.
        assertTrue(a.headerText.getText().toString().startsWith(AppUtils.formatBytes(a, 3_000_000)));
        png(a, "data_usage");

        a.findViewById(R.id.tab_wifi).performClick();
        assertEquals(2, a.selectedTab);
        // The loading view shows while the Wi-Fi data is read again.
        assertEquals(View.VISIBLE, a.loadingView.getVisibility());
        await(() -> "Wi-Fi".equals(a.barChart.getData().getDataSets().get(0).getLabel()));
        // 4,000,000 plus 1,000,000 on the day before today give 5,000,000, and the mobile record
        // no longer counts.
        assertEquals(5_000_000f, bar(a, DataUsageHelper.DAYS - 2), 1f);
        assertEquals(0f, bar(a, DataUsageHelper.DAYS - 1), 0f);
    }

    @Test
    public void swipeSwitchesTabsAndUsageRulesHold() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataUsageActivity.class).putExtra("name", "X");
        DataUsageActivity a = Robolectric.buildActivity(DataUsageActivity.class, intent).setup().visible().get();
        View root = a.findViewById(R.id.root_view);
        // A leftward drag from x 600 to x 100 on the root view moves to the Wi-Fi tab.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 900, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 900, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 900, 0));
        assertEquals(2, a.selectedTab);
        // No uid extra: nothing is read and every day stays 0.
        await(() -> a.barChart.getData() != null && a.selectedTab == 2);
        assertEquals(0f, bar(a, 0), 0f);

        // Tab choice: 1 is mobile, anything else Wi-Fi.
        assertEquals(MOBILE, DataUsageHelper.toNetworkType(1));
        assertEquals(WIFI, DataUsageHelper.toNetworkType(2));
        // Day bucketing: a record before the period counts on day 0, late at night on its own day.
        long start = DataUsageHelper.periodStart();
        // Three records for uid 7: one a day before the period, one in the last millisecond of day
        // 0, and one on day 5.
        bucket(WIFI, 7, start - DAY, 1, 0);
        bucket(WIFI, 7, start + DAY - 1, 10, 0);
        bucket(WIFI, 7, start + 5 * DAY, 100, 200);
        long[] days = new DataUsageHelper(a).getDailyUsage(7, 2);
        // The early record (1) and the late one (10) both land on day 0, giving 11.
        assertEquals(11, days[0]);
        assertEquals(0, days[1]);
        // Received and sent bytes add up: 100 plus 200 give 300.
        assertEquals(300, days[5]);
        // Byte formatting of the header and the axis labels.
        assertEquals("1.50 MB", AppUtils.formatBytes(a, 1_500_000));
        // The left axis shows 0 as plain "0" and other values in bytes units with one decimal.
        assertEquals("0", a.barChart.getAxisLeft().label(0f));
        assertEquals("2.0 MB", a.barChart.getAxisLeft().label(2_000_000f));
    }

    // A row is either a plain TextView or a group whose second child is a group with the text in
    // its first child.
    static String rowText(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        return row instanceof TextView ? ((TextView) row).getText().toString()
                : ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0)).getText().toString();
    }

    @Test
    public void overallScreenListsAppsAndRefreshesOnPull() throws Exception {
        // A minute in the past keeps the records inside the current period.
        long now = System.currentTimeMillis() - 60_000L;
        bucket(WIFI, 1000, now, 7_000_000, 0);
        bucket(MOBILE, 10123, now, 1_000_000, 0);
        // Opened from the main screen's options menu.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_option_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the overall usage item straight from the popup menu's click listener, as a tap on
        // it would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_overall_data_usage));
        // The main screen starts the overall screen for a result, and that intent opens it here.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        OverallDataUsageActivity a = Robolectric.buildActivity(OverallDataUsageActivity.class, opened).setup().visible().get();
        // The two uids yield three list items.
        await(() -> a.adapter.getItemCount() == 3);
        RecyclerView list = a.findViewById(R.id.list);
        assertTrue(rowText(list, 0).contains(AppUtils.formatBytes(a, 7_000_000)));
        // uid 1000 is shown by name and uid 10123, which has no installed package here, by its
        // number.
        assertEquals("Android system", rowText(list, 1));
        assertEquals("UID: 10123", rowText(list, 2));
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        assertTrue(!a.swipeRefresh.isRefreshing());
        png(a, "overall_data_usage");

        // A new uid is added before the pull so the refresh must read the records again.
        bucket(MOBILE, 10200, now, 500, 0);
        View pull = a.swipeRefresh;
        long t = SystemClock.uptimeMillis();
        // A downward drag of 500 px from the top of the refresh layout triggers its refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        await(() -> a.adapter.getItemCount() == 4);
        assertEquals("UID: 10200", rowText(list, 3));
    }

    @Test
    public void overallScreenShowsEmptyViewAndRetries() throws Exception {
        // With no records the screen ends on the empty view with the refresh indicator stopped.
        OverallDataUsageActivity a = Robolectric.buildActivity(OverallDataUsageActivity.class).setup().visible().get();
        View empty = a.findViewById(R.id.empty_view);
        await(() -> empty.getVisibility() == View.VISIBLE && !a.swipeRefresh.isRefreshing());
        assertEquals(0, a.adapter.getItemCount());

        // One record for uid 1000 makes the retry button load two items and hide the empty view.
        bucket(WIFI, 1000, System.currentTimeMillis() - 60_000L, 100, 0);
        a.findViewById(R.id.empty_view_retry).performClick();
        await(() -> a.adapter.getItemCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
