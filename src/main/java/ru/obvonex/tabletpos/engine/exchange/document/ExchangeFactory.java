/*
 * Picks the ExchangeSystem implementation for an ExchangeSystemType. Each implementation gets only
 * the dependencies it needs from those injected into the constructor.
 */
package ru.obvonex.tabletpos.engine.exchange.document;

import android.content.Context;

import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSystem;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeApi;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.engine.integration.api2.RetrofitErrorFormatter;

public class ExchangeFactory {

    private final Context context;
    private final IntegrationClient client;
    private final ExchangeApi connector;
    private final ExchangeStorage storage;
    private final RetrofitErrorFormatter errorFormatter;

    public ExchangeFactory(Context context, IntegrationClient client, ExchangeApi connector, ExchangeStorage storage, RetrofitErrorFormatter errorFormatter) {
        this.context = context;
        this.client = client;
        this.connector = connector;
        this.storage = storage;
        this.errorFormatter = errorFormatter;
    }

    /**
     * Returns a new instance on every call. ASTU, MS and YCLIENTS are handled and any other type
     * yields null, while a null type throws NullPointerException from the switch.
     */
    public ExchangeSystem createExchange(ExchangeSystemType exchangeType) {
        ExchangeSystem exchangeSystem = null;

        switch (exchangeType) {
            case ASTU: {
                exchangeSystem = new DocumentExchange(this.storage);
                break;
            }
            case MS: {
                exchangeSystem = new ExchangeAccessStorage(this.context, connector);
                break;
            }
            case YCLIENTS: {
                exchangeSystem = new YclientsExchange(this.context, client,errorFormatter);
                break;
            }
        }

        return exchangeSystem;
    }
}
