/*
 * Checks when the app asks for ads and when it skips them. The main screen test checks the banner
 * and background ad state after start-up. It checks that a foreground only raises the stored open
 * count, and that the privacy options item applies the show_ads setting again. The gating test
 * rebuilds DataUsageActivity after each preference change and sees whether it created an ad view.
 * It also checks PermissionUtils.isAdsAllowed against consent states. The last test calls
 * AppEventHandler's error callback directly and records what reaches a WebLoadListener.
 */
package dev.soldavo.android.netblocker.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.lifecycle.ProcessLifecycleOwner;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.datausage.DataUsageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import prefs.PreferenceStore;
import unnamed.AdLoadError;
import unnamed.AppEventHandler;
import unnamed.ConsentHelper;
import unnamed.PermissionUtils;
import unnamed.WebLoadListener;

@RunWith(RobolectricTestRunner.class)
public class AdsGatingTest {
    Application app;
    PreferenceStore prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("android.os.Messenger"); // VPN not running
        prefs = new PreferenceStore(app, false);
    }

    static void idle() {
        // Runs only the tasks that are due now and does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenAsksForAdsGetsNoneAndGoesOnPrivacyOptionsApplyTheSetting() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(a.bannerAds.enabled);
        assertNotNull(a.bannerAds.adContainer);
        assertTrue(a.backgroundAdWorker.active);
        // The stand-in fills no ad: the banner space stays hidden and the screen works on.
        assertEquals(View.GONE, a.findViewById(R.id.banner_ad_layout).getVisibility());
        assertFalse(a.isFinishing());
        // App-open ads: the first foregrounds (the lifecycle library's onStart) are only counted.
        AdsApplication ads = (AdsApplication) app;
        // Gives the ad manager an activity before the foreground event is sent.
        ads.currentActivity = a;
        int count = ads.appOpenAdManager.openAppCount;
        ads.onStart(ProcessLifecycleOwner.get());
        // The count is stored as a string, so the expected value is turned into one too, for
        // example 3 becomes "3".
        assertEquals(Integer.toString(count + 1), prefs.getString("open_app_count_for_open_ads"));

        // Ads turned off, then "Privacy options": no form is required; the ads setting applies again.
        prefs.putBoolean("show_ads", false);
        a.findViewById(R.id.menu_option_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly, since the popup itself is not clicked.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_ad_privacy));
        idle();
        assertFalse(a.bannerAds.enabled);
        assertNull(a.bannerAds.adContainer);
    }

    /**
     * Builds a new DataUsageActivity on each call, so the ad checks run again with the current
     * preferences. A non-null adView means an ad was asked for.
     */
    boolean screenAsksForAd() {
        Intent intent = new Intent(app, DataUsageActivity.class).putExtra("name", "X");
        DataUsageActivity a = Robolectric.buildActivity(DataUsageActivity.class, intent).setup().get();
        idle();
        return a.adController.adView != null;
    }

    @Test
    public void adsAreSkippedForHideAdsShowAdsOffPremiumAndMissingConsent() {
        assertTrue(screenAsksForAd());
        // An expiry 3,600,000 ms (one hour) in the future hides ads.
        prefs.putString("hide_ads_expiration_time", Long.toString(System.currentTimeMillis() + 3_600_000L));
        assertFalse(screenAsksForAd());
        // An expiry one millisecond in the past has run out, so ads come back.
        prefs.putString("hide_ads_expiration_time", Long.toString(System.currentTimeMillis() - 1));
        assertTrue(screenAsksForAd());
        prefs.putBoolean("show_ads", false);
        assertFalse(screenAsksForAd());
        prefs.putBoolean("show_ads", true);
        prefs.putBoolean("purchased_donate_small", true);
        assertFalse(screenAsksForAd());
        assertFalse(PermissionUtils.isAdsAllowed(app, prefs));
        // Clearing the purchase flag lets the consent checks below depend on consent alone.
        prefs.putBoolean("purchased_donate_small", false);

        // Consent: ads are requested only once consent is not required or obtained.
        ConsentHelper consent = ConsentHelper.getInstance(app);
        consent.consentStatus = ConsentHelper.STATUS_REQUIRED;
        assertFalse(PermissionUtils.isAdsAllowed(app, prefs));
        consent.consentStatus = ConsentHelper.STATUS_OBTAINED;
        assertTrue(PermissionUtils.isAdsAllowed(app, prefs));
    }

    @Test
    public void imageWebViewFailsOnlyWhenItsPageFails() {
        // A one-element array lets the anonymous listener record what it was given.
        final String[] seen = {null};
        WebLoadListener view = new WebLoadListener() {
            @Override
            public void onComplete() {
                seen[0] = "complete";
            }

            @Override
            public void onError(AdLoadError error) {
                seen[0] = error.message;
            }
        };
        AppEventHandler handler = new AppEventHandler(view, (byte) 0);
        // With true as the last argument the error reaches onError, and the message carries the
        // error code -2.
        handler.onReceivedError("net::ERR_INTERNET_DISCONNECTED", -2, "https://ads.test/", true);
        assertTrue(seen[0], seen[0].startsWith("Image Web View failed to load. Error code: -2"));
        // With false, even a 404 ends in onComplete.
        handler.onReceivedError("Not Found", 404, "https://ads.test/a.png", false);
        assertEquals("complete", seen[0]);
    }
}
