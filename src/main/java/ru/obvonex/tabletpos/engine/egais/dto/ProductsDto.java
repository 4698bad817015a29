package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.List;

import ru.obvonex.tabletpos.engine.egais2.OwnerOnlyDocument;

import kotlin.jvm.internal.Intrinsics;

/**
 * Product list. An empty list passes. Null is rejected by checkParameterIsNotNull.
 */
public final class ProductsDto extends Document2 {
    private final List<ProductDto> products;

    public final List<ProductDto> getProducts() {
        return products;
    }

    public ProductsDto(List<ProductDto> products) {
        super();
        // The list is stored as passed, without a copy.
        Intrinsics.checkParameterIsNotNull(products, "products");
        this.products = products;
    }

    public final OwnerOnlyDocument toDocument(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new OwnerOnlyDocument(null, owner);
    }
}
