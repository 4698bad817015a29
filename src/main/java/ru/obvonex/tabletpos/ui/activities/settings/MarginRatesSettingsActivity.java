/*
 * Shows margin rates in a swipeable list. Tapping a row opens EditMarginRateActivity for that
 * rate, the add button opens it empty, and the first swipe-menu action deletes the rate. The inner
 * data source queries MarginRateService in getSubscriptions and keeps the cursor; refresh then
 * hands that same cursor to the adapter, so refresh only has data after getSubscriptions has run.
 * The adapter and list are built in onCreateContent and are read later by the click listeners and
 * by refresh.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.MarginRateService;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.ui.activities.AbstractDataManagementActivity;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.PercentItemAdapter;
import ru.obvonex.tabletpos.ui.widget.SwipeMenuUtils;

public class MarginRatesSettingsActivity extends AbstractDataManagementActivity {
    /**
     * Created once in onCreateContent and returned from createDataSource, so every request gets
     * the same instance and the same cursor field.
     */
    private MarginRateDataSource dataSource2;

    private FloatingActionButton addButton;
    private DataSourceAdapter<Rate> adapter;
    private SwipeMenuListView listView;

    public MarginRatesSettingsActivity() {
        super(false);
    }

    private void initList() {
        listView = (SwipeMenuListView) findViewById(R.id.list);
        SwipeMenuUtils.setupSwipeMenu(this, listView, new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 0, the first swipe-menu button, deletes; any other button index does
                // nothing. After the delete, reloadData is called so the list is rebuilt without
                // the removed rate.
                if (index == 0) {
                    Rate item = (Rate) adapter.getItem(position);
                    MarginRateService.getInstance().delete(item);
                    reloadData();
                }
                // In this list library, returning false lets the swipe menu close after the click.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Rate item = (Rate) adapter.getItem(position);
                Intent i = new Intent(MarginRatesSettingsActivity.this, EditMarginRateActivity.class);
                // The rate id under inMarginRateId tells the editor to open an existing rate; the
                // add button starts the same activity without this extra.
                i.putExtra("inMarginRateId", item.getId());
                // Uses the same request code as the add button, since both launch
                // EditMarginRateActivity.
                startActivityForResult(i, requestCodeFor(EditMarginRateActivity.class));
            }
        });

        View footerView = LayoutInflater.from(this).inflate(R.layout.item_footer, listView, false);
        // The footer is added as non-selectable, so taps on it do not reach the item click
        // listener. Because it comes after all rows, row positions still match adapter item
        // positions.
        listView.addFooterView(footerView, null, false);

        // Starts with a null source; refresh supplies the cursor later. Each rate's value fills
        // the price column, next to its name and code.
        adapter = new PercentItemAdapter<Rate>(null) {
            @Override
            protected BigDecimal getPrice(Rate item) {
                return item.getValue();
            }

            @Override
            protected String getName(Rate item) {
                return item.getName();
            }

            @Override
            protected String getCode(Rate item) {
                return item.getCode();
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_margin_rates);

        dataSource2 = new MarginRateDataSource();

        addButton = (FloatingActionButton) findViewById(R.id.button_add);
        initList();
    }

    @Override
    protected void onBindControls() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MarginRatesSettingsActivity.this, EditMarginRateActivity.class);
                startActivityForResult(i, requestCodeFor(EditMarginRateActivity.class));
            }
        });
    }

    @Override
    protected void onPostInit() {
        reloadData();
    }

    @Override
    protected boolean isEditMode() {
        // Editing margin rates needs the dictionaries settings right, the same right the receipt
        // and tax screens check.
        return performOperation(UserRight.SETTINGS_DICTIONARIES);
    }

    @Override
    public ActivityCallbacks createDataSource() {
        return dataSource2;
    }

    private class MarginRateDataSource implements ActivityCallbacks {
        /**
         * Holds the cursor from the latest getSubscriptions call; refresh reads it, so it is null
         * until a subscription pass has happened.
         */
        private Cursor2<Rate> marginRates;

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            Set<Cursor2<?>> modifiers = new HashSet<>();

            // A fresh query runs on every call and replaces the cursor that refresh will pass to
            // the adapter.
            marginRates = MarginRateService.getInstance().queryAll();
            modifiers.add(marginRates);

            return modifiers;
        }

        @Override
        public void refresh() {
            adapter.setSource(marginRates);
        }
    }
}
