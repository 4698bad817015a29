/*
 * Shows the EGAIS documents menu: seven buttons, each of which opens another activity through
 * launchActivity when pressed. The buttons are looked up lazily by kotterknife bindView delegates.
 * Each delegate is read through a getter that passes the delegatedProperties entry at the same
 * position, so the getters only work after onCreateContent has installed the layout. isEditMode
 * enables five of the buttons from the user's rights and returns the result of performOperations
 * over those same five rights.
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
import ru.obvonex.tabletpos.ui.activities.egais.act_charge_on_shop.EgaisActChargeOnShopListActivity;

/**
 * Меню документов ЕГАИС: кнопки перехода к приёму, списанию, возврату, перемещению,
 * актам постановки на баланс, сопоставлению алкокодов пива и запросу повторной отправки документов.
 */
public final class EgaisDocumentsActivity extends AbstractActivity {

    // описания свойств, через которые кнопки лениво берутся из разметки
    static final KProperty[] delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisDocumentsActivity.class),
                    "buttonAccept", "getButtonAccept()Landroid/widget/Button;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisDocumentsActivity.class),
                    "buttonWriteOff", "getButtonWriteOff()Landroid/widget/Button;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisDocumentsActivity.class),
                    "buttonReturn", "getButtonReturn()Landroid/widget/Button;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisDocumentsActivity.class),
                    "buttonMovement", "getButtonMovement()Landroid/widget/Button;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisDocumentsActivity.class),
                    "buttonActChargeOnShop", "getButtonActChargeOnShop()Landroid/widget/Button;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisDocumentsActivity.class),
                    "buttonBeerAlcocodeMathing", "getButtonBeerAlcocodeMathing()Landroid/widget/Button;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EgaisDocumentsActivity.class),
                    "buttonQueryResendDoc", "getButtonQueryResendDoc()Landroid/widget/Button;"))};

    /**
     * Each delegate finds its button by id the first time its getter is called and keeps it after
     * that. A getter must pass the delegatedProperties entry at the field's own position, from 0
     * for accept through 6 for query-resend, or the property description will not match the view.
     */
    private final ReadOnlyProperty buttonAcceptDelegate = ButterKnifeKt.bindView(this, R.id.button_accept);
    private final ReadOnlyProperty buttonWriteOffDelegate = ButterKnifeKt.bindView(this, R.id.button_write_off);
    private final ReadOnlyProperty buttonReturnDelegate = ButterKnifeKt.bindView(this, R.id.button_return);
    private final ReadOnlyProperty buttonMovementDelegate = ButterKnifeKt.bindView(this, R.id.button_movement);
    private final ReadOnlyProperty buttonActChargeOnShopDelegate = ButterKnifeKt.bindView(this, R.id.button_act_charge_on_shop);
    private final ReadOnlyProperty buttonBeerAlcocodeMathingDelegate = ButterKnifeKt.bindView(this, R.id.button_beer_alcocode_mathing);
    private final ReadOnlyProperty buttonQueryResendDocDelegate = ButterKnifeKt.bindView(this, R.id.button_query_resend_doc);

    /**
     * Static forwarder used by every click listener below; it only calls launchActivity on the
     * given activity with the target class.
     */
    public static final void openActivity(EgaisDocumentsActivity activity, Class c) {
        activity.launchActivity(c);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout must be set before any getter below runs, because bindView resolves the ids
        // against this activity's views; a getter called earlier fails because its button cannot
        // be found.
        setContentView(R.layout.activity_egais_documents);
        // Listeners are attached to all seven buttons unconditionally; whether a button can
        // actually be pressed is decided separately in isEditMode, which only toggles the enabled
        // state.
        getButtonAccept().setOnClickListener(view -> {
            openActivity(this, EgaisTtnAcceptListActivity.class);
        });

        getButtonWriteOff().setOnClickListener(view -> {
            openActivity(this, EgaisWriteOffsActivity.class);
        });

        getButtonReturn().setOnClickListener(view -> {
            openActivity(this, EgaisTtnReturnListActivity.class);
        });

        getButtonMovement().setOnClickListener(view -> {
            openActivity(this, EgaisMovementsActivity.class);
        });

        // The act and beer matching buttons are never passed to setEnabled in isEditMode, so
        // rights do not change them and they keep the state they have from the layout.
        getButtonActChargeOnShop().setOnClickListener(view -> {
            openActivity(this, EgaisActChargeOnShopListActivity.class);
        });

        getButtonBeerAlcocodeMathing().setOnClickListener(view -> {
            openActivity(this, EgaisBeerAlcocodeMatchingActivity.class);
        });

        getButtonQueryResendDoc().setOnClickListener(view -> {
            openActivity(this, EgaisResendDocActivity.class);
        });
    }

    /**
     * Each of the five buttons is enabled exactly when performOperation grants its own right; for
     * example, a user with only the movement right gets only the movement button enabled. The
     * return value comes from performOperations over the same five rights, listed in the same
     * order.
     */
    @Override
    protected boolean isEditMode() {
        /*кнопки, на операции которых нет прав, блокируются*/
        getButtonAccept().setEnabled(performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_ACCEPT));
        getButtonWriteOff().setEnabled(performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF));
        getButtonReturn().setEnabled(performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_RETURN));
        getButtonMovement().setEnabled(performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_MOVEMENT));
        getButtonQueryResendDoc().setEnabled(performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_QUERY_RESEND_DOC));
        return performOperations(new UserRight[]{
                UserRight.COMMODITIES_OPERATIONS_EGAIS_ACCEPT,
                UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF,
                UserRight.COMMODITIES_OPERATIONS_EGAIS_RETURN,
                UserRight.COMMODITIES_OPERATIONS_EGAIS_MOVEMENT,
                UserRight.COMMODITIES_OPERATIONS_EGAIS_QUERY_RESEND_DOC
        });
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
     * Getters cast the delegate's value to Button; the index each one passes is that property's
     * position in delegatedProperties.
     */
    public final Button getButtonAccept() {
        return (Button) buttonAcceptDelegate.getValue(this, delegatedProperties[0]);
    }

    public final Button getButtonWriteOff() {
        return (Button) buttonWriteOffDelegate.getValue(this, delegatedProperties[1]);
    }

    public final Button getButtonReturn() {
        return (Button) buttonReturnDelegate.getValue(this, delegatedProperties[2]);
    }

    public final Button getButtonMovement() {
        return (Button) buttonMovementDelegate.getValue(this, delegatedProperties[3]);
    }

    public final Button getButtonActChargeOnShop() {
        return (Button) buttonActChargeOnShopDelegate.getValue(this, delegatedProperties[4]);
    }

    public final Button getButtonBeerAlcocodeMathing() {
        return (Button) buttonBeerAlcocodeMathingDelegate.getValue(this, delegatedProperties[5]);
    }

    public final Button getButtonQueryResendDoc() {
        return (Button) buttonQueryResendDocDelegate.getValue(this, delegatedProperties[6]);
    }
}
