/*
 * Labels each product item in the picker dialog with the formatted display name of its product
 * info.
 */
package ru.obvonex.tabletpos.ui.activities.egais.transfer_from_shop

import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.engine.egais2.ProductItem
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog

internal object ProductLabelProvider : ItemPickerDialog.ItemLabelProvider<ProductItem> {
    override fun provideLabel(e: ProductItem): String {
        return ProductInfo.formatDisplayName(e.productInfo);
    }
}
