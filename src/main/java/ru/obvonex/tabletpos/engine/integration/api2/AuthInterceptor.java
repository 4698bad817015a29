/*
 * OkHttp interceptor that replaces each request's Authorization header with a fixed Bearer value.
 * Any header the call already set is appended after a comma, so "User abc" becomes "Bearer
 * <fixed>, User abc". Method and body carry over unchanged.
 */
package ru.obvonex.tabletpos.engine.integration.api2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Мы добавлям наш заголовок YClients авторизации
 */
public class AuthInterceptor implements Interceptor {

    @Override public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();

        String authHeaders = "Bearer PARTNER_TOKEN_PLACEHOLDER";
        String autorization = original.header("Authorization");

        if (autorization != null) {
            authHeaders += ", " + autorization;
        }

        Request request = original.newBuilder()
                .header("Authorization", authHeaders)
                .method(original.method(), original.body())
                .build();

        return chain.proceed(request);
    }
}
