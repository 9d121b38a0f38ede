/*
 * Starts the main screen the way the launcher would, with three fake apps installed, and saves a
 * screenshot of the result. Each fake app gets a package, a label, an icon and a MAIN/LAUNCHER
 * activity in the shadow package manager. The activity is built from the app's own launch intent.
 * The main looper then runs for a while so the screen can fill in. The decor view is laid out and
 * drawn at a fixed size into target/start.png, and every visible text is printed.
 */
package dev.soldavo.android.netblocker;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The README's start command: `mvn test -Dtest=StartApp`. Starts the app as Android does, writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // Each row holds a package name and the label the screen should show for it.
        String[][] apps = {{"com.example.browser", "Browser"}, {"com.example.mail", "Mail"}, {"com.example.maps", "Maps"}};
        for (int i = 0; i < apps.length; i++) {
            PackageInfo p = new PackageInfo();
            p.packageName = apps[i][0];
            p.versionName = "1.0";
            p.requestedPermissions = new String[]{"android.permission.INTERNET"};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = p.packageName;
            // The uids run 10100, 10101 and 10102, so each app has its own uid.
            p.applicationInfo.uid = 10100 + i;
            p.applicationInfo.nonLocalizedLabel = apps[i][1];
            Shadows.shadowOf(ctx.getPackageManager()).installPackage(p);
            // Adding i times 0x300000 to the base color gives each icon a different color.
            Shadows.shadowOf(ctx.getPackageManager()).setApplicationIcon(p.packageName, new android.graphics.drawable.ColorDrawable(0xff3f51b5 + i * 0x300000));
            android.content.ComponentName main = new android.content.ComponentName(p.packageName, p.packageName + ".Main");
            android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // Adds a MAIN/LAUNCHER activity for each package, so queries for launchable activities
            // find the app.
            Shadows.shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
            Shadows.shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        // The launch intent comes from this app's own manifest, so the activity starts as it would
        // from the home screen.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Twenty steps of 100 ms advance the main looper by two seconds, so delayed work posted
        // during setup runs before drawing.
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        View root = a.getWindow().getDecorView();
        // An exact 1080 by 1920 measure makes the layout match the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root);
        System.out.println("screen: target/start.png");
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView. An INVISIBLE or GONE
     * view returns at once, so nothing inside it is printed.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
