/*
 * Derives four key values from the product's hex code and passes them with the data to
 * LicenseCodec.transform. Null data, a null product or code, a code longer than eight characters,
 * or a code that Integer.parseInt rejects in base 16 all return null.
 */
package ru.obvonex.tabletpos.licensing.container.decrypt;

import ru.obvonex.tabletpos.licensing.LicenseCodec;
import ru.obvonex.tabletpos.licensing.model.Product;

/**
 * Расшифровывает данные ключом на основе кода продукта
 */
public class XorDecryptor implements Decryptor {

    @Override
    public byte[] decrypt(Product product, byte[] data) {
        byte[] result = null;

        if (data != null &&
                product != null &&
                product.getCode() != null &&
                product.getCode().length() <= 8) {
            int p_code;

            try {
                // An eight-digit code above 7FFFFFFF exceeds int, so parseInt throws and null is
                // returned.
                p_code = Integer.parseInt(product.getCode(), 16);
            } catch (NumberFormatException ex) {
                return null;
            }

            // Example: code "0A0B0C0D" gives id 0x0C, subId 0x0D, version 0x0A^0x0D = 0x07 and
            // platform 0x0B^(0x0C^0x0D) = 0x0A.
            int type     = p_code;
            int id       = (type & 0x0000FF00) >> 8;
            int subId    = type & 0x000000FF;
            int version  = (((type & 0xFF000000) >> 24) ^ subId);
            int platform = ((type & 0x00FF0000) >> 16) ^ (id ^ subId);

            result = LicenseCodec.transform(data, data.length, version, platform, id, subId, true, true);
        }

        return result;
    }
}
