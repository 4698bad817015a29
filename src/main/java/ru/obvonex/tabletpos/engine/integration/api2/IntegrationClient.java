/*
 * Contract for the integration back end used during setup and exchange. It covers login and
 * registration by email, and listing companies, storages, accounts and customers. It also covers
 * binding a storage or a cash/bank account pair to this device, plus the product-exchange calls
 * inherited from ProductApi. Every declared method except close reports transport failures as
 * IOException and server-side errors as AppException, so callers must handle both.
 */
package ru.obvonex.tabletpos.engine.integration.api2;

import java.io.IOException;
import java.util.List;

import ru.obvonex.tabletpos.engine.exchange.DecimalSeparator;
import ru.obvonex.tabletpos.engine.integration.model.Account;
import ru.obvonex.tabletpos.engine.integration.model.NamedEntry;
import ru.obvonex.tabletpos.engine.integration.model.NamedOption;
import ru.obvonex.tabletpos.engine.integration.response.AuthResponse;
import ru.obvonex.tabletpos.engine.integration.model.Customer;
import ru.obvonex.tabletpos.engine.integration.response.DataResponse;
import ru.obvonex.tabletpos.engine.integration.response.TokenResponse;
import ru.obvonex.tabletpos.engine.integration.alcohol.ProductApi;
import ru.obvonex.tabletpos.exception.AppException;

/**
 * Сервис для интеграции
 */
public interface IntegrationClient extends ProductApi {

    /**
     * A field in an interface is implicitly public static final, so this is one shared constant,
     * not state held by each implementation.
     */
    DecimalSeparator separator = DecimalSeparator.COMMA;

    List<NamedOption> getStoragesList(String userToken, long companyId) throws IOException, AppException;

    /**
     * The my flag chooses between the user's own companies and all accessible ones;
     * YClientsRepository sends it as 1 or 0.
     */
    List<NamedEntry> getCompaniesList(String userToken, boolean my) throws IOException, AppException;

    TokenResponse authenticate(String login, String password) throws IOException, AppException;

    DataResponse<Customer> getClient(String userToken, long companyId, String phone) throws IOException, AppException;

    AuthResponse registerByEmail(String email, String phone, String name) throws IOException, AppException;

    void saveAccount(String userToken, long companyId, Account cashAccount, Account bankAccount) throws IOException, AppException;

    void saveStorage(String userToken, long companyId, NamedOption storageNamedOption) throws IOException, AppException;

    List<Account> getAccounts(String userToken, long companyId) throws IOException, AppException;

    NamedEntry createCompany(String userToken, String title) throws IOException, AppException;

    void close();
}
