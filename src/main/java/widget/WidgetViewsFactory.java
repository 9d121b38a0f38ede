package widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import data.NetworkUsageProvider;
import dev.soldavo.android.netblocker.model.ProfileItem;
import unnamed.AppLog;

/**
 * The rows of the widget's profile list: one per saved profile, in the order they were saved.
 * Each row's fill-in intent carries the profile id, name and blocked uids, which the provider's
 * "action_change_profile" template turns into the apply broadcast.
 */
public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    public final Context context;
    public final Intent intent;
    private final ArrayList<ProfileItem> profiles = new ArrayList<>();

    public WidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        ArrayList<ProfileItem> loaded = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(NetworkUsageProvider.PROFILES_URI, null, null, null, "_id ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                loaded.add(new ProfileItem(
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("value")),
                        cursor.getString(cursor.getColumnIndexOrThrow("note")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("updated_time"))));
            }
        } catch (Exception e) {
            AppLog.w("WidgetViewsFactory: load profiles: " + e);
        }
        synchronized (profiles) {
            profiles.clear();
            profiles.addAll(loaded);
        }
    }

    @Override
    public void onDestroy() {
        synchronized (profiles) {
            profiles.clear();
        }
    }

    @Override
    public int getCount() {
        synchronized (profiles) {
            return profiles.size();
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        ProfileItem profile;
        synchronized (profiles) {
            if (position < 0 || position >= profiles.size()) {
                return null;
            }
            profile = profiles.get(position);
        }
        RemoteViews row = new RemoteViews(context.getPackageName(), android.R.layout.simple_list_item_1);
        row.setTextViewText(android.R.id.text1, profile.name);
        Intent fillIn = new Intent();
        fillIn.putExtra("extra_profile_id", profile.id);
        fillIn.putExtra("extra_profile_name", profile.name);
        fillIn.putExtra("extra_profile_selected_uids", profile.value);
        row.setOnClickFillInIntent(android.R.id.text1, fillIn);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        synchronized (profiles) {
            return position < profiles.size() ? profiles.get(position).id : position;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
