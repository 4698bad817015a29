/*
 * Edits a tax group's name and its ordered list of tax rate positions, or starts a new group when
 * the intent has no group id. The list rates drives the whole screen: TaxRateAdapter wraps it, the
 * swipe menu removes from it, the add button appends to it, and the order dialog rewrites order
 * values and re-sorts it. loadTaxGroup, called from onPostInit, uses captionEdit and adapter, so
 * onCreateContent has to have run first. save writes the list back to the group or creates a new
 * one, then closes with RESULT_OK. onBackPressed asks for confirmation when hasChanges finds
 * edits.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.TaxDictionary;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.engine.goods.Goods;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.engine.goods.GoodsPosition;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.widget.SwipeMenuUtils;
import ru.evotor.utils.NumberUtils;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Редактирование группы ставок налогообложения
 */
public class EditTaxGroupActivity extends AbstractActivity {

    /**
     * ИД группы налогов
     */
    public static final String INTENT_ID_TAX_GROUP = "inTaxGroupId";

    /**
     * Поле для ввода названия группы
     */
    private EditText captionEdit;

    /**
     * Список позиций в группе налогов
     */
    private SwipeMenuListView listView;

    /**
     * Кнопка добавления ставки в группу
     */
    private FloatingActionButton addButton;

    /**
     * Список ставок
     */
    private List<GoodsPosition> rates = new ArrayList<>();

    /**
     * Группа налогов для редактирования
     */
    private GoodsGroup taxGroup;

    /**
     * Компаратор для сортировки позиций по полю order (порядок)
     */
    private Comparator<GoodsPosition> orderComparator = new Comparator<GoodsPosition>() {
        @Override
        public int compare(GoodsPosition o1, GoodsPosition o2) {
            // Sorts ascending by order using comparisons instead of subtracting two long values,
            // so any pair gives -1, 0 or 1 with no int cast. Collections.sort is stable, so
            // positions with equal orders keep their relative place.
            return (o1.getOrder() < o2.getOrder()) ? -1 : ((o1.getOrder() == o2.getOrder()) ? 0 : 1);
        }
    };

