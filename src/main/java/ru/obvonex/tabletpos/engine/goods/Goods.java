package ru.obvonex.tabletpos.engine.goods;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.TaxDictionary;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Equality and hash use only id and code; name, percent and vatIndex are ignored.
 */
public class Goods extends IdentifiedEntity {
    private String code;
    private String name;
    private BigDecimal percent;
    /**
     * Stays 0 with the id-only and no-arg constructors.
     */
    private int vatIndex;

    public void setVatIndex(int vatIndex) {
        this.vatIndex = vatIndex;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPercent(BigDecimal percent) {
        this.percent = percent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getVatIndex() {
        return vatIndex;
    }

    public Goods(Long _id) {
        super(_id);
    }

    public Goods() {
        this(null);
    }

    public Goods(Long _id, String _code, String _name, BigDecimal _percent, int _vatIndex) {
        super(_id);
        this.code = _code;
        this.name = _name;
        this.percent = _percent;
        this.vatIndex = _vatIndex;
    }

    @Override
    public String toString() {
        //noinspection ConstantConditions
        return MoneyFormatter.formatCashierLabel(name, code, null);
    }

    /**
     * The stored percent is returned only while the new tax order is off. values()[...] throws if
     * the index is outside 0..6.
     */
    public BigDecimal getPercent() {
        return AppSettings.getInstance().isNewOrderTaxes()
                // With the new tax order the percent of the tax rate is returned instead of the stored value
                ? TaxRate.values()[TaxDictionary.getSafeRateType(this)].getPercent()
                : percent;
    }

    @Override
    public int hashCode() {
        // With id and code both null: 31, then 31 + 31*31 = 992.
        final int prime = 31;
        int result = prime + ((id == null) ? 0 : id.hashCode());
        // Same as 32*result + code hash. Changing the code of a rate held in a hash set changes its
        // hash.
        result = result + prime * result + ((code == null) ? 0 : code.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Classes must match exactly, so a subclass instance never equals a Goods.
        if (getClass() != obj.getClass())
            return false;
        Goods other = (Goods) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (code == null) {
            if (other.code != null)
                return false;
        } else if (!code.equals(other.code))
            return false;
        return true;
    }
    
    
}
