package ru.obvonex.tabletpos.engine.access;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Named group of transaction items. When no set is supplied, it starts with an empty set.
 */
public class TransactionGroup extends IdentifiedEntity {

    public TransactionGroup(Long id) {
        super(id);
    }

    public TransactionGroup() {
        this(null);
    }

    /**
     * The transactions field keeps its fresh empty HashSet.
     */
    public TransactionGroup(Long id, String name, String description) {
        this(id);
        this.name = name;
        this.description = description;
    }

    /**
     * The passed set itself becomes the field, so later changes to it show up in the group.
     * Passing null replaces the empty default with null.
     */
    public TransactionGroup(Long id, String name, String description, Set<UserRight> transactions) {
        this(id);
        this.name = name;
        this.description = description;
        this.transactions = transactions;
    }

    private Set<UserRight> transactions = new HashSet<>();
    /**
     * Название
     */
    private String name;
    /**
     * Краткое описание
     */
    private String description;

    /**
     * The label is built from description and name only. The group's transactions never affect it.
     */
    @Override
    public String toString() {
        return MoneyFormatter.formatCashierLabel(description, name, null);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This returns the stored set itself, so callers can change the group's contents through it.
     */
    public Set<UserRight> getTransactions() {
        return transactions;
    }

    public void setTransactions(Set<UserRight> transactions) {
        this.transactions = transactions;
    }
}
