package ru.obvonex.tabletpos.engine.integration.api2;

import retrofit2.Response;

/**
 * Класс, генерирующий текеструю ошибку на основе Retrofit ошибки
 */
public interface ErrorFormatter {

    /**
     * Описание ошибки
     * @param errorResponse - retrofit ошибка
     */
    String format(Response errorResponse);

}
