package ru.obvonex.tabletpos.engine.exchange.document;

import android.content.Context;

import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSystem;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeApi;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.engine.integration.api2.RetrofitErrorFormatter;

/**
 * Builds the exchange system for a type and returns a new instance on every call.
 */
public class ExchangeFactory {

    private final Context context;
    private final IntegrationClient config;
    private final ExchangeApi connector;
    private final ExchangeStorage exchangeSettings;
    private final RetrofitErrorFormatter serviceProvider;

    public ExchangeFactory(Context context, IntegrationClient config, ExchangeApi connector, ExchangeStorage exchangeSettings, RetrofitErrorFormatter serviceProvider) {
        this.context = context;
        this.config = config;
        this.connector = connector;
        this.exchangeSettings = exchangeSettings;
        this.serviceProvider = serviceProvider;
    }

    /**
     * ASTU gets only the storage, MS gets the context and connector, and YCLIENTS gets the
     * context, client and formatter. A type with no case returns null.
     */
    public ExchangeSystem createExchange(ExchangeSystemType exchangeType) {
        ExchangeSystem exchangeSystem = null;

        switch (exchangeType) {
            case ASTU: {
                exchangeSystem = new DocumentExchange(this.exchangeSettings);
                break;
            }
            case MS: {
                exchangeSystem = new ExchangeAccessStorage(this.context, connector);
                break;
            }
            case YCLIENTS: {
                exchangeSystem = new YclientsExchange(this.context, config,serviceProvider);
                break;
            }
        }

        return exchangeSystem;
    }
}
