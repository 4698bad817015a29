/*
 * Shows a wait message as a retained DialogFragment styled as a bottom sheet, added and removed
 * under the tag "progress_dialog_fragment". newInstance creates the arguments Bundle that
 * setMessage and setMessageResource fill, and showIn adds the fragment. The cancel button is
 * hidden and the fragment is not cancelable, so back presses and outside taps leave it open. It is
 * removed through dismissExisting or by a dismiss from code.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setRetainInstance(true);
        // Blocks the back press and outside taps, so only code can remove the wait dialog.
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setStyle(ProgressDialogFragment.STYLE_NORMAL, R.style.EvotorDialogBottomSheet);
        return fragment;
    }

    public static void dismissExisting(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag("progress_dialog_fragment") != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("progress_dialog_fragment");
            // commitNow removes the fragment before this method returns; a fragment just added by
            // showIn is only found after its asynchronous commit has run.
            fragmentManager.beginTransaction().remove(fragment).commitNow();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        View contentView = View.inflate(getContext(), R.layout.dlg_wait_message, null);
        TextView message = (TextView) contentView.findViewById(R.id.regular_text);

        bindMessage(message);

        // hide cancel button
        Button cancelButton = (Button) contentView.findViewById(R.id.button_cancel);
        cancelButton.setVisibility(View.GONE);

        dialog.setContentView(contentView);
        return dialog;
    }

    private void bindMessage(TextView messageView) {
        if (getArguments().containsKey("message")) {
            messageView.setText(getArguments().getCharSequence("message"));
        } else if (getArguments().containsKey("message_resource")) {
            // The resource id is resolved to text through getResources before it is set.
            messageView.setText(getResources().getText(getArguments().getInt("message_resource")));
        } else {
            // With no message in the arguments, the default progress text fills the view.
            messageView.setText(R.string.default_progress_text);
        }
    }

    public ProgressDialogFragment setMessage(CharSequence message) {
        getArguments().putCharSequence("message", message);
        return this;
    }

    public ProgressDialogFragment setMessageResource(int stringResId) {
        getArguments().putInt("message_resource", stringResId);
        return this;
    }

    /**
     * commit, not commitNow: a screen that shows the dialog from a fragment's onResume is inside
     * the fragment manager's own transaction, where commitNow throws.
     */
    public ProgressDialogFragment showIn(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction().add(this, "progress_dialog_fragment").commit();
        return this;
    }
}
