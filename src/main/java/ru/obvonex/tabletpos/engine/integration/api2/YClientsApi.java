package ru.obvonex.tabletpos.engine.integration.api2;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.obvonex.tabletpos.engine.integration.model.Account;
import ru.obvonex.tabletpos.engine.integration.model.NamedEntry;
import ru.obvonex.tabletpos.engine.integration.model.NamedOption;
import ru.obvonex.tabletpos.engine.integration.request.LoginRequest;
import ru.obvonex.tabletpos.engine.integration.request.RegisterRequest;
import ru.obvonex.tabletpos.engine.integration.response.AuthResponse;
import ru.obvonex.tabletpos.engine.integration.model.Customer;
import ru.obvonex.tabletpos.engine.integration.response.DataResponse;
import ru.obvonex.tabletpos.engine.integration.response.TokenResponse;

/**
 * All calls except authenticate and registerByEmail take the Authorization header as an argument,
 * which YClientsRepository fills as "User <token>". getCompanies receives its boolean flag as 1 or
 * 0. The trailing slashes in the auth and registration paths are part of the path sent to the
 * server.
 */
public interface YClientsApi {
    /**
     * Получаем список компаний из Api
     * @param myOnly - вернуть собственные или всего список доступных компаний
     * @param userToken - токен авторизации
     */
    @GET("/api/v1/companies")
    Call<List<NamedEntry>> getCompanies(@Header("Authorization") String userToken, @Query("my") int myOnly);

    /**
     * Получаем список складов из Api
     * @param userToken - токен авторизации
     * @param companyId - id компании
     */
    @GET("/api/v1/storages/{company_id}")
    Call<List<NamedOption>> getStorages(@Header("Authorization") String userToken, @Path("company_id") long companyId);


    /**
     * Проверяем клиента по телефону
     * @param userToken - токен авторизации
     * @param companyId - id компании
     * @param phone - телефон
     */
    @GET("/api/v1/clients/{company_id}")
    Call<DataResponse<Customer>> getClient(@Header("Authorization") String userToken, @Path("company_id") long companyId, @Query("phone") String phone);


    /**
     * Регистрируем компании
     * @param userToken - токен авторизации
     * @param params - параметры
     */
    @POST("/api/v1/companies")
    Call<NamedEntry> createCompany(@Header("Authorization") String userToken, @Body NamedEntry params);

    /**
     * Получаем токены из Yclients
     */
    @POST("/api/v1/auth/")
    Call<TokenResponse> authenticate(@Body LoginRequest params);

    /**
     * Регистрируем пользователя по email
     */
    @POST("/api/v1/user/reg_by_email/")
    Call<AuthResponse> registerByEmail(@Body RegisterRequest params);

    /**
     * Получаем аккаунты
     */
    @GET("/api/v1/accounts/{company_id}")
    Call<List<Account>> getAccounts(@Header("Authorization") String userToken, @Path("company_id") long companyId);

}
