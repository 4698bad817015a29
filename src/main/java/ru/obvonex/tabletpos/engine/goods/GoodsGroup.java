package ru.obvonex.tabletpos.engine.goods;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Tax group with its rates. Equality and hash use only id and code, so name and rates are
 * ignored.
 */
public class GoodsGroup extends IdentifiedEntity {
    private List<GoodsPosition> rates;
    private String code;
    private String name;

    public GoodsGroup(Long _id) {
        super(_id);
        // Rates start as an empty list, never null, unless setRates later passes null.
        this.rates = new LinkedList<GoodsPosition>();
    }

    public GoodsGroup() {
        this(null);
    }
    
    public GoodsGroup(Long _id, String _code, String _name) {
        this(_id);
        this.code = _code;
        this.name = _name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GoodsPosition> getRates() {
        return rates;
    }

    public void setRates(List<GoodsPosition> rates) {
        this.rates = rates;
    }

    @Override
    public String toString() {
        return MoneyFormatter.formatCashierLabel(name, code, null);
    }

    @Override
    public int hashCode() {
        // With id and code both null: 32, then 32 + 32*32 = 1056.
        final int factor = 32;
        int result = factor + ((id == null) ? 0 : id.hashCode());
        // Same as 33*result + code hash. Changing the code of a group held in a hash set changes
        // its hash.
        result = result + factor * result + ((code == null) ? 0 : code.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Classes must match exactly, so a subclass instance never equals a GoodsGroup.
        if (getClass() != obj.getClass())
            return false;
        GoodsGroup other = (GoodsGroup) obj;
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
