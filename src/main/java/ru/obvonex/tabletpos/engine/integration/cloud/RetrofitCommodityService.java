/*
 * Implements the commodity service over the Retrofit API. Each call runs synchronously, and any
 * unsuccessful status becomes an AppException with the translator's text. Because execute blocks
 * on the network, callers must invoke these methods off the Android main thread.
 */
package ru.obvonex.tabletpos.engine.integration.cloud;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import ru.obvonex.tabletpos.exception.AppException;
import ru.obvonex.tabletpos.engine.integration.alcohol.AlcoholProduct;

public class RetrofitCommodityService implements CommodityService {
    private final CommodityRetrofitApi api;
    private final ErrorTranslator errorTranslator;

    public RetrofitCommodityService(CommodityRetrofitApi api, ErrorTranslator errorTranslator) {
        this.api = api;
        this.errorTranslator = errorTranslator;
    }

    @Override
    public AlcoholProduct getCommodity(String id, String itemCode) throws IOException, AppException {

        Call<AlcoholProduct> request = api.getCommodity(id, itemCode);
        Response<AlcoholProduct> response = request.execute();

        if (!response.isSuccessful()) {
            throw new AppException(errorTranslator.translate(response));
        }

        // A successful response can still have a null body, and it is returned as is.
        return response.body();
    }

    @Override
    public void saveCommodity(String shortvolume, List<String> names_position, List<String> fulnames, String vol, String barcodes, String price, String name_file) throws IOException, AppException {
        AlcoholProduct alcoProduct = new AlcoholProduct();

        // Arguments map to fields by position as written: the first becomes the name and the two
        // lists become scan codes and alcohol codes. The last four become strength, kind code,
        // tare volume and measure.
        alcoProduct.setName(shortvolume);
        alcoProduct.setScanCodes(names_position);
        alcoProduct.setAlcCodes(fulnames);
        alcoProduct.setAlcoholByVolume(vol);
        alcoProduct.setAlcoholProductKindCode(barcodes);
        alcoProduct.setTareVolume(price);
        alcoProduct.setMeasure(name_file);

        Response response = api.saveCommodity(alcoProduct).execute();

        if (!response.isSuccessful()) {
            throw new AppException(errorTranslator.translate(response));
        }
    }
}
