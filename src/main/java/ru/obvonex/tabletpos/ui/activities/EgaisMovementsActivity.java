/*
 * Shows a movements submenu with three buttons that open EgaisTransferToShopListActivity,
 * EgaisTransferFromShopListActivity and EgaisTtnMovementListActivity. The buttons are looked up
 * lazily through bindView delegates, each paired by index with delegatedProperties, so they can be
 * read only after onCreateContent has set the layout. A single right, the EGAIS movement right,
 * decides the enabled state of all three buttons and is also the value isEditMode returns.
 */
package ru.obvonex.tabletpos.ui.activities;

import kotterknife.ButterKnifeKt;
import android.os.Bundle;
import android.widget.Button;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.egais.transfer_from_shop.EgaisTransferFromShopListActivity;
import ru.obvonex.tabletpos.ui.activities.egais.transfer_to_shop.EgaisTransferToShopListActivity;

public final class EgaisMovementsActivity extends AbstractActivity {

    // описания свойств, через которые кнопки лениво берутся из разметки
    static final KProperty[] delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisMovementsActivity.class),
                    "buttonToShop", "getButtonToShop()Landroid/widget/Button;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisMovementsActivity.class),
                    "buttonFromShop", "getButtonFromShop()Landroid/widget/Button;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisMovementsActivity.class),
                    "buttonToAnotherShop", "getButtonToAnotherShop()Landroid/widget/Button;"))};

    /**
     * Each delegate resolves its view on the first getter call and caches it. Positions 0, 1 and 2
     * in delegatedProperties belong to to-shop, from-shop and to-another-shop, and each getter
     * must use its own position.
     */
    private final ReadOnlyProperty buttonToShopDelegate = ButterKnifeKt.bindView(this, R.id.button_to_shop);

    private final ReadOnlyProperty buttonFromShopDelegate = ButterKnifeKt.bindView(this, R.id.button_from_shop);

    private final ReadOnlyProperty buttonToAnotherShopDelegate = ButterKnifeKt.bindView(this, R.id.button_to_another_shop);

    /**
     * Static forwarder used by the three click listeners; it only calls launchActivity with the
     * target class.
     */
    public static final void openActivity(EgaisMovementsActivity activity, Class c) {
        activity.launchActivity(c);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Set first, because the getters used just below look their buttons up in this layout.
        setContentView(R.layout.activity_egais_movements);

        getButtonToShop().setOnClickListener(view -> {
            openActivity(this, EgaisTransferToShopListActivity.class);
        });

        getButtonFromShop().setOnClickListener(view -> {
            openActivity(this, EgaisTransferFromShopListActivity.class);
        });

        getButtonToAnotherShop().setOnClickListener(view -> {
            openActivity(this, EgaisTtnMovementListActivity.class);
        });
    }

    @Override
    protected boolean isEditMode() {
        // The right is checked once and the result reused, so the three buttons and the return
        // value always agree; without the right every button is disabled and false is returned.
        final boolean movementsEnabled = performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_MOVEMENT);

        getButtonToShop().setEnabled(movementsEnabled);
        getButtonFromShop().setEnabled(movementsEnabled);
        getButtonToAnotherShop().setEnabled(movementsEnabled);

        return movementsEnabled;
    }

    @Override
    protected void onBindControls() {
        //пока в биндингах не нуждаемся
    }

    @Override
    protected void onPostInit() {
        //пока не нуждаемся в пост-инициализации
    }

    /**
     * Each getter casts its delegate's value to Button, passing this property's entry in
     * delegatedProperties.
     */
    public final Button getButtonToShop() {
        return (Button) buttonToShopDelegate.getValue(this, delegatedProperties[0]);
    }

    public final Button getButtonFromShop() {
        return (Button) buttonFromShopDelegate.getValue(this, delegatedProperties[1]);
    }

    public final Button getButtonToAnotherShop() {
        return (Button) buttonToAnotherShopDelegate.getValue(this, delegatedProperties[2]);
    }
}
