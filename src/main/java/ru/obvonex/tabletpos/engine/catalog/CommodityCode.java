/*
 * Pairs a code string with a description under an entity id. Neither value has a setter, so only
 * the three-argument constructor sets them; the one-argument constructor leaves both null.
 */
package ru.obvonex.tabletpos.engine.catalog;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public class CommodityCode  extends IdentifiedEntity {

    private String code = null;

    private String description = null;

    public CommodityCode(Long id) {
        super(id);
    }

    public CommodityCode(Long id, String code, String description) {
        this(id);
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