    /**
     * Адаптер списка
     */
    private TaxRateAdapter adapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Accept saves. save itself stays on the screen when the caption is empty or creating
            // a new group fails.
            case R.id.action_accept:
                save();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostInit() {
        // Loading is skipped once the inherited initialized flag is set. This keeps addAll in
        // loadTaxGroup from appending the group's rates to the list a second time.
        if (!initialized) {

            // -1 is the default when the extra is absent and means a new group; any other value is
            // looked up.
            long taxGroupId = getIntent().getLongExtra(INTENT_ID_TAX_GROUP, -1L);
            if (taxGroupId != -1L) {
                // Редактируем существующую группу
                loadTaxGroup(taxGroupId);
            }

            // Only existing groups are blocked while automatic exchange is on, so creating a new
            // group is still allowed. Closing the dialog finishes the activity without saving.
            if (taxGroup != null && ExchangeController.isAutoExchangeEnabled()) {
                // Редактирование запрещено
                showDialogById(R.string.editing_is_forbidden_use_back_office, new InfoMessageDialog.OnCloseListener() {
                    @Override
                    public void onClosed() {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_edit_tax_group);

        captionEdit = (EditText) findViewById(R.id.edit_caption);

        listView = (SwipeMenuListView) findViewById(R.id.list);

        // Контекстное меню удаления
        SwipeMenuUtils.setupSwipeMenu(this, listView, new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Удаляем ставку из группы
                if (index == 0) {
                    // Index 0 is the only menu item handled.
                    rates.remove(adapter.getItem(position));
                    adapter.notifyDataSetChanged();
                }

                // Returning false lets the swipe list close the opened menu after the click.
                return false;
            }
        });

        // Пустой вью для расширения списка под FAB
        View emptyView = LayoutInflater.from(this).inflate(R.layout.item_footer, listView, false);
        // The footer is added as not selectable, so it takes no item clicks. It follows the rows,
        // so item positions still match adapter indices.
        listView.addFooterView(emptyView, null, false);

        // The adapter is built on the rates list itself. Any change to rates shows up after
        // notifyDataSetChanged, with no copying into the adapter.
        adapter = new TaxRateAdapter(this, rates);
        listView.setAdapter(adapter);

        addButton = (FloatingActionButton) findViewById(R.id.button_add);
    }

    @Override
    protected void onBindControls() {
        // Добавление ставки
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Выбор ставок
                List<Goods> taxRates = TaxDictionary.fetchTaxRates(collectRates());
                // fetchTaxRates is given the rates already in the list. An empty result shows a
                // message and opens no dialog.
                if (taxRates.isEmpty()) {
                    // Больше ставок нет
                    showMessage(getString(R.string.edit_tax_group_a_msg_no_more_tax_rates));
                } else {

                    // Выбор ставок для добавления
                    MultiSelectDialog<Goods> taxRateSelectDialog = new MultiSelectDialog<>(EditTaxGroupActivity.this,
                            getString(R.string.edit_tax_group_a_select_tax_rates_title),
                            null, taxRates);
                    taxRateSelectDialog.setSelectionListener(new MultiSelectDialog.SelectionListener<Goods>() {
                        @Override
                        public void onSelected(List<Goods> choosenItems) {

                            // A null selection leaves the list unchanged.
                            if (choosenItems != null) {
                                // Ставки выбраны
                                long order = 0L;
                                // order ends as the largest order in the list, or 0 when the list
                                // is empty. New rates then get consecutive values above it; for
                                // example, existing orders 1 and 4 with two picked rates give them
                                // 5 and 6. This keeps rates sorted without a re-sort.
                                for (GoodsPosition next : rates) {
                                    order = (order < next.getOrder()) ? next.getOrder() : order;
                                }

                                // Новые ставки добавляются в конец списка
                                for (Goods nextRate : choosenItems) {
                                    // A new rate has a null id and takes the group being
                                    // edited, which is null for a new group.
                                    rates.add(new GoodsPosition(null, nextRate, taxGroup, ++order));
                                }

                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Select-all is turned off. The null cast picks the List overload of show.
                    taxRateSelectDialog.setSelectAllEnabled(false);
                    taxRateSelectDialog.show((List<Goods>) null);
                }
            }
        });

        // Установка порядка
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Устанавливаем новое значение для порядка
                final GoodsPosition rate = adapter.getItem(position);

                // The dialog title is the title string followed by the rate name, and the field
                // starts with the current order.
                SingleValueDialog orderValueDialog = new SingleValueDialog(EditTaxGroupActivity.this,
                        getString(R.string.edit_tax_group_a_edit_order_title) + rate.getRate().getName(),
                        Long.toString(rate.getOrder()),
                        new SingleValueDialog.Validator() {
                            @Override
                            public boolean validate(String input) {
                                // A null input changes nothing but still returns true.
                                if (input != null) {
                                    // The input is parsed as a decimal and truncated to a long.
                                    final long newValue = NumberUtils.parseDecimal(input).longValue();
                                    final GoodsPosition ratePos = adapter.getItem(position);

                                    // Смещаем уже имеющиеся значения порядка, если в этой позиции уже была другая позиция
                                    long startFrom = newValue;
                                    // Bumps colliding orders upward in a cascade and relies on
                                    // rates being sorted ascending. Each other position whose
                                    // order equals startFrom gets startFrom + 1, and startFrom
                                    // follows it. Example: A1, B2, C3, D5 with D set to 2 gives B
                                    // 3 and C 4, and D is skipped, so after the sort the list
                                    // reads A1, D2, B3, C4. Orders below the new value are passed
                                    // over untouched.
                                    for (GoodsPosition next : rates) {
                                        // The edited position is skipped so it is not shifted
                                        // against its own new value.
                                        if (next.equals(ratePos)) {
                                            continue;
                                        }
                                        // Once an order exceeds startFrom, the sorted list holds
                                        // no more collisions, so the loop ends.
                                        if (next.getOrder() > startFrom) {
                                            // Дальше по списку сдвигать нечего
                                            break;
                                        } else if (next.getOrder() == startFrom) {
                                             next.setOrder(++startFrom);
                                        }
                                    }

                                    // The new value is set after the shifting. Re-sorting then
                                    // restores the ascending order that the next edit's loop
                                    // relies on.
                                    ratePos.setOrder(newValue);
                                    Collections.sort(rates, orderComparator);
                                    adapter.notifyDataSetChanged();
                                }
                                // The validator rejects no input, so the dialog accepts whatever
                                // was entered.
                                return true;
                            }
                        });
                // Sets an empty label, then integer input between 0 and Limits.MAX_AMOUNT.
                orderValueDialog.setLabel("");
                orderValueDialog.setInputType(InputType.INTEGER_GROUP);
                orderValueDialog.setRange(BigDecimal.ZERO, Limits.MAX_AMOUNT);
                orderValueDialog.show();
            }
        });
    }

    /**
     * Собрать текущие ставки из списка в простой список ставок
     * @return  Список ставок для группы налогов
     */
    private List<Goods> collectRates() {
        // Takes the Goods of each position in current list order. The local list shadows the
        // field, which is reached through this.rates.
        List<Goods> rates = new ArrayList<>(this.rates.size());
        for (GoodsPosition next : this.rates) {
            rates.add(next.getRate());
        }
        return rates;
    }

    @Override
    protected boolean isEditMode() {
        // Edit mode follows the result of performOperation for the SETTINGS_DICTIONARIES right.
        return performOperation(UserRight.SETTINGS_DICTIONARIES);
    }

