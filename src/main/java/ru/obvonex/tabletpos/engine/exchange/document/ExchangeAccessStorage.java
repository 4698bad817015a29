/*
 * Configures the shared exchange flow for the MS provider. prepare() refuses to start unless
 * ExchangeClient reports a stored login, auth key and point. Uploads go through the injected
 * ExchangeApi, which also serves as the product API. checkResponse turns a missing or unsuccessful
 * HTTP response into an ExchangeException that carries a localized message.
 */
package ru.obvonex.tabletpos.engine.exchange.document;

import android.content.Context;

import retrofit2.Response;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.paths.NullPathResolver;
import ru.obvonex.tabletpos.engine.exchange.paths.PathResolver;
import ru.obvonex.tabletpos.engine.integration.alcohol.ProductApi;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeApi;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeClient;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;

public class ExchangeAccessStorage extends AbstractExchange {

    /**
     * One client object handles both document uploads and the ProductApi returned by getApi().
     */
    private final ExchangeApi client;

    public ExchangeAccessStorage(Context context, ExchangeApi client) {
        super(context);
        this.client = client;
    }

    @Override
    public void prepare() throws ExchangeException {
        // The checks run in the order login, auth key, point. Only the first missing one is reported.
        if (! ExchangeClient.hasLogin()) {
            throw new ExchangeException(context.getString(R.string.tablet_pos_exchange_ms_failed_there_is_no_login));
        }

        if (! ExchangeClient.hasAuthKey()) {
            throw new ExchangeException(context.getString(R.string.tablet_pos_exchange_ms_failed_there_is_no_auth_key));
        }

        if (! ExchangeClient.hasPoint()) {
            throw new ExchangeException(context.getString(R.string.tablet_pos_exchange_ms_failed_there_is_no_point));
        }
    }

    @Override
    protected ExchangeSystemType getProvider() {
        return ExchangeSystemType.MS;
    }

    @Override
    protected void checkResponse(Response response) throws ExchangeException {
        // A null response is read as no connection, as opposed to an error reported by the server.
        if (response == null) {
            throw new ExchangeException(
                context.getString(R.string.cannot_connect_to_the_server)
            );
        } else if (! response.isSuccessful()) {
            // Unsuccessful responses get their message text from ExchangeClient, which is given
            // the context so it can load localized strings.
            throw new ExchangeException(
                ExchangeClient.buildErrorMessage(response, context)
            );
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
        // A new resolver instance is created on each call.
        return new NullPathResolver();
    }

}
