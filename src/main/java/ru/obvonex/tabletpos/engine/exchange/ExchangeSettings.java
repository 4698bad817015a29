/*
 * Fixed set of exchange parameters, built from AppSettings at the moment fromSettings is called.
 * Later changes to the settings do not affect an instance that already exists.
 */
package ru.obvonex.tabletpos.engine.exchange;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeApi;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;

public class ExchangeSettings {

    public final long number;
    public final int unitNumber;
    public final String dateFormat;
    public final boolean multiSystem;
    public final DecimalSeparator decimalSeparator;

    /**
     * MS takes the point id, unit 1 and ExchangeApi's separator, and it is the only type with
     * multiSystem set to true. YCLIENTS uses the constants 1 and 1 with IntegrationClient's
     * separator. Every other type, including a null type (which makes the switch throw), falls to
     * default; default reads all five values from the ASTU settings.
     */
    public static ExchangeSettings fromSettings() {
        final ExchangeSettings exchangeSettings;
        final AppSettings settings = AppSettings.getInstance();

        switch (settings.getExchangeSystemType()) {
            case MS:
                exchangeSettings = new ExchangeSettings(settings.getMsPointId(), 1,
                        "dd.MM.yyyy", true, ExchangeApi.separator);
                break;
            case YCLIENTS:
                exchangeSettings = new ExchangeSettings(1, 1,
                        "dd.MM.yyyy", false, IntegrationClient.separator);
                break;
            default:
                exchangeSettings = new ExchangeSettings(settings.getAstuPosNumber(),
                        settings.getAstuUnitNumber(), settings.getAstuExchangeDateFormat(),
                        false, settings.getAstuExchangeDecimalFormat());
                break;
        }

        return exchangeSettings;
    }

    private ExchangeSettings(long number, int unitNumber, String dateFormat, boolean multiSystem,
            DecimalSeparator decimalSeparator) {
        this.number = number;
        this.unitNumber = unitNumber;
        this.dateFormat = dateFormat;
        this.multiSystem = multiSystem;
        this.decimalSeparator = decimalSeparator;
    }
}