    @Override
    public void onBackPressed() {
        // При наличии изменений выводим сообщение о том, что они не будут сохранены при выходе
        if (hasChanges()) {
            // A yes answer runs the superclass back handling and leaves without saving. No, or a
            // null answer, keeps the screen open.
            YesNoDialog yesnoDialog = new YesNoDialog(this, getString(R.string.edit_tax_group_a_msg_exit_warning),
                    new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(final Boolean aBoolean) {
                            if (BooleanUtils.isTrue(aBoolean)) {
                                EditTaxGroupActivity.super.onBackPressed();
                            }
                        }
                    }
            );
            yesnoDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Загрузить группу налогов для ее редактирования
     * @param taxGroupId    ИД группы
     */
    private void loadTaxGroup(long taxGroupId) {
        taxGroup = TaxDictionary.findTaxGroup(taxGroupId, false);
        if (taxGroup != null) {
            captionEdit.setText(taxGroup.getName());
            // rates holds the group's own rate objects, so setOrder in the order dialog
            // changes them before save.
            rates.addAll(taxGroup.getRates());
            // Sorting on load sets up the ascending order that the shift loop in the order dialog
            // and the append in the add button depend on.
            Collections.sort(rates, orderComparator);
            adapter.notifyDataSetChanged();
        } else {
            // A group that cannot be found closes the activity instead of turning into a new
            // group.
            finish();
        }
    }

    /**
     * Выполнены изменения или нет
     * @return  Есть изменения или нет
     */
    private boolean hasChanges() {
        // For an existing group, this is true when the name differs or the position lists differ
        // by equals, meaning a different size or either list missing an element of the other. For
        // a new group, any caption text or any added rate counts as a change.
        return taxGroup != null ? !captionEdit.getText().toString().equals(taxGroup.getName())
                || rates.size() != taxGroup.getRates().size()
                || !rates.containsAll(taxGroup.getRates())
                || !taxGroup.getRates().containsAll(rates)
                : !captionEdit.getText().toString().equals("") || !rates.isEmpty();
    }

    /**
     * Сохранить изменения
     */
    private void save() {
        // An empty caption blocks saving and keeps the screen open with a message.
        if (!captionEdit.getText().toString().equals("")) {
            // The result intent carries no extras, so callers get only RESULT_OK.
            Intent returnIntent = new Intent();

            // Сохраняем
            if (taxGroup != null) {
                // Изменяем существующую группу
                taxGroup.setName(captionEdit.getText().toString());
                // The group's rates are replaced with the edited list in its current order.
                taxGroup.getRates().clear();
                taxGroup.getRates().addAll(rates);

                // The screen closes with RESULT_OK right after this update call.
                TaxDictionary.updateTaxGroup(taxGroup);
            } else {
                // Создаем новую запись
                taxGroup = TaxDictionary.createTaxGroup(captionEdit.getText().toString(), rates);
                // On null, the activity stays open with a message. taxGroup is null again, so the
                // next save tries creating the group once more.
                if (taxGroup == null) {
                    showMessage(getString(R.string.edit_tax_group_a_failed_to_add_msg));
                    return;
                }
            }

            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            showMessage(getString(R.string.edit_tax_group_a_msg_empty_caption));
        }
    }

    /**
     * Адаптер списка
     */
    private class TaxRateAdapter extends ArrayAdapter<GoodsPosition> {

        protected LayoutInflater inflater;

        public TaxRateAdapter(Context context, List<GoodsPosition> rates) {
            super(context, R.layout.item_tax_group_rate, rates);
            // getView is overridden, so rows are inflated by this inflater and not by the
            // ArrayAdapter's own row handling.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored as the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                // Inflating with no parent means the layout parameters of the row's root are not
                // applied.
                convertView = inflater.inflate(R.layout.item_tax_group_rate, null);
                viewHolder = new ViewHolder();
                viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.tax_rate_description);
                viewHolder.orderView = (TextView) convertView.findViewById(R.id.order);
                viewHolder.percentView = (TextView) convertView.findViewById(R.id.tax_rate_percent);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            GoodsPosition rate = getItem(position);
            // A null item leaves a recycled row showing its previous texts.
            if (rate != null) {
                // The description joins the rate's name and code through formatCashierLabel, with
                // null as the third argument.
                viewHolder.descriptionView.setText(MoneyFormatter.formatCashierLabel(rate.getRate().getName(),
                        rate.getRate().getCode(), null));
                // The order shown is the rate's order.
                viewHolder.orderView.setText(getString(R.string.edit_tax_group_a_order, rate.getOrder()));
                // The rate percentage is read from the rate's percent and shown with two decimals.
                viewHolder.percentView.setText(String.format(getString(R.string.percent_template), MoneyFormatter.formatTwoDecimals(rate.getRate().getPercent())));
            }

            return convertView;
        }

        private class ViewHolder {
            TextView descriptionView;
            TextView orderView;
            TextView percentView;
        }
    }
}
