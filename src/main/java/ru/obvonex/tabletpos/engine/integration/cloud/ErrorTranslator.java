/*
 * Turns an unsuccessful Retrofit response into a message text.
 */
package ru.obvonex.tabletpos.engine.integration.cloud;

import retrofit2.Response;

import ru.obvonex.tabletpos.exception.AppException;

public interface ErrorTranslator {
    String translate(Response response) throws AppException;
}
