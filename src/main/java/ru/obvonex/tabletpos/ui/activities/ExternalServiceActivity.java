/*
 * Shows the configured external service page in a WebView built in code, titled with the
 * configured header. Links that DeepLinkHandler recognizes are caught before loading: each is
 * parsed into an operation type, which is passed by ordinal to ExternalServicePaymentActivity.
 * Every other link loads in the WebView as usual. On a session restore, onPostInit reopens the
 * saved activity once, and only if the user holds its permissions.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.deeplink.DeepLinkHandler;
import ru.obvonex.tabletpos.engine.deeplink.InvalidHostException;
import ru.obvonex.tabletpos.engine.deeplink.UnsupportedOperationTypeException;
import ru.obvonex.tabletpos.engine.model2.OperationType;

/**
 * The external service of the main menu: its page (settings externalServiceHeader and
 * externalServiceUrl). A tabletpos-app:// link on the page fills the receipt (DeepLinkHandler) and
 * opens its payment; a receipt left unpaid is resumed from the restore info.
 */
public class ExternalServiceActivity extends AbstractActivity {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(AppSettings.getInstance().getExternalServiceHeader());
        // Without a custom client, WebView hands clicked links to another app; returning false
        // keeps ordinary links in this view, and returning true stops the load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!DeepLinkHandler.isDeepLink(url))
                    return false;
                startPayment(url);
                return true;
            }
        });
        webView.loadUrl(AppSettings.getInstance().getExternalServiceUrl());
    }

    private void startPayment(String link) {
        try {
            // A link with an unrecognized host or operation type throws one of the caught
            // exceptions, which shows a message and opens nothing.
            OperationType type = DeepLinkHandler.parseActionType(link, sessionManager);
            Intent intent = new Intent(this, ExternalServicePaymentActivity.class);
            // ExternalServicePaymentActivity rebuilds the type from this ordinal, so both sides
            // rely on the same OperationType order.
            intent.putExtra("IN_OPERATION_TYPE_ORDINAL", type.ordinal());
            startActivityForResult(intent, requestCodeFor(ExternalServicePaymentActivity.class));
        } catch (InvalidHostException | UnsupportedOperationTypeException e) {
            showMessageById(R.string.external_service_a_unsupported_link);
        }
    }

    @Override
    protected void onBindControls() {
    }

    @Override
    protected void onPostInit() {
        if (hasRestoreExtra) {
            RestoreSessionInfo info = getRestoreSessionInfo();
            if (info != null && info.activityClass != null && performOperations(info.permissions)) {
                Intent intent = new Intent(this, info.activityClass);
                intent.putExtra("EXTRA_IN_RESTORE_SESSION_INFO", info);
                startActivityForResult(intent, requestCodeFor(info.activityClass));
            }
            // Cleared whether or not an activity was started, so a later onPostInit call does not
            // attempt the restore again.
            hasRestoreExtra = false;
        }
    }

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.EXTERNAL_SERVICE);
    }
}
