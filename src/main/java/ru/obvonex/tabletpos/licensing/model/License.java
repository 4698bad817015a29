/*
 * Read-only view of a license: its key and the product ids it covers.
 */
package ru.obvonex.tabletpos.licensing.model;

import java.util.Collection;

public interface License {
    String getKey();
    Collection<Integer> getProductIds();
}
