/*
 * Adds or edits a commodity through two fragments: the form in R.id.container and the tile image
 * in R.id.image_container. Intent extras set the mode. A code string means editing, a
 * multiply-adding flag keeps the screen open for several additions, and an abbreviation flag
 * copies the caption text to the tile. Saving is delegated to the subclass's performOperation,
 * whose callback then either clears the form or calls saveCommodity.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.callbacks.ParamCallback;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractEditCommodityFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.EditCommodityImageFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;

/**
 * Hosts the commodity (or group) form and its tile (commodityInput). Save runs the subclass's
 * performOperation; the saved id goes to saveCommodity, or, while several commodities are added
 * in a row, the form is cleared for the next one.
 */
public abstract class AbstractEditCommodityActivity extends AbstractActivity
        implements ScreenAction, AbstractEditCommodityFragment.TextChangeListener {

    protected AbstractEditCommodityFragment commodityFragment;
    protected EditCommodityImageFragment commodityInput;

    /**
     * Callers set these extras on the starting intent, and the getters read the same keys; the
     * multiply flag reads as false when absent.
     */
    public static void setMultiplyAdding(Intent intent, boolean multiplyAdding) {
        intent.putExtra("inMultiplyAdding", multiplyAdding);
    }

    public static boolean isMultiplyAdding(Intent intent) {
        return intent.getBooleanExtra("inMultiplyAdding", false);
    }

    public static String getCommodityName(Intent intent) {
        return intent.getStringExtra("inCommodityName");
    }

    public static void setOperationType(Intent intent, CommodityType type) {
        intent.putExtra("inCommodityType", type);
    }

    public static CommodityType getOperationType(Intent intent) {
        // Returns null when the extra was never set.
        return (CommodityType) intent.getSerializableExtra("inCommodityType");
    }

    protected abstract AbstractEditCommodityFragment createCommodityFragment();

    protected abstract boolean isGroupCommodity();

    protected abstract void performOperation(ParamCallback<Long> callback);

    protected abstract void saveCommodity(Long commodityId);

    @Override
    protected boolean isEditMode() {
        // The edit right is checked when the intent carries a commodity code string, otherwise the
        // add right. Without the right, AbstractActivity shows the rights message and closes the
        // screen.
        return performOperation(getIntent().hasExtra("inCommodityCodeString")
                ? UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT
                : UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_commodity);

        FragmentManager manager = getSupportFragmentManager();
        commodityFragment = (AbstractEditCommodityFragment) manager.findFragmentById(R.id.container);
        commodityInput = (EditCommodityImageFragment) manager.findFragmentById(R.id.image_container);
        // After recreation the FragmentManager restores both fragments, so new ones are made only
        // on a first start. They are added in one transaction so both appear together.
        if (commodityFragment == null) {
            commodityFragment = createCommodityFragment();
            commodityInput = EditCommodityImageFragment.newInstance(
                    getIntent().getStringExtra("inCommodityCodeString"), isGroupCommodity());
            manager.beginTransaction()
                    .add(R.id.container, commodityFragment)
                    .add(R.id.image_container, commodityInput)
                    .commit();
        }
        // Called outside the if, so a restored fragment also gets this activity as its listener.
        commodityFragment.setHost((AbstractEditCommodityFragment.TextChangeListener) this);
    }

    @Override
    protected void onBindControls() {
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performOperation(new ParamCallback<Long>() {
                    @Override
                    public void handle(Long commodityId) {
                        // In multiply-adding mode the new id is not used: the form and tile are
                        // cleared and the screen stays open for the next commodity.
                        if (isMultiplyAdding(getIntent())) {
                            commodityFragment.reset();
                            commodityInput.resetImage();
                        } else {
                            saveCommodity(commodityId);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPostInit() {
    }

    /** The caption becomes the tile text while the caller asked for it to be generated. */
    @Override
    public void onTextChanged(String text) {
        // getView() is null before the tile fragment has created its view, so caption changes made
        // that early are skipped.
        if (commodityInput != null && commodityInput.getView() != null && getIntent().getBooleanExtra("inEnableAutoGenerateAbbreviation", false)) {
            commodityInput.setAbbreviation(text);
        }
    }
}
