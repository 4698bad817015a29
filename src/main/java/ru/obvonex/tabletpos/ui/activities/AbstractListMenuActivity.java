/*
 * Shows a menu list whose entries subclasses collect in loadItems.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.ListMenu;

public abstract class AbstractListMenuActivity extends AbstractActivity {
    private ListMenu listMenu;
    protected List<ListMenu.MenuItem2> items = new ArrayList<>();

    @Override
    protected void onPostInit() {

    }

    /**
     * Rebuilds the menu by emptying the shared items list, letting loadItems refill it and handing
     * it to the widget. listMenu is set in onCreateContent, so call this only after that.
     */
    protected void refreshItems() {
        items.clear();
        loadItems();
        listMenu.setItems(items);
    }

    protected abstract void loadItems();

    @Override
    protected void onBindControls() {

    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list_menu);

        listMenu = (ListMenu) findViewById(R.id.list_menu);
    }
}
