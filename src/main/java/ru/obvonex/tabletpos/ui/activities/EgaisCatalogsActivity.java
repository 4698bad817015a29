/*
 * Shows three buttons that open the EGAIS organisation, commodity and product-info list screens.
 * The buttons come from kotterknife bindView delegates, read through getters that pass the
 * matching entry of $$delegatedProperties. isEditMode enables each button by its own user right
 * and returns performOperations over all three rights. onCreateContent sets the layout before it
 * attaches the click listeners, because the getters look the buttons up in the content view.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import kotterknife.ButterKnifeKt;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;

public final class EgaisCatalogsActivity extends AbstractActivity {
    /**
     * kotterknife finds the view by id when the getter first reads it, so a read before
     * setContentView cannot find it.
     */
    private final ReadOnlyProperty buttonOrgInfoList$delegate = ButterKnifeKt.bindView(this, R.id.button_orginfo_list);
    private final ReadOnlyProperty buttonCommodityList$delegate = ButterKnifeKt.bindView(this, R.id.button_commodity_list);
    private final ReadOnlyProperty buttonProductInfoList$delegate = ButterKnifeKt.bindView(this, R.id.button_product_info_list);

    @Override
    protected boolean isEditMode() {
        // Besides returning the combined check, this sets each button's enabled state by its own
        // right, so the layout has to be set before it runs.
        boolean allowed = performOperations(new UserRight[]{UserRight.COMMODITIES_OPERATIONS_EGAIS_COMMODITY_LIST, UserRight.COMMODITIES_OPERATIONS_EGAIS_ORGINFO_LIST, UserRight.COMMODITIES_OPERATIONS_EGAIS_PRODUCT_INFO_LIST});
        getButtonOrgInfoList().setEnabled(performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_ORGINFO_LIST));
        getButtonCommodityList().setEnabled(performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_COMMODITY_LIST));
        getButtonProductInfoList().setEnabled(performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_PRODUCT_INFO_LIST));
        return allowed;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout comes first because each getter below finds its button in it.
        setContentView(R.layout.activity_egais_catalogs);
        getButtonOrgInfoList().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                EgaisCatalogsActivity.openScreen(EgaisCatalogsActivity.this, EgaisOrgInfoListActivity.class);
            }
        });
        getButtonCommodityList().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                EgaisCatalogsActivity.openScreen(EgaisCatalogsActivity.this, EgaisCommodityCatalogActivity.class);
            }
        });
        getButtonProductInfoList().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                EgaisCatalogsActivity.openScreen(EgaisCatalogsActivity.this, EgaisProductInfoListActivity.class);
            }
        });
    }

    @Override
    protected void onBindControls() {
    }

    @Override
    protected void onPostInit() {
    }

    public final Button getButtonOrgInfoList() {
        // Index 0 of $$delegatedProperties is the buttonOrgInfoList entry, index 1 the commodity
        // entry and index 2 the product-info entry.
        return (Button)this.buttonOrgInfoList$delegate.getValue(this, $$delegatedProperties[0]);
    }

    public final Button getButtonCommodityList() {
        return (Button)this.buttonCommodityList$delegate.getValue(this, $$delegatedProperties[1]);
    }

    public final Button getButtonProductInfoList() {
        return (Button)this.buttonProductInfoList$delegate.getValue(this, $$delegatedProperties[2]);
    }

    /**
     * A static helper that launches the given activity class from the $receiver activity; all
     * three click listeners use it.
     */
    public static final void openScreen(EgaisCatalogsActivity $receiver, Class clazz) {
        $receiver.launchActivity(clazz);
    }

    // property metadata passed to the view delegates
    static final KProperty[] $$delegatedProperties;

    static {
        // Each entry names a property and its getter signature; the order has to match the indices
        // 0, 1 and 2 used by the getters.
        KProperty[] properties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisCatalogsActivity.class), "buttonOrgInfoList", "getButtonOrgInfoList()Landroid/widget/Button;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisCatalogsActivity.class), "buttonCommodityList", "getButtonCommodityList()Landroid/widget/Button;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisCatalogsActivity.class), "buttonProductInfoList", "getButtonProductInfoList()Landroid/widget/Button;"))};
        $$delegatedProperties = properties;
    }
}
