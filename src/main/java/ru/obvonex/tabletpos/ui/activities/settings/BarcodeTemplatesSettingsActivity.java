/*
 * Shows the barcode template settings layout; it has no controls to bind and no post-init work,
 * and editing requires SETTINGS_DICTIONARIES.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;

/**
 * Настройка шаблонов кода ШК
 */

public class BarcodeTemplatesSettingsActivity extends AbstractActivity {

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_DICTIONARIES);
    }

    @Override
    protected void onPostInit() {
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout supplies all content, which is why onPostInit and onBindControls stay empty.
        setContentView(R.layout.activity_settings_barcode_templates);
    }

    @Override
    protected void onBindControls() {
    }
}
