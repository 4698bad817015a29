package ru.obvonex.tabletpos.engine.access;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * User profile: a named set of rights. When no set is supplied, it starts with an empty set.
 */
public class TransactionGroup extends IdentifiedEntity {

    public TransactionGroup(Long id) {
        super(id);
    }

    public TransactionGroup() {
        this(null);
    }

    /**
     * The rights field keeps its fresh empty HashSet.
     */
    public TransactionGroup(Long id, String code, String name) {
        this(id);
        this.code = code;
        this.name = name;
    }

    /**
     * The passed set itself becomes the field, so later changes to it show up in the group.
     * Passing null replaces the empty default with null.
     */
    public TransactionGroup(Long id, String code, String name, Set<UserRight> rights) {
        this(id);
        this.code = code;
        this.name = name;
        this.rights = rights;
    }

    private Set<UserRight> rights = new HashSet<>();
    /**
     * Код
     */
    private String code;
    /**
     * Название
     */
    private String name;

    /**
     * The label is built from name and code only. The group's rights never affect it.
     */
    @Override
    public String toString() {
        return MoneyFormatter.formatCashierLabel(name, code, null);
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

    /**
     * This returns the stored set itself, so callers can change the group's contents through it.
     */
    public Set<UserRight> getRights() {
        return rights;
    }

    public void setRights(Set<UserRight> rights) {
        this.rights = rights;
    }
}
