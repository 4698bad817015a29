/*
 * Lists the CodedItem transactions that TransactionsLoader pulls from engineState, and lets the
 * user send an EGAIS beer write-off for a tapped item. Tapping an item runs an RxJava chain on the
 * main thread: a product-info picker, then a count dialog, then sendDocument, which calls the
 * storage on a new thread behind a progress dialog. reloadItems fetches a fresh cursor and gives
 * it to the adapter on the main thread; it runs after init, after each tap's result, after a
 * successful send and after the menu's bulk auto-send. MatchingAdapter works out each row's
 * matching status again every time the row is bound.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.crashlytics.android.Crashlytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.filter.ItemOperandPair;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.data.filter.error.InvalidStateException;
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.EgaisException;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.ExciseCodes;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.CodedItem;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class EgaisBeerAlcocodeMatchingActivity extends AbstractActivity{

    /**
     * Created in onCreateContent and reused by every reloadItems call; it keeps the cursor it
     * fetched last.
     */
    private TransactionsLoader loader;

    @Bind(R.id.transactions_list)
    public ListView listTransaction;

    /**
     * Set to a MatchingAdapter in onBindControls with a null source; TransactionsLoader.refresh
     * later gives it the real cursor.
     */
    private DataSourceAdapter<CodedItem> adapter;

    @Override
    protected void onPostInit(){
        super.onPostInit();
        // The first load runs only here, after onBindControls has created the adapter that refresh
        // writes into.
        reloadItems();
    }

    @Override
    protected boolean isEditMode(){
        // Edit mode depends on the EGAIS write-off and charge-on rights, both passed together to
        // performOperations.
        return performOperations(new UserRight[]{UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF, UserRight.COMMODITIES_OPERATIONS_EGAIS_CHARGE_ON});
    }

    @Override
    protected void onCreateContent(Bundle saved){
        setContentView(R.layout.activity_egais_beer_alcocode_matching_list);
        // The loader has to exist before onPostInit calls reloadItems, or the zip in reloadItems
        // would start from a null loader.
        loader = new TransactionsLoader();
        setTitle(R.string.egais_beer_alcocode_matching_a_caption);
    }

    @Override
    protected void onBindControls(){
        super.onBindControls();
        // The list starts empty; rows appear once reloadItems delivers a cursor.
        adapter = new MatchingAdapter(null, this);

        listTransaction.setAdapter(adapter);
        listTransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on an item whose code finds no commodity does nothing.
                final CodedItem item = (CodedItem) adapter.getItem(position);
                if(item != null) {
                    final Commodity commodity = CommodityManager.findByCode(item.getCode(), false);
                    if(commodity != null){
                        // The commodity's linked names limit the product-info search; when there
                        // are none, doUpdate is passed as true so that sendDocument stores the
                        // chosen product's alcohol code on the commodity.
                        final String[] codes = CommodityManager.getLinkedNames(commodity.getId());
                        // Both observables show dialogs, so subscription and observation stay on
                        // the main thread; flatMap waits for the picked product before it opens
                        // the count dialog.
                        Observable.create(new ChooseCommodityOnSubscribe(EgaisBeerAlcocodeMatchingActivity.this, egaisStorage,
                                codes))
                                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).flatMap(new Func1<ProductInfo, Observable<?>>() {
                                    @Override
                                    public Observable<?> call(final ProductInfo productInfo){
                                        // A null product skips the count dialog and passes null
                                        // on, so the subscriber below only reloads.
                                        return productInfo == null ? Observable.just(null) :
                                                Observable.zip(
                                                        Observable.just(productInfo),
                                                        Observable.create(new SetCountOnSubscribe(EgaisBeerAlcocodeMatchingActivity.this,
                                                                item.getRate())),
                                                        new Func2<ProductInfo, Integer, Object>() {
                                                            @Override
                                                            public Object call(ProductInfo productInfo, Integer count){
                                                                Exception ex = null;
                                                                // A missing count or product ends the step without
                                                                // sending anything.
                                                                if(count == null){
                                                                    ex = null;
                                                                    return ex;
                                                                }else if(productInfo == null){
                                                                    ex = null;
                                                                    return ex;
                                                                }
                                                                Long id1 = productInfo.getProducerId();
                                                                Long id2 = productInfo.getImporterId();
                                                                Client producer = id1 == null ? null : egaisStorage.findOrgInfoById(id1);
                                                                Client importer = id2 == null ? null : egaisStorage.findOrgInfoById(id2);
                                                                // Each id that is present has to resolve to an
                                                                // organisation in the storage, while absent ids are
                                                                // allowed; e.g. producer id found and importer id
                                                                // null passes, but an importer id with no stored
                                                                // organisation fails.
                                                                if((id1 == null || producer != null) && (id2 == null || importer != null)){
                                                                    // Every resolved organisation also needs a non-null
                                                                    // type before the document may be sent.
                                                                    if((producer == null || producer.getType() != null) && (importer == null ||
                                                                            importer.getType() != null)){
                                                                        // sendDocument works asynchronously, so this returns
                                                                        // null at once; the subscriber reloads now, and
                                                                        // sendDocument reloads again when it succeeds.
                                                                        sendDocument(productInfo, producer, importer, item.getCode(), count,
                                                                                codes == null || codes.length < 1);
                                                                    }else{
                                                                        ex = new Exception(getString(R.string
                                                                                        .egais_beer_alcocode_matching_a_producer_importer_null_type_error_text));
                                                                    }
                                                                    return ex;
                                                                }else{
                                                                    ex = new Exception(getString(R.string
                                                                                    .egais_beer_alcocode_matching_a_producer_importer_error_text));
                                                                }
                                                                return ex;
                                                            }
                                                        }
                                                );
                                    }
                                }).subscribe(new Action1<Object>() {
                                    @Override
                                    public void call(Object result){
                                        // Only Exception results with a non-null message show an
                                        // alert; a null result goes straight to the reload.
                                        if(result instanceof Exception){
                                            String message = ((Exception)result).getMessage();
                                            if(message != null)
                                                AlertDialogFragment.newInstance().setMessage(message)
                                                        .showIn(getSupportFragmentManager());
                                        }

                                        // Reloads after every outcome, including validation
                                        // errors, so the list matches the storage.
                                        reloadItems();
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Sends the beer write-off on a new thread and, when doUpdate is true, saves the product's
     * alcohol code as the attribute of the commodity found by alcoCode; errors become alerts, and
     * success reloads the list.
     */
    private void sendDocument(final ProductInfo productInfo, final Client producer, final Client importer, final String alcoCode,
            final int count, final boolean doUpdate){
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber){
                try{
                    // The send comes first, so if it throws, the commodity attribute is never
                    // updated.
                    egaisStorage.sendBeerWriteOff(egaisService, productInfo, producer, importer, alcoCode, count);
                    if(doUpdate && productInfo != null){
                        final String prodAlc = productInfo.getAlcCode();
                        // Without a product alcohol code there is nothing to save, and the
                        // commodity stays as it was.
                        if(prodAlc != null){
                            Commodity commodity = CommodityManager.findByCode(alcoCode, true);
                            if(commodity != null)
                                CommodityManager.saveAttributes(commodity, new String[]{prodAlc});
                        }
                    }
                    subscriber.onNext(null);
                }catch(InvalidStateException|EgaisException ex){
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call(){
                ProgressDialogFragment.newInstance()
                        .setMessageResource(R.string.egais_beer_alcocode_matching_a_sending_doc_text)
                        .showIn(getSupportFragmentManager());
            }
        }).doAfterTerminate(new Action0() {
            @Override
            public void call(){
                ProgressDialogFragment.dismissExisting(getSupportFragmentManager());
            }
        }).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted(){
            }

            @Override
            public void onError(Throwable e){
                // InvalidStateException gets a fixed message about modifying the commodity, and
                // EgaisException has its own message put into a template.
                if(e instanceof InvalidStateException){
                    AlertDialogFragment.newInstance()
                            .setMessage(getString(R.string.egais_beer_alcocode_matching_a_modify_commodity_error_text))
                            .showIn(getSupportFragmentManager());
                }else if(e instanceof EgaisException){
                    AlertDialogFragment.newInstance()
                            .setMessage(getString(R.string.egais_beer_alcocode_matching_a_sending_doc_error_text_template,
                                    e.getMessage()))
                            .showIn(getSupportFragmentManager());
                }else if(e instanceof Exception){
                    AlertDialogFragment.newInstance()
                            .setMessage(getString(R.string.egais_beer_alcocode_matching_a_sending_doc_unknown_error_text_template))
                            .showIn(getSupportFragmentManager());
                }
            }

            @Override
            public void onNext(Void result){
                // Reloads only on success; after an error the list stays as it was.
                reloadItems();
            }
        });
    }
    /**
     * Pairs the loader with the cursor set from ActivityItemsObservable, so that onNext on the
     * main thread gets the loader back and calls refresh. refresh reads the cursor that
     * getSubscriptions last stored, so that call has to come before refresh.
     */
    private void reloadItems(){
        Observable.just(loader).zipWith(ActivityItemsObservable.create(loader),
                new Func2<TransactionsLoader, Set<Cursor2<?>>, Pair<TransactionsLoader, Set<Cursor2<?>>>>() {
                    @Override
                    public Pair<TransactionsLoader, Set<Cursor2<?>>> call(TransactionsLoader transactionsLoader,
                            Set<Cursor2<?>> cursors){
                        return new Pair<>(transactionsLoader, cursors);
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
                    @Override
                    public void call(){
                        // A progress dialog with no message covers the load, and doAfterTerminate
                        // closes it again.
                        ProgressDialogFragment.newInstance().showIn(getSupportFragmentManager());
                    }
                }).doAfterTerminate(new Action0() {
                    @Override
                    public void call(){
                        ProgressDialogFragment.dismissExisting(getSupportFragmentManager());
                    }
                }).subscribe(new Subscriber<Pair<TransactionsLoader, Set<Cursor2<?>>>>() {
                    @Override
                    public void onCompleted(){
                    }

                    @Override
                    public void onError(Throwable e){
                        // Load failures are only logged; the adapter keeps its previous source.
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Pair<TransactionsLoader, Set<Cursor2<?>>> result){
                        result.first.refresh();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The refresh action of this menu starts the bulk auto-send, and the list reloads only
        // after that send.
        getMenuInflater().inflate(R.menu.egais_doc_sync_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
        case R.id.action_refresh:
            autoSendDocuments();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs the storage's bulk beer write-off send with a null second argument on a new thread; any
     * Throwable is logged without an alert, and success reloads the list.
     */
    private void autoSendDocuments(){
        Observable.create(new Observable.OnSubscribe<Void>() {

            @Override
            public void call(Subscriber<? super Void> subscriber){
                try{
                    egaisStorage.autoSendBeerWriteOffs(egaisService, null);
                    subscriber.onNext(null);
                }catch(Throwable ex){
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call(){
                ProgressDialogFragment.newInstance()
                        .setMessageResource(R.string.egais_beer_alcocode_matching_a_auto_sending_doc_text)
                        .showIn(getSupportFragmentManager());
            }
        }).doAfterTerminate(new Action0() {
            @Override
            public void call(){
                ProgressDialogFragment.dismissExisting(getSupportFragmentManager());
            }
        }).subscribe(new Subscriber<Void>() {

            @Override
            public void onCompleted(){
            }

            @Override
            public void onError(Throwable throwable){
                Crashlytics.logException(throwable);
                throwable.printStackTrace();
            }

            @Override
            public void onNext(Void aVoid){
                reloadItems();
            }
        });
    }

    /**
     * Links reloadItems to the adapter: getSubscriptions fetches and stores a new transactions
     * cursor, and refresh puts that stored cursor into the adapter.
     */
    private class TransactionsLoader implements ActivityCallbacks{

        private Cursor2<CodedItem> transactions;

        @Override
        public void refresh(){
            // Before any getSubscriptions call the field is null, and the adapter gets a null
            // source.
            adapter.setSource((Cursor2<CodedItem>)transactions);
        }

        @Override
        public Set<Cursor2<?>> getSubscriptions(){
            Set<Cursor2<?>> set = new HashSet<>();
            // Every call replaces the stored cursor, so refresh always shows the latest fetch.
            transactions = engineState.getTransactions();
            set.add(transactions);
            return set;
        }
    }

    /**
     * Emits the ProductInfo the user picks through onNext; it never calls onCompleted or onError,
     * so when nothing is picked the chain simply waits.
     */
    public class ChooseCommodityOnSubscribe implements Observable.OnSubscribe<ProductInfo>{

        private final Context context;
        private final EgaisDocumentActions catalog;
        private final String[] codes;

        public ChooseCommodityOnSubscribe(Context context, EgaisDocumentActions catalog, String[] codes){
            super();
            this.context = context;
            this.catalog = catalog;
            // The codes are copied, so later changes to the caller's array do not affect the
            // search.
            this.codes = codes.clone();
        }

        @Override
        public void call(final Subscriber<? super ProductInfo> subscriber){
            // If there are no codes, the filter gets a null value instead of a list.
            Value value = codes == null || codes.length < 1 ? null : ValueFactory.listOf(codes);
            final List<ProductInfo> matches = catalog.findProductInfos(new ItemOperandPair(null, value));
            // When codes exist but nothing matches, an alert is shown and nothing is emitted, so
            // the chain stops here.
            if(codes != null && matches.size() == 0){
                AlertDialogFragment.newInstance()
                        .setMessageResource(R.string.egais_beer_alcocode_matching_a_error_link_with_product_info_not_found)
                        .showIn(getSupportFragmentManager());
            }else if(codes != null && codes.length > 1 && !matches.isEmpty() && matches.size() < codes.length){
                AlertDialogFragment.DismissCallback callback = new AlertDialogFragment.DismissCallback() {
                    @Override
                    public void onDismissed(){
                        askForChoice(subscriber, matches);
                    }
                };
                AlertDialogFragment.newInstance().setCallback(callback)
                        .setMessageResource(R.string.egais_beer_alcocode_matching_a_error_one_or_more_product_info_not_found)
                        .showIn(getSupportFragmentManager());
            }else
                askForChoice(subscriber, matches);
        }

        /**
         * Offers only product infos whose version code counts as excise, filtering a copy so the
         * caller's list is left as it is.
         */
        private void askForChoice(final Subscriber<? super ProductInfo> subscriber, List<ProductInfo> items){
            // only excise product infos can be chosen
            List<ProductInfo> excises = new ArrayList<>(items);
            Iterator<ProductInfo> iterator = excises.iterator();

            while(iterator.hasNext()){
                ProductInfo it = iterator.next();
                if(ExciseCodes.INSTANCE.isNotExciseCode(it.getProductVersionCode())){
                    iterator.remove();
                }
            }
            // infos and infoCodes are parallel arrays; the index the picker returns points into
            // both.
            final ProductInfo[] infos = excises.toArray(new ProductInfo[0]);
            final String[] infoCodes = new String[infos.length];
            for(int i = 0; i < infos.length; i++)
                infoCodes[i] = infos[i].getAlcCode();
            new ItemPickerDialog<>(context,
                    context.getString(R.string.egais_beer_alcocode_matching_a_set_egais_commodity_text),
                    infos, new ListSelectDialog.ResultListener() {
                        @Override
                        public void onSelected(Integer result){
                            // An index out of range, a null index or a null entry emits nothing.
                            if(result != null && result < infos.length){
                                ProductInfo info = infos[result];
                                if(info != null)
                                    subscriber.onNext(info);
                            }
                        }
                    }, infoCodes, true, new ItemPickerDialog.ItemLabelProvider<ProductInfo>() {
                        @Override
                        public String provideLabel(ProductInfo item){
                            return ProductInfo.Companion.formatDisplayName(item);
                        }
                    }).showList(null, false);
        }
    }

    /**
     * Asks for a count between 0 and the item's absolute rate, and emits it with the sign of the
     * original rate.
     */
    public class SetCountOnSubscribe implements Observable.OnSubscribe<Integer>{

        private final Context context;
        private final int absCount;
        private final int sign;

        public SetCountOnSubscribe(Context context, int count){
            super();
            this.context = context;
            this.absCount = Math.abs(count);
            // Zero counts as positive, so a rate of 0 gives sign 1 and a maximum of 0.
            this.sign = count >= 0 ? 1 : -1;
        }

        @Override
        public void call(final Subscriber<? super Integer> subscriber){
            // The dialog opens with the full absolute count filled in.
            final SingleValueDialog dialog = new SingleValueDialog(this.context,
                    R.string.egais_beer_alcocode_matching_a_set_count_dialog_text, String.valueOf(this.absCount), null);

            // The validator emits the count itself: a valid value goes to onNext before true is
            // returned.
            dialog.setCallback(new SingleValueDialog.Validator() {
                @Override
                public boolean validate(String value){
                    if(value != null){
                        int i;
                        try{
                            i = Integer.parseInt(value);
                        }catch(NumberFormatException ex){
                            // Text that does not parse returns true without emitting, so no count
                            // reaches the zip.
                            return true;
                        }
                        // For a rate of -3, absCount is 3: entering 4 shows the max error and
                        // returns false, and entering 2 emits -2.
                        if(i > absCount){
                            dialog.setErrorResource(R.string.egais_beer_alcocode_matching_a_set_count_dialog_max_count_error_text);
                            return false;
                        }
                        // the entered amount keeps the direction of the original count
                        subscriber.onNext(Integer.valueOf(i * sign));
                    }
                    return true;
                }
            });
            // The range is 0 to absCount; the same upper bound is checked again in the validator.
            dialog.setRange(BigDecimal.ZERO, new BigDecimal(this.absCount));
            dialog.setInputType(InputType.INTEGER);
            dialog.show();
        }
    }

    /**
     * Shows each transaction item with its commodity name, a coloured matching reason, the
     * direction and the absolute count.
     */
    private class MatchingAdapter extends TextDataAdapter<CodedItem>{

        private Context context;

        public MatchingAdapter(Cursor2<CodedItem> source, Context context){
            super(R.layout.item_egais_beer_alcocode_matching_list, source);
            this.context = context;
        }

        @Override public View bindView(int position, View view, ViewGroup parent, int itemLayout){
            ItemHolder holder;
            // New row views get an ItemHolder stored in their tag, and recycled rows reuse it
            // instead of calling findViewById again.
            if(view == null){
                LayoutInflater li = LayoutInflater.from(parent.getContext());
                view = li.inflate(itemLayout, null);

                holder = new ItemHolder();
                holder.name = (TextView)view.findViewById(R.id.name);
                holder.count = (TextView)view.findViewById(R.id.count);
                holder.reason = (TextView)view.findViewById(R.id.reason);
                holder.direction = (TextView)view.findViewById(R.id.direction);
                view.setTag(holder);
            }else{
                holder = (ItemHolder)view.getTag();
            }
            CodedItem item = (CodedItem) getItem(position);
            if(item != null) {
                // The commodity lookup, the linked names and the product search run on every bind
                // of this row.
                Commodity commodity = CommodityManager.findByCode(item.getCode(), false);
                if(commodity != null){
                    // The reason starts as "too many" in red and is changed only by the cases
                    // below.
                    int reasonResId = R.string.egais_beer_alcocode_matching_a_reason_too_many_alcocode;
                    holder.name.setText(commodity.getName());
                    int color = R.color.text_red;
                    String[] alcoCodes = CommodityManager.getLinkedNames(commodity.getId());
                    List<ProductInfo> productInfos = egaisStorage.findProductInfos(
                            new ItemOperandPair(null, ValueFactory.listOf(alcoCodes)));
                    // With no codes the reason is "no alcocode", and with one code but no product
                    // info it has its own reason; only one code with exactly one product info
                    // turns green. Two codes, or one code with two product infos, keep "too many".
                    if(alcoCodes.length == 0)
                        reasonResId = R.string.egais_beer_alcocode_matching_a_reason_no_alcocode;
                    else if(alcoCodes.length == 1 && productInfos.size() == 0)
                        reasonResId = R.string.egais_beer_alcocode_matching_a_reason_has_one_alcocode_no_product_info;
                    else if(alcoCodes.length == 1 && productInfos.size() == 1){
                        reasonResId = R.string.egais_beer_alcocode_matching_a_reason_has_one_alcocode;
                        color = R.color.text_green;
                    }
                    holder.reason.setText(reasonResId);
                    holder.reason.setTextColor(context.getResources().getColor(color));
                }else{
                    // With no commodity, both the name and the reason show the no-commodity
                    // string, in red.
                    holder.name.setText(context.getString(R.string.egais_beer_alcocode_matching_a_no_commodity_name));
                    holder.reason.setText(context.getString(R.string.egais_beer_alcocode_matching_a_no_commodity_name));
                    holder.reason.setTextColor(context.getResources().getColor(R.color.text_red));
                }
                // A rate of 0 or more shows as a sale and a negative rate as a return; the count
                // shows the absolute value, e.g. -2 shows as return and 2.
                if(item.getRate() >= 0){
                    holder.direction.setText(R.string.egais_beer_alcocode_matching_a_direction_sale);
                }else
                    holder.direction.setText(R.string.egais_beer_alcocode_matching_a_direction_return);

                holder.count.setText(String.valueOf(Math.abs(item.getRate())));
            }
            return view;
        }

        private class ItemHolder{

            TextView name;
            TextView count;
            TextView reason;
            TextView direction;
        }
    }
}
