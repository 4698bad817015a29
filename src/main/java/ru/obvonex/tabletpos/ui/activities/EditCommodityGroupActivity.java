/*
 * Creates or updates a commodity group through an EditCommodityGroupFragment and returns its id.
 * performOperation builds the group from the fragment, saves it or creates it through
 * CommodityManager, and passes the id to the callback. saveCommodity then puts that id in the
 * result as "outCommodityId" and finishes.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.callbacks.ParamCallback;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.data.filter.error.DuplicateException;
import ru.obvonex.tabletpos.engine.data.filter.error.LimitExceededException;
import ru.obvonex.tabletpos.engine.data.filter.error.NotFoundException;
import ru.obvonex.tabletpos.engine.data.filter.error.QueryException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractEditCommodityFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.EditCommodityGroupFragment;

public class EditCommodityGroupActivity extends AbstractEditCommodityActivity
{

    @Override
    protected void performOperation(final ParamCallback<Long> callback)
    {
        // With invalid input nothing is saved and the callback is not invoked.
        if (commodityFragment.isInputValid())
        {
            // Tile colour, text and image from commodityInput complete the fragment's values.
            Commodity commodity = commodityFragment.buildCommodity();
            commodity.setTileColor(commodityInput.getImageColor());
            commodity.setAbbreviation(commodityInput.getAbbreviation());
            commodity.setImagePath(commodityInput.getImagePath());

            try
            {
                // A non-null id saves the existing group. Otherwise a new one is created from the
                // built fields, and the auto-exchange setting is passed along.
                if (commodity.getId() != null)
                {
                    CommodityManager.save(commodity);
                }
                else
                {
                    commodity =
                        CommodityManager.createCommodity(
                            commodity.getCode(),
                            commodity.getName(),
                            commodity.getParentId(),
                            commodity.getTaxGroup(),
                            commodity.getMarginRate(),
                            commodity.getAbbreviation(),
                            commodity.getTileColor(),
                            commodity.getImagePath(),
                            commodity.getType(),
                            ExchangeController.isAutoExchangeEnabled());
                    // A null result from createCommodity shows the failure message and skips the
                    // callback.
                    if (commodity == null)
                    {
                        showMessage(getString(R.string.edit_commodity_group_a_failed_to_add_commodity_group_msg));
                        return;
                    }
                }

                // Reached only after the group was saved or created.
                callback.handle(commodity.getId());
            }
            catch (NotFoundException e)
            {
                // Every caught exception shows a message and skips the callback.
                showMessage(getString(R.string.edit_commodity_group_a_msg_commodity_group_with_given_code_already_exists));
            }
            catch (LimitExceededException | QueryException | DuplicateException e)
            {
                showMessage(getString(R.string.edit_commodity_group_a_failed_to_add_commodity_group_msg));
            }
        }
    }

    @Override
    protected boolean isGroupCommodity()
    {
        // Tells the base class that this screen edits a group.
        return true;
    }

    @Override
    protected AbstractEditCommodityFragment createCommodityFragment()
    {
        return EditCommodityGroupFragment.pickCommodityGroup();
    }

    @Override
    protected void saveCommodity(final Long commodityId)
    {
        // Returns only the id.
        Intent intent = new Intent();
        intent.putExtra("outCommodityId", commodityId);
        setResult(RESULT_OK, intent);
        finish();
    }

}
