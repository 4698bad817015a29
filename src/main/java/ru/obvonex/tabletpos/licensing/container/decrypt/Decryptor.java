/*
 * Strategy for turning a license's stored bytes into plain bytes for a given product.
 */
package ru.obvonex.tabletpos.licensing.container.decrypt;

import ru.obvonex.tabletpos.licensing.model.Product;

public interface Decryptor {
    // Расшифровывает данные лицензии
    byte[] decrypt(Product product, byte[] data);
}
