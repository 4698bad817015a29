/*
 * Shows two buttons that each open a list of write-off acts, and enables both only when the user
 * holds the write-off right. The buttons are bound lazily through kotterknife delegates: each
 * getter reads its delegate with the matching entry of delegatedProperties, so a view is looked up
 * only once the layout has been set in onCreateContent. isEditMode both answers the base class and
 * switches the buttons on or off, so the buttons follow the right whenever it is called.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;
import android.widget.Button;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotterknife.ButterKnifeKt;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.egais.act_write_off.EgaisActWriteOffListActivity;
import ru.obvonex.tabletpos.ui.activities.egais.act_write_off_shop.EgaisActWriteOffShopListActivity;

/**
 * Write-off menu of the documents screen: acts of write-off from register 1 and from the shop.
 */
public final class EgaisWriteOffsActivity extends AbstractActivity {

    /**
     * Property references in the form a Kotlin delegate expects; index 0 belongs to buttonWriteOff
     * and index 1 to buttonWriteOffShop, and the two getters below depend on that order.
     */
    static final KProperty[] delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisWriteOffsActivity.class),
                    "buttonWriteOff", "getButtonWriteOff()Landroid/widget/Button;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisWriteOffsActivity.class),
                    "buttonWriteOffShop", "getButtonWriteOffShop()Landroid/widget/Button;"))};

    /**
     * The view is looked up on first read, so neither getter may be used before setContentView has
     * run.
     */
    private final ReadOnlyProperty buttonWriteOffDelegate = ButterKnifeKt.bindView(this, R.id.button_write_off);

    private final ReadOnlyProperty buttonWriteOffShopDelegate = ButterKnifeKt.bindView(this, R.id.button_write_off_shop);

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_egais_write_offs);

        getButtonWriteOff().setOnClickListener(view -> launchActivity(EgaisActWriteOffListActivity.class));
        getButtonWriteOffShop().setOnClickListener(view -> launchActivity(EgaisActWriteOffShopListActivity.class));
    }

    @Override
    protected boolean isEditMode() {
        // One right governs both kinds of write-off, so both buttons share this single result.
        final boolean writeOffEnabled = performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF);

        getButtonWriteOff().setEnabled(writeOffEnabled);
        getButtonWriteOffShop().setEnabled(writeOffEnabled);

        return writeOffEnabled;
    }

    @Override
    protected void onBindControls() {
    }

    @Override
    protected void onPostInit() {
    }

    public final Button getButtonWriteOff() {
        return (Button) buttonWriteOffDelegate.getValue(this, delegatedProperties[0]);
    }

    public final Button getButtonWriteOffShop() {
        return (Button) buttonWriteOffShopDelegate.getValue(this, delegatedProperties[1]);
    }
}
