/*
 * Hosts the barcode template editor fragment in the layout's container and passes it the template
 * id taken from the launching intent. The fragment is added only when no fragment with its tag
 * exists yet. Editing requires SETTINGS_DICTIONARIES.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.EditBarcodeTemplateFragment;

public class EditBarcodeTemplateActivity extends AbstractActivity {
    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_DICTIONARIES);
    }

    @Override
    protected void onPostInit() {
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_edit_barcode_template);

        // если это не первый вызов метода - тогда фрагмент с такой формой уже есть.
        FragmentManager fm = getSupportFragmentManager();
        // This tag must match the one used in the add below; otherwise the lookup never finds the
        // fragment and a second editor is stacked on the first.
        Fragment fragment = fm.findFragmentByTag("TAG_EDIT_BARCODE_TEMPLATE_FRAGMENT");
        if (fragment == null) {
            EditBarcodeTemplateFragment templateFragment =
                    EditBarcodeTemplateFragment.newInstance(getIntent().getLongExtra("inBarcodeTemplateId", -1L));
            fm.beginTransaction().add(R.id.container, templateFragment,
                    "TAG_EDIT_BARCODE_TEMPLATE_FRAGMENT").commit();
        }
    }

    @Override
    protected void onBindControls() {
    }

}
