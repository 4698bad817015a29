package ru.obvonex.tabletpos.engine.deeplink;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

/**
 * Takes the tabletpos-app://sell and tabletpos-app://payback_by_sum links that another app sends:
 * DeepLinkHandler fills the receipt, then the start screen offers to carry it out.
 */
public class DeepLinkActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getDataString();
        if (link != null && DeepLinkHandler.isDeepLink(link)) {
            try {
                DeepLinkHandler.parseActionType(link, sessionManager);
            } catch (Exception e) {
                Log.e("TabletPOS", "deep link " + link, e);
            }
        }
        startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
