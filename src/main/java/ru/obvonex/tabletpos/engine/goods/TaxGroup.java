package ru.obvonex.tabletpos.engine.goods;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Tax group with its rates. Equality and hash use only id and name, so code and positions are
 * ignored.
 */
public class TaxGroup extends IdentifiedEntity {
    private List<TaxGroupRate> positions;
    private String name;
    private String code;

    public TaxGroup(Long _id) {
        super(_id);
        // Positions start as an empty list, never null, unless setPositions later passes null.
        this.positions = new LinkedList<TaxGroupRate>();
    }

    public TaxGroup() {
        this(null);
    }
    
    public TaxGroup(Long _id, String _name, String _code) {
        this(_id);
        this.name = _name;
        this.code = _code;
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

    public List<TaxGroupRate> getPositions() {
        return positions;
    }

    public void setPositions(List<TaxGroupRate> positions) {
        this.positions = positions;
    }

    @Override
    public String toString() {
        return MoneyFormatter.formatCashierLabel(code, name, null);
    }

    @Override
    public int hashCode() {
        // With id and name both null: 32, then 32 + 32*32 = 1056.
        final int factor = 32;
        int result = factor + ((id == null) ? 0 : id.hashCode());
        // Same as 33*result + name hash. Renaming a group held in a hash set changes its hash.
        result = result + factor * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Classes must match exactly, so a subclass instance never equals a TaxGroup.
        if (getClass() != obj.getClass())
            return false;
        TaxGroup other = (TaxGroup) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

}
