/*
 * Shows a full-screen about window with the app version and four links: three open web addresses
 * taken from string resources and one opens the in-app help screen. The constructor only stores
 * the context. Each show call builds a new dialog, inflates its layout, and wires every link and
 * button. Only then does it set the content and display the dialog. Web links go through openUrl,
 * which turns a missing handler app into a short toast.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.HelpActivity;

/**
 * Диалог с информацией о версии приложения
 */

public class AboutDialog {
    /**
     * Not a fragment: the dialog is rebuilt on each show call and is not kept across
     * configuration changes.
     */
    private Dialog dialog;
    private Context context;

    public AboutDialog(Context context) {
        this.context = context;
    }

    public void show() {
        dialog = new FullScreenDialog(context);
        // Inflated through the dialog window's inflater so the views use that window's context;
        // with a null parent the root layout params are not applied until setContentView.
        View content = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_about, null);

        (content.findViewById(R.id.link_site)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(context.getString(R.string.dlg_about_site_url));
            }
        });

        (content.findViewById(R.id.link_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(context.getString(R.string.dlg_about_info_url));
            }
        });

        (content.findViewById(R.id.link_support)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(context.getString(R.string.dlg_about_support_url));
            }
        });

        (content.findViewById(R.id.link_help)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpActivity.class);
                // A context that is not an Activity can start an activity only with this flag;
                // without it startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        ((TextView) content.findViewById(R.id.version)).setText(context.getString(R.string.dlg_about_caption, "4.8.0.17"));
        ((Button) content.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(content);

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };
        dialog.setOnCancelListener(cancelListener);

        dialog.show();
    }

    private void openUrl(String url) {
        try {
            // Uri.parse does not check the string; whether any app accepts it is only known when
            // startActivity runs.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Raised when no installed app handles ACTION_VIEW for this URI, for example on a
            // device without a browser; the toast is shown and the dialog stays open.
            Toast.makeText(context, R.string.error_not_supported_intent, Toast.LENGTH_SHORT).show();
        }
    }
}
