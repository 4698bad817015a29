/*
 * Implements IntegrationClient over two Retrofit interfaces. Setup calls (login, registration,
 * companies, storages, accounts, customers) go through yClientsApi with a token passed by the
 * caller; storage/account binding and data exchange go through atolApi. Binding and setup methods
 * run their call synchronously and turn any non-successful reply into an AppException with
 * errorFormatter text, letting IOException propagate. Exchange methods read the user token from
 * AppSettings, use the hashed device id as the POS code, and return the raw Response, or null when
 * the transport fails. close wipes the stored session settings.
 */
package ru.obvonex.tabletpos.engine.integration.api2;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.integration.model.Account;
import ru.obvonex.tabletpos.engine.integration.model.NamedEntry;
import ru.obvonex.tabletpos.engine.integration.model.NamedOption;
import ru.obvonex.tabletpos.engine.integration.request.LoginRequest;
import ru.obvonex.tabletpos.engine.integration.request.PosRegistration;
import ru.obvonex.tabletpos.engine.integration.request.RegisterRequest;
import ru.obvonex.tabletpos.engine.integration.request.StorageRequest;
import ru.obvonex.tabletpos.engine.integration.response.AuthResponse;
import ru.obvonex.tabletpos.engine.integration.model.Customer;
import ru.obvonex.tabletpos.engine.integration.response.DataResponse;
import ru.obvonex.tabletpos.engine.integration.response.TokenResponse;
import ru.obvonex.tabletpos.engine.integration.alcohol.creation.CreationResult;
import ru.obvonex.tabletpos.exception.AppException;

/**
 * Retrofit Client
 */
public class YClientsRepository implements IntegrationClient {

    /**
     * All four collaborators come in through the constructor and are never reassigned.
     */
    private final YClientsApi yClientsApi;
    private final AtolApi atolApi;
    private final ErrorFormatter errorFormatter;
    private final LicenseManager licenseManager;

    public YClientsRepository(YClientsApi yClientsApi, AtolApi atolApi, ErrorFormatter errorFormatter, LicenseManager licenseManager) {
        this.yClientsApi = yClientsApi;
        this.atolApi = atolApi;
        this.errorFormatter = errorFormatter;
        this.licenseManager = licenseManager;
    }


    @Override
    public AuthResponse registerByEmail(String email, String phone, String name) throws IOException, AppException {
        // execute blocks the calling thread until the reply arrives; Android forbids network I/O
        // on the main thread, so callers must run this in the background.
        Response<AuthResponse> response = yClientsApi.registerByEmail(new RegisterRequest(email, phone, name)).execute();

        // A successful reply can still carry no body (for example 204), in which case null is
        // returned rather than an exception.
        if (!response.isSuccessful()) {
            throw new AppException(errorFormatter.format(response));
        }

        return response.body();
    }

    @Override
    public TokenResponse authenticate(String login, String password) throws IOException, AppException {

        // This is the only setup request sent without a user token, since it is the call that
        // obtains one.
        Response<TokenResponse> response = yClientsApi.authenticate(new LoginRequest(login, password)).execute();

        if (!response.isSuccessful()) {
            throw new AppException(errorFormatter.format(response));
        }

        return response.body();
    }

    @Override
    public List<NamedEntry> getCompaniesList(String userToken, boolean my) throws IOException, AppException {
        // UserAuthKeys prefixes the token with "User ", so "abc" goes out as "User abc"; the
        // boolean becomes query value 1 for true and 0 for false.
        Response<List<NamedEntry>> response = yClientsApi.getCompanies(UserAuthKeys.formatUserAuth(userToken), my ? 1 : 0).execute();

        if (!response.isSuccessful()) {
            throw new AppException(errorFormatter.format(response));
        }

        return response.body();
    }

    @Override
    public List<NamedOption> getStoragesList(String userToken, long companyId) throws IOException, AppException {

        Response<List<NamedOption>> response = yClientsApi.getStorages(UserAuthKeys.formatUserAuth(userToken), companyId).execute();

        if (!response.isSuccessful()) {
            throw new AppException(errorFormatter.format(response));
        }

        return response.body();
    }

    @Override
    public void saveStorage(String userToken, long companyId, NamedOption account) throws IOException, AppException {

        // The request pairs this device's key with the chosen storage's id. The server's string
        // body is discarded, so only success or failure reaches the caller.
        StorageRequest storageRequest = new StorageRequest(deviceIdKey(), account.getId());
        Response<String> response = atolApi.postStorage(UserAuthKeys.formatUserAuth(userToken), companyId, storageRequest).execute();

        if (!response.isSuccessful()) {
            throw new AppException(errorFormatter.format(response));
        }

    }

    @Override
    public List<Account> getAccounts(String userToken, long companyId) throws IOException, AppException {

        Response<List<Account>> response = yClientsApi.getAccounts(UserAuthKeys.formatUserAuth(userToken), companyId).execute();

        if (!response.isSuccessful()) {
            throw new AppException(errorFormatter.format(response));
        }

        return response.body();
    }

    @Override
    public void saveAccount(String userToken, long companyId, Account cachAccount, Account bankAccount) throws IOException, AppException {

        // Both accounts must be non-null because their ids are read here. They are sent together
        // with the device key so the server links the cash and bank accounts to this terminal.
        PosRegistration posRegistration = new PosRegistration(deviceIdKey(), cachAccount.getId(), bankAccount.getId());
        Response<String> response = atolApi.postAccount(UserAuthKeys.formatUserAuth(userToken), companyId, posRegistration).execute();

        if (!response.isSuccessful()) {
            throw new AppException(errorFormatter.format(response));
        }

    }

