/*
 * Configures the shared exchange flow for Yclients. Credentials are read from the AppSettings
 * singleton, and prepare() reports only the first missing item in the order login, user token,
 * company id. Uploads and the ProductApi both go through the injected IntegrationClient. The
 * injected RetrofitErrorFormatter turns failed responses into the text of an ExchangeException.
 */
package ru.obvonex.tabletpos.engine.exchange.document;

import android.content.Context;

import retrofit2.Response;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.paths.PathResolver;
import ru.obvonex.tabletpos.engine.exchange.paths.UnresolvedPathResolver;
import ru.obvonex.tabletpos.engine.integration.alcohol.ProductApi;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.engine.integration.api2.RetrofitErrorFormatter;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;

public class YclientsExchange extends AbstractExchange {

    private final IntegrationClient client;

    /**
     * Builds the message for an unsuccessful Retrofit response before it is thrown as an
     * ExchangeException.
     */
    private final RetrofitErrorFormatter errors;

    public YclientsExchange(Context context, IntegrationClient client, RetrofitErrorFormatter errors) {
        super(context);
        this.client = client;
        this.errors = errors;
    }

    @Override
    public void prepare() throws ExchangeException {
        // The singleton is fetched on each call rather than kept in a field.
        AppSettings settings = AppSettings.getInstance();
        if (! settings.hasYclientsLogin()) {
            throw new ExchangeException(
                context.getString(R.string.tablet_pos_exchange_yclients_failed_there_is_no_login)
            );
        } else if (! settings.hasYclientsUserToken()) {
            throw new ExchangeException(
                context.getString(R.string.tablet_pos_exchange_yclients_failed_there_is_no_auth_key)
            );
        } else if (! settings.hasYclientsCompanyId()) {
            throw new ExchangeException(
                context.getString(R.string.tablet_pos_exchange_yclients_failed_there_is_no_company)
            );
        }
    }

    @Override
    protected ExchangeSystemType getProvider() {
        return ExchangeSystemType.YCLIENTS;
    }

    @Override
    protected void checkResponse(Response response) throws ExchangeException {
        // A null response means the server could not be reached, and gets a fixed localized
        // message instead of formatter output.
        if (response == null) {
            throw new ExchangeException(
                context.getString(R.string.cannot_connect_to_the_server)
            );
        } else if (! response.isSuccessful()) {
            throw new ExchangeException(errors.format(response));
        }
    }

    @Override
    protected Response<String> uploadDocuments(String documents) {
        return client.uploadDocument(documents);
    }

    @Override
    protected ProductApi getApi() {
        return client;
    }

    @Override
    protected PathResolver getDictionary() {
        // Returns a fresh resolver each time.
        return new UnresolvedPathResolver();
    }

}
