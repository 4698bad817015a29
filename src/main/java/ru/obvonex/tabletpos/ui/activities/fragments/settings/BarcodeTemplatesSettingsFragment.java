/*
 * Lists the stored label templates and lets the user edit, add or delete them. The fragment serves
 * as its own data provider through a cached DataSource: getSubscriptions loads every template into
 * a fresh Cursor2, and refresh hands that cursor to the list adapter. A tap on a row opens
 * EditBarcodeTemplateActivity with the template id. The add button opens the same editor with no
 * id. Swiping a row and choosing the first menu action asks for confirmation, then deletes the
 * template through BarcodeTemplateManager and calls reload.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.BarcodeTemplateManager;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.model.label.LabelTemplate;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractDataManagementFragment;
import ru.obvonex.tabletpos.ui.activities.settings.EditBarcodeTemplateActivity;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.widget.SwipeMenuUtils;

import org.apache.commons.lang3.BooleanUtils;

public class BarcodeTemplatesSettingsFragment extends AbstractDataManagementFragment {
    @Bind(R.id.list)
    SwipeMenuListView listView;
    @Bind(R.id.button_add)
    FloatingActionButton buttonAdd;
    private String deleteConfirmationText;

    private DataSourceAdapter<LabelTemplate> adapter;
    private ActivityCallbacks dataSource;

    public BarcodeTemplatesSettingsFragment() {
        super(true);
    }

    @Override
    protected void loadData() { // заполнение начальных значений
        reload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_barcode_templates;
    }

    /**
     * The list and its adapter are set up before the add button is wired.
     */
    @Override
    protected void onViewReady(LayoutInflater inflater, View container, Bundle savedInstanceState) {
        setupListView(inflater);
        releaseSources();
    }

    private void setupListView(LayoutInflater inflater) {
        SwipeMenuUtils.setupSwipeMenu(getActivity(), listView, new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Only the first swipe action is handled, as a delete request. Any other index is
                // ignored.
                if (index == 0) {
                    showPosition((LabelTemplate) adapter.getItem(position));
                }
                return false;
            }
        });

        // обработка клика - переходим на форму редактировании шаблона
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to adapter items, because the footer is added after every
                // row and is made non-selectable below.
                LabelTemplate labelTemplate = (LabelTemplate) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), EditBarcodeTemplateActivity.class);
                // The editor receives the template id under the key "inBarcodeTemplateId". The
                // request code is taken from getRequestCode for the editor's class.
                intent.putExtra("inBarcodeTemplateId", labelTemplate.getId());
                startActivityForResult(intent, getRequestCode(EditBarcodeTemplateActivity.class));
            }
        });

        // добавляем в конце позицию чтобы на нее можно было задвинуть кнопку
        View footer = inflater.inflate(R.layout.item_footer, listView, false);
        // The final false makes the footer non-selectable, so taps on this spacer never reach the
        // item click handler.
        listView.addFooterView(footer, null, false);

        // The adapter starts with a null source and gets its data only when DataSource.refresh
        // supplies a cursor.
        adapter = new TextDataAdapter<>(null);
        listView.setAdapter(adapter);
    }

    @Override
    protected void prepareView() {
        Resources res = getResources();
        deleteConfirmationText = res.getString(R.string.barcode_template_settings_a_delete_confirmation);
    }

    /**
     * Wires the add button to open the template editor with no template id extra.
     */
    protected void releaseSources() {
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity2(EditBarcodeTemplateActivity.class);
            }
        });
    }


    @Override
    public ActivityCallbacks createContent() {
        // The DataSource is created once and then reused, so every createContent call returns the
        // same instance and its loader field.
        if (dataSource == null) {
            dataSource = createDataSource();
        }
        return dataSource;
    }

    private ActivityCallbacks createDataSource() {
        return new DataSource();
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    /**
     * Only an explicit true from the dialog deletes the template, because BooleanUtils.isTrue
     * treats null and false alike. The list is reloaded after the template is deleted.
     */
    private void showPosition(final LabelTemplate template) {
        new YesNoDialog(getActivity(), deleteConfirmationText, new YesNoDialog.ResultCallback() {
            @Override
            public void onResult(Boolean result) {
                if (BooleanUtils.isTrue(result)) {
                    BarcodeTemplateManager.getInstance().deleteTemplate(template.getId());
                    reload();
                }
            }
        }).show();
    }

    private class DataSource implements ActivityCallbacks {

        /**
         * Holds the cursor from the most recent getSubscriptions call. refresh reads this field,
         * so before any subscription it would give the adapter a null source.
         */
        private Cursor2<LabelTemplate> loader;

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            Set<Cursor2<?>> result = new HashSet<>();
            // Each call loads a new cursor and replaces the previous one, so the next refresh
            // shows the latest load.
            loader = BarcodeTemplateManager.getInstance().loadAllTemplates();
            result.add(loader);
            return result;
        }

        @Override
        public void refresh() {
            // Before setupListView has created the adapter, refresh does nothing.
            if (adapter != null) {
                adapter.setSource(loader);
            }
        }
    }
}
