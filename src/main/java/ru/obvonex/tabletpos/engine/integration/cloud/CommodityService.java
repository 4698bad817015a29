/*
 * Contract for fetching one alcohol product by two codes and for saving one built from separate
 * values. Both fail with IOException or AppException.
 */
package ru.obvonex.tabletpos.engine.integration.cloud;

import java.io.IOException;
import java.util.List;

import ru.obvonex.tabletpos.exception.AppException;
import ru.obvonex.tabletpos.engine.integration.alcohol.AlcoholProduct;

public interface CommodityService {
    AlcoholProduct getCommodity(String id, String itemCode) throws IOException, AppException;
    void saveCommodity(String name, List<String> names_position, List<String> fulnames, String vol, String barcodes, String price, String name_file) throws IOException, AppException;
}
