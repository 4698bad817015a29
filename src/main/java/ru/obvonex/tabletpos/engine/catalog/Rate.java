/*
 * Rate with a BigDecimal value, a RoundType and a limit, all changeable through setters and left
 * null by the shorter constructors. Name and code start null as well.
 */
package ru.obvonex.tabletpos.engine.catalog;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class Rate  extends IdentifiedEntity {

    private String name = null;

    private String code = null;

    private BigDecimal value;

    private RoundType roundType;

    private BigDecimal limit;

    public Rate() {
        this(null);
    }

    public Rate(Long id) {
        super(id);
    }

    public Rate(Long id, String name, String code, BigDecimal value, RoundType roundType, BigDecimal limit) {
        super(id);
        this.name = name;
        this.code = code;
        this.value = value;
        this.roundType = roundType;
        this.limit = limit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public RoundType getRoundType() {
        return roundType;
    }

    public void setRoundType(RoundType roundType) {
        this.roundType = roundType;
    }

    public BigDecimal getLimit() {
        return limit;
    }

    public void setLimit(BigDecimal limit) {
        this.limit = limit;
    }

    @Override
    public String toString() {
        // Passes code first and name second, the reverse of Commodity.displayName, which puts the
        // name first. No Context is passed, so a Rate with neither code nor name set hands two
        // nulls to the formatter.
        return MoneyFormatter.formatCashierLabel(code, name, null);
    }
}
