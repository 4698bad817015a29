package ru.obvonex.tabletpos.engine.channel;

import java.util.List;

import ru.obvonex.tabletpos.engine.exchange.ExportRange;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.DocumentGroup;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Канал выгрузки данных.
 */
public class ExchangeChannel extends IdentifiedEntity {

    private String name;
    private String description;

    private String address;
    private String login;
    private boolean enabled;
    private String password;
    private String token;
    private boolean autoSync;
    private long timeout;
    private boolean debug;

    /** Способ выгрузки */
    private ExportRange exchangeSystem;

    /** Виды документов для выгрузки */
    private List<DocumentGroup> items;

    /**
     * Every field is set only here or through its setter. Description and debug have no setter, so
     * they change only by building a new channel.
     */
    public ExchangeChannel(Long id, String name, String description, String address, String login, boolean enabled,
                           String password, String token, boolean autoSync, long timeout, boolean debug,
                           ExportRange exchangeSystem, List<DocumentGroup> items) {
        super(id);
        this.name = name;
        this.description = description;
        this.address = address;
        this.login = login;
        this.enabled = enabled;
        this.password = password;
        this.token = token;
        this.autoSync = autoSync;
        this.timeout = timeout;
        this.debug = debug;
        this.exchangeSystem = exchangeSystem;
        this.items = items;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public ExportRange getExchangeSystem() {
        return exchangeSystem;
    }

    public void setExchangeSystem(ExportRange exchangeSystem) {
        this.exchangeSystem = exchangeSystem;
    }

    /**
     * The list is stored and returned as the same object, so a caller's changes to it show up in
     * this channel.
     */
    public List<DocumentGroup> getItems() {
        return items;
    }

    public void setItems(List<DocumentGroup> items) {
        this.items = items;
    }

    /**
     * Uses the same label rule as AbstractChannel: description, then name, with null as the third
     * part.
     */
    @Override
    public String toString() {
        return MoneyFormatter.formatCashierLabel(description, name, null);
    }
}
