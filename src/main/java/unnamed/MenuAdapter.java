/*
 * Turns an array of string resource ids into popup rows: the base ArrayAdapter holds the ids, and
 * getView resolves each id to its text in the platform's one-line list item layout, reusing a
 * recycled row when one is passed in.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dev.soldavo.android.netblocker.MainActivity;

/**
 * Items of an app row's "more" popup (Launch, App info): one row per string id.
 */
public final class MenuAdapter extends ArrayAdapter<Integer> {
    public final MainActivity activity;

    public MenuAdapter(Context context, Integer[] stringIds, MainActivity activity) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1, stringIds);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = (convertView != null) ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        final TextView text = view.findViewById(android.R.id.text1);
        final Integer id = getItem(position);
        // A null item shows as an empty row, because unboxing it for getString would throw.
        text.setText(id == null ? "" : getContext().getString(id));
        return view;
    }
}
