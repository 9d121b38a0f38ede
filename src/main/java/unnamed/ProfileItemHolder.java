/*
 * Binds one profile to a tappable text row. A tap hands the bound profile to the adapter's
 * ProfileCallback. A long press opens a rename dialog whose OK button trims the input, then
 * consults one DispatchWrapper of kind 31, built over the profile and this holder, first as
 * NameValidator and then as NameChangeListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of the profile list: shows the name; a tap applies the profile; a long press opens the rename dialog, which checks
 * the name with a NameValidator and saves it with a NameChangeListener (both DispatchWrapper over
 * (profile, this)).
 */
public final class ProfileItemHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener,
        View.OnClickListener {
    public final ProfileListAdapter adapter;
    public final TextView nameText;
    /**
     * Null until bind runs; before that, both click handlers do nothing.
     */
    public Profile profile;

    public ProfileItemHolder(ProfileListAdapter adapter, TextView nameText) {
        super(nameText);
        this.adapter = adapter;
        this.nameText = nameText;
        // The row view itself takes both listeners, so the whole row is the touch target.
        nameText.setOnLongClickListener(this);
        nameText.setOnClickListener(this);
    }

    public void bind(Profile profile) {
        this.profile = profile;
        nameText.setText(profile.name);
    }

    @Override
    public void onClick(View v) {
        if (profile != null && adapter.callback != null) {
            adapter.callback.onProfileSelected(profile);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (profile != null) {
            showRenameDialog(v.getContext(), profile);
        }
        // Returning true consumes the long press, so no tap follows it.
        return true;
    }

    public void showRenameDialog(Context context, Profile target) {
        final DispatchWrapper handler = new DispatchWrapper(target, this, (byte) 31);
        final NameValidator validator = handler;
        final NameChangeListener listener = handler;
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(target.name);
        // The cursor is placed after the old name, so typing adds to its end.
        input.setSelection(input.getText().length());
        // Captured when the dialog opens, so the check for an unchanged name uses the name shown
        // at that moment.
        final String oldName = target.name;
        new AlertDialog.Builder(context)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        // An empty, unchanged or already used name is not saved.
                        if (TextUtils.isEmpty(name) || name.equals(oldName)) {
                            return;
                        }
                        // When the name is taken, the dialog closes with only a log entry; the
                        // user is shown nothing.
                        if (validator.checkNameExists(name)) {
                            AppLog.w("ProfileItemHolder: rename: name exists: " + name);
                            return;
                        }
                        listener.setName(name);
                    }
                })
                .show();
    }
}
