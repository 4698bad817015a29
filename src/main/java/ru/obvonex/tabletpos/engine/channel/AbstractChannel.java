/*
 * Base class for export channels: it stores a name and a description on top of the entity id and
 * leaves the channel type to each subclass. Its display label comes from
 * MoneyFormatter.formatCashierLabel, which gets the description, then the name, then null.
 */
package ru.obvonex.tabletpos.engine.channel;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public abstract class AbstractChannel extends IdentifiedEntity {

    /** Тип канала. */
    public abstract ChannelType getType();

    /** Название канала. */
    private String name;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** Описание канала. */
    private String description;
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public AbstractChannel(Long id) {
        super(id);
    }

    @Override
    public String toString() {
        return MoneyFormatter.formatCashierLabel(description, name, null);
    }
}
