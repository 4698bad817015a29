/*
 * Turns raw license file bytes into a LicenseHolder. parseHeader reads a semicolon-separated UTF-8
 * header into a Product and measures that header's byte length. decode then checks the trailing
 * four-byte checksum. tryCheckers passes the bytes between the header and the checksum to each
 * decryptor/parser pair until one yields a License. Each LicenseException raised along the way is
 * caught in decode and stored as the holder's error. A license is accepted only when its product
 * ids include a key of LicenseManager.FEATURES_BY_PRODUCT, checked once on the header and again on
 * the decoded body.
 */
package ru.obvonex.tabletpos.licensing;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.obvonex.tabletpos.licensing.container.LicenseBundle;
import ru.obvonex.tabletpos.licensing.model.License;
import ru.obvonex.tabletpos.licensing.model.LicenseHolder;
import ru.obvonex.tabletpos.licensing.model.Product;

public class LicenseDecoder {
    /**
     * Decryptor/parser pairs, tried in list order by tryCheckers; the list passed to the
     * constructor is kept as is.
     */
    private List<LicenseBundle> decoders;

    public LicenseDecoder(List<LicenseBundle> decoders) {
        this.decoders = decoders;
    }

    /**
     * The builder keeps whatever was set before a failure, so a holder that carries an error may
     * still carry its product.
     */
    public LicenseHolder decode(byte data[]) {
        LicenseHolder.Builder licenseHolderBuilder = new LicenseHolder.Builder();

        try {
            if (data == null) {
                throw new LicenseException(LicenseError.INCORRECT_DATA);
            }

            Product product = parseHeader(data);
            licenseHolderBuilder.setProduct(product);

            // The checksum covers every byte except the last four, which hold the expected value
            // combined by LicenseCodec.bytesToInt from the first of them to the last.
            int actualCRC = LicenseCodec.checksum(data, data.length - 4);
            int dl = data.length;
            int expectedCRC = LicenseCodec.bytesToInt(data[dl - 4], data[dl - 3], data[dl - 2], data[dl - 1]);

            licenseHolderBuilder.setLevel(expectedCRC);

            if (expectedCRC != actualCRC) {
                throw new LicenseException(LicenseError.INCORRECT_LICENSE_CRC);
            }

            // The body starts at product.getPrecision(), the header length in bytes including
            // separators, and stops before the checksum; for example, 100 bytes with a 40-byte
            // header pass bytes 40 to 95.
            License license = tryCheckers(product, Arrays.copyOfRange(data, product.getPrecision(), data.length - 4));

            Collection<Integer> products = license.getProductIds();

            boolean tabletLicense = false;
            // SparseArray keys are walked by index; keyAt(i) gives the i-th key in ascending
            // order, and one match is enough.
            for (int i = 0; i < LicenseManager.FEATURES_BY_PRODUCT.size(); ++i) {
                if (products.contains(LicenseManager.FEATURES_BY_PRODUCT.keyAt(i))) {
                    tabletLicense = true;
                    break;
                }
            }
            if (!tabletLicense) {
                throw new LicenseException(LicenseError.LICENSE_NOT_FOR_TABLET_POS);
            }

            licenseHolderBuilder.setInfo(license);

        } catch (LicenseException e) {
            licenseHolderBuilder.setError(e.getError());
        }

        return licenseHolderBuilder.build();
    }

    /**
     * Fields are read in order: "L", version "4", a count k, then k pairs of product id and name,
     * then the values for setLength, setLabel, setFlags, setDescription and setCode; fewer than 10
     * fields are rejected up front.
     */
    private Product parseHeader(byte data[]) throws LicenseException {
        Product.Builder productBuilder = new Product.Builder();

        String dataStrings[] = null;

        try {
            // split(";") drops trailing empty strings, so empty final fields reduce the field
            // count.
            dataStrings = new String(data, "UTF-8").split(";");
        } catch (UnsupportedEncodingException e) {
        }
        if ((dataStrings == null) || (dataStrings.length < 10)) {
            throw new LicenseException(LicenseError.INCORRECT_LICENSE_FORMAT);
        }

        if (!"L".equals(dataStrings[0])) {
            throw new LicenseException(LicenseError.INCORRECT_LICENSE_FORMAT);
        }

        if (!"4".equals(dataStrings[1])) {
            throw new LicenseException(LicenseError.INCORRECT_LICENSE_VERSION);
        }
        productBuilder.setKind(Integer.parseInt(dataStrings[1]));


        // A count that is not a number stays 0 and is rejected just below.
        int k = 0;
        try {
            k = Integer.parseInt(dataStrings[2]);
        } catch (NumberFormatException e) {
        }
        productBuilder.setGroup(k);
        if (k <= 0) {
            throw new LicenseException(LicenseError.INCORRECT_LICENSE_FORMAT);
        }

        int productIds[] = new int[k];
        String productNames[] = new String[k];
        int i = 3;
        for (int j = 0; j < k; j++) {

            try {
                // A non-numeric id stays 0, but the index still advances so every later field
                // keeps its position.
                productIds[j] = Integer.parseInt(dataStrings[i++]);
            } catch (NumberFormatException e) {
            }


            productNames[j] = dataStrings[i++];
        }
        productBuilder.setUnits(productIds);
        productBuilder.setAliases(productNames);

        try {
            productBuilder.setLength(Integer.parseInt(dataStrings[i++]));
        } catch (NumberFormatException e) {
        }
        productBuilder.setLabel(dataStrings[i++]);
        try {
            productBuilder.setFlags(Integer.parseInt(dataStrings[i++]));
        } catch (NumberFormatException e) {
        }
        productBuilder.setDescription(dataStrings[i++]);
        productBuilder.setCode(dataStrings[i++]);

        // длина заголовка в байтах вместе с разделителями
        int precision = 0;
        for (int j = 0; j < i; j++) {
            try {
                precision += dataStrings[j].getBytes("UTF-8").length + 1;
            } catch (UnsupportedEncodingException e) {
            }
        }
        productBuilder.setPrecision(precision);

        // The first product id found in FEATURES_BY_PRODUCT returns the product; if none is found,
        // the header is rejected as not for this app.
        for (i = 0; i < k; i++) {
            if (LicenseManager.FEATURES_BY_PRODUCT.get(productIds[i]) != null) {
                return productBuilder.build();
            }
        }

        throw new LicenseException(LicenseError.LICENSE_NOT_FOR_TABLET_POS);
    }

    /**
     * Перебирает все имеющиеся методы дешифровки/парсинга и пытается распарсить лицензию
     * @param product заголовок лицензии
     * @param data данные лицензии
     * @return информация о лицензии
     * @throws LicenseException если ни одним методом лицензию разобрать не удалось
     */
    private License tryCheckers(Product product, byte data[]) throws LicenseException {
        // Only the error of the last LicenseException is kept; other exceptions leave it
        // unchanged.
        LicenseError error = null;

        for (LicenseBundle bundle : decoders) {
            try {
                byte[] r = bundle.decryptor.decrypt(product, data);
                // A null decryption result moves on to the next bundle without recording an error.
                if (r != null) {
                    return bundle.parser.parse(r);
                }
            } catch (LicenseException e) {
                error = e.getError();
            } catch (Exception e) {
                // ошибки игнорируются, чтобы попробовать следующий метод дешифровки/парсинга
            }
        }

        // If no bundle raised a LicenseException, the generic cannot-decode error is reported.
        LicenseError result_error = (error != null) ? error : LicenseError.CANT_DECODE_LICENSE;
        throw new LicenseException(result_error);
    }
}
