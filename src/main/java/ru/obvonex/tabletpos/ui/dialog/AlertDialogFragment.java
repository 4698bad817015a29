/*
 * Shows a message with a Done button as a retained DialogFragment found by the tag
 * "dialog_fragment". Create it with newInstance first, because setMessage and setMessageResource
 * write into the arguments Bundle created there. Then call showIn, which adds it under the tag
 * that dismissExisting looks up. onCreateDialog inflates the message layout, binds the text from
 * the arguments, and wires Done and the dialog listeners to notifyCallback, so the optional
 * DismissCallback runs at most once.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;

public class AlertDialogFragment extends DialogFragment {

    public interface DismissCallback {
        void onDismissed();
    }

    private View contentView;
    /**
     * Set through setCallback and cleared by notifyCallback after its first call; with
     * setRetainInstance it stays with the fragment instance across rotation.
     */
    private DismissCallback callback;

    public static AlertDialogFragment newInstance() {
        AlertDialogFragment fragment = new AlertDialogFragment();
        // Keeps this instance, and with it the callback field, across configuration changes
        // instead of rebuilding the fragment from its arguments.
        fragment.setRetainInstance(true);
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static void dismissExisting(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag("dialog_fragment") != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("dialog_fragment");
            // commitNow removes the fragment before this method returns; a dialog added by showIn
            // is only found here once its asynchronous commit has run.
            fragmentManager.beginTransaction().remove(fragment).commitNow();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        View view = contentView;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.dlg_info_message, null);
            bindMessage((TextView) view.findViewById(R.id.tv_message));
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                notifyCallback();
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                notifyCallback();
            }
        };

        dialog.setOnDismissListener(dismissListener);
        dialog.setOnCancelListener(cancelListener);

        Button buttonDone = (Button) view.findViewById(R.id.button_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Done and both listeners all call notifyCallback; its null check and reset keep
                // the callback to a single call even if more than one of these paths runs for the
                // same close.
                notifyCallback();
            }
        });

        return dialog;
    }

    public AlertDialogFragment setCallback(DismissCallback callback) {
        this.callback = callback;
        return this;
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.onDismissed();
            callback = null;
        }
    }

    private void bindMessage(TextView messageView) {
        // "message" wins over "message_resource" when both are set; with neither, the text view
        // keeps its layout text and visibility.
        if (getArguments().containsKey("message")) {
            messageView.setText(getArguments().getCharSequence("message"));
            messageView.setVisibility(View.VISIBLE);
        } else if (getArguments().containsKey("message_resource")) {
            messageView.setText(getArguments().getInt("message_resource"));
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public AlertDialogFragment setMessage(CharSequence message) {
        getArguments().putCharSequence("message", message);
        return this;
    }

    public AlertDialogFragment setMessageResource(int stringResId) {
        getArguments().putInt("message_resource", stringResId);
        return this;
    }

    /**
     * commit, not commitNow: a screen that shows the dialog from a fragment's onResume is inside
     * the fragment manager's own transaction, where commitNow throws.
     */
    public AlertDialogFragment showIn(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction().add(this, "dialog_fragment").commit();
        return this;
    }
}
