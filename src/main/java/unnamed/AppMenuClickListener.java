/*
 * Shows a popup menu anchored to the row's more button, built from the adapter's shared
 * menuAdapter. The chosen entry either launches the app or opens its system settings page.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ListPopupWindow;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;

/**
 * "More" button of an app row (kind 0): a popup with Launch and App info.
 */
public final class AppMenuClickListener implements View.OnClickListener {
    public final byte kind;
    public final int position;
    public final AppListAdapter adapter;
    public final AppItemHolder holder;
    public final AppEntry app;

    public AppMenuClickListener(byte kind, int position, AppListAdapter adapter, AppItemHolder holder, AppEntry app) {
        this.kind = kind;
        this.position = position;
        this.adapter = adapter;
        this.holder = holder;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = adapter.mainActivity;
        // Without a menu adapter there is nothing to show, so the click is ignored.
        if (adapter.menuAdapter == null) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAnchorView(v);
        popup.setAdapter(adapter.menuAdapter);
        // The adapter's menuCount is passed as the popup's content width in pixels.
        popup.setContentWidth(adapter.menuCount);
        // Modal, so the popup receives all touch and key input while it is shown.
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, which, id) -> {
            // Dismissed first, so the popup is closed before another screen opens.
            popup.dismiss();
            final Integer item = adapter.menuAdapter.getItem(which);
            // Any entry other than the launch string, including a null item, opens the app's
            // settings.
            if (item != null && item == R.string.launch) {
                launch(activity);
            }
            else {
                AppUtils.openAppSettings(activity, app.packageName);
            }
        });
        popup.show();
    }

    /**
     * An app with no launch intent (no launcher activity) is skipped without any message; any
     * failure to start it is logged rather than thrown.
     */
    public void launch(MainActivity activity) {
        try {
            final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(app.packageName);
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
        catch (Exception e) {
            AppLog.e("MainActivity: launch " + app.packageName + ": " + e);
        }
    }
}
