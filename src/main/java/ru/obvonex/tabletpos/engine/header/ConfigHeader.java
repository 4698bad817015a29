package ru.obvonex.tabletpos.engine.header;

import ru.obvonex.tabletpos.engine.LicenseManager;

/**
 * Заголовок HTTP-запроса, значение которого берётся из LicenseManager.
 */
public class ConfigHeader extends HeaderInterceptor.NamedHeader {
    protected final LicenseManager session;

    /**
     * Конструктор.
     * @param name Имя заголовка
     * @param session Источник значения заголовка
     */
    public ConfigHeader(final String name, final LicenseManager session) {
        super(name);
        this.session = session;
    }

    /**
     * Возвращает значение заголовка.
     * @return текущий серийный номер.
     */
    @Override
    public String getValue() {
        // Read on every call, so each request carries the serial current at send time, not the one
        // at construction.
        return session.getDeviceId();
    }
}