    @Override
    public DataResponse<Customer> getClient(String userToken, long companyId, String phone) throws IOException, AppException {

        // The phone is sent as given in the query string; no normalization happens here.
        Response<DataResponse<Customer>> response = yClientsApi.getClient(UserAuthKeys.formatUserAuth(userToken), companyId, phone).execute();

        if (!response.isSuccessful()) {
            throw new AppException(errorFormatter.format(response));
        }

        return response.body();
    }

    @Override
    public NamedEntry createCompany(String userToken, String title) throws IOException, AppException {

        // The company name is sent as the entry title.
        NamedEntry namedEntry = new NamedEntry();
        namedEntry.setTitle(title);

        // The server's reply, presumably with the new company's data, is returned as is; null if
        // the success reply has no body.
        Response<NamedEntry> response = yClientsApi.createCompany(UserAuthKeys.formatUserAuth(userToken), namedEntry).execute();

        if (!response.isSuccessful()) {
            throw new AppException(errorFormatter.format(response));
        }

        return response.body();
    }

    @Override
    public void close() {

        // Empty strings and -1 ids overwrite the stored credentials and the company, storage and
        // cash/bank account selections, returning the app to an unconfigured state.
        AppSettings appSettings = AppSettings.getInstance();
        appSettings.setYclientsCredentials("", "");
        appSettings.setYclientsCompany(-1, "");
        appSettings.setYclientsStorage(-1, "");
        appSettings.setYclientsCashAccounts(-1, "", -1, "");
    }

    @Override
    public Response<String> getEmployees() {
        // Unlike the setup methods, the token is read from AppSettings at call time, and the
        // device key serves as the POS code in the path or query.
        String userToken = UserAuthKeys.formatUserAuth(AppSettings.getInstance().getYclientsUserToken());
        Call<String> responseCall = atolApi.getEmployees(userToken, deviceIdKey());
        Response<String> response = null;

        // An IOException is swallowed and null returned. Callers must check for null and then
        // check isSuccessful, because HTTP errors are not converted to exceptions here.
        try {
            response = responseCall.execute();
        } catch (IOException ignored) {
        }
        return response;
    }

    @Override
    public Response<String> uploadDocument(String documents) {
        String userToken = UserAuthKeys.formatUserAuth(AppSettings.getInstance().getYclientsUserToken());
        // Same pattern: the document string is the request body, and null means the transport
        // failed.
        Call<String> responseCall = atolApi.putDocument(userToken, deviceIdKey(), documents);
        Response<String> response = null;

        try {
            response = responseCall.execute();
        } catch (IOException ignored) {
        }
        return response;
    }

    @Override
    public Response<CreationResult> uploadProducts(String products) {
        String userToken = UserAuthKeys.formatUserAuth(AppSettings.getInstance().getYclientsUserToken());
        // The reply body is parsed into CreationResult. Failures come back either as null or as an
        // unsuccessful Response.
        Call<CreationResult> responseCall = atolApi.updateProduct(userToken, deviceIdKey(), products);
        Response<CreationResult> response = null;

        try {
            response = responseCall.execute();
        } catch (IOException ignored) {
        }
        return response;
    }

    @Override
    public Response<String> getTaxes() {
        String userToken = UserAuthKeys.formatUserAuth(AppSettings.getInstance().getYclientsUserToken());
        // Taxes are looked up by device key in the URL path; the raw JSON string is returned
        // unparsed.
        Call<String> responseCall = atolApi.getTaxes(userToken, deviceIdKey());
        Response<String> response = null;

        try {
            response = responseCall.execute();
        } catch (IOException ignored) {
        }
        return response;
    }

    @Override
    public Response<String> getProducts(int offset, int count) {
        String userToken = UserAuthKeys.formatUserAuth(AppSettings.getInstance().getYclientsUserToken());
        // offset and count pass straight through as offset and limit, so offset 100 with count 50
        // asks for items 100 to 149.
        Call<String> responseCall = atolApi.getProducts(userToken, deviceIdKey(), offset, count);

        Response<String> response = null;

        try {
            response = responseCall.execute();
        } catch (IOException ignored) {
        }
        return response;
    }

    @Override
    public Response<Void> uploadAlco(String alcoCodes) {
        String userToken = UserAuthKeys.formatUserAuth(AppSettings.getInstance().getYclientsUserToken());
        Response<Void> response = null;
        try {
            // The Void body means only the status code of this upload is meaningful; a transport
            // failure still returns null.
            response = atolApi.updateAlco(userToken, deviceIdKey(), alcoCodes).execute();
        } catch (IOException ignored) {
        }
        return response;
    }

    @Override
    public Response<String> getAlcos(int offset, int count) {
        String userToken = UserAuthKeys.formatUserAuth(AppSettings.getInstance().getYclientsUserToken());
        Response<String> response = null;
        try {
            // Paged the same way as getProducts, with count sent as limit.
            response = atolApi.getAlco(userToken, deviceIdKey(), offset, count).execute();
        } catch (IOException ignored) {
        }
        return response;
    }

    /**
     * Recomputed on every call from licenseManager's device id using the same hashing as
     * DeviceIdPreference, so the key tracks whatever id the license manager currently reports.
     */
    private String deviceIdKey() {
        return DeviceIdKeys.getDeviceIdKey(licenseManager.getDeviceId());
    }

}
