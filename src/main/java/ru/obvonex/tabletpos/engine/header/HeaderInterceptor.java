package ru.obvonex.tabletpos.engine.header;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Добавляет заголовок к HTTP-запросам.
 */
public class HeaderInterceptor implements Interceptor {
    private final NamedHeader header;

    /**
     * Конструктор.
     * @param header defines key and value of custom header
     */
    public HeaderInterceptor(final NamedHeader header) {
        this.header = header;
    }

    /**
     * Позволяет перехватить HTTP-запрос.
     * @param chain Перехватываемый запрос
     * @return Ответ на запрос с добавленным заголовком
     * @throws IOException при ошибке выполнения запроса
     */
    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request original = chain.request();
        // header() replaces any value already set under this name instead of adding a second one.
        Request.Builder requestBuilder = original.newBuilder()
                .header(header.getName(), header.getValue());
        // Rebuilt with the original method and body, so only this header differs from the incoming
        // request.
        Request request = requestBuilder.method(original.method(), original.body()).build();
        return chain.proceed(request);
    }

    /**
     * Subclasses supply the value; getValue() is called once for each intercepted request.
     */
    public abstract static class NamedHeader {
        final String name;

        public NamedHeader(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public abstract String getValue();
    }
}
