/*
 * Retrofit converter factory that handles only the String type. It sends a String body as
 * text/plain, reads a response body into a String, and turns a String into text for parameters
 * such as path or query values. For every other type each method returns null, which tells
 * Retrofit to try the next registered factory.
 */
package ru.obvonex.tabletpos.engine.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Базовый {@link retrofit2.Converter converter} для тел запросов и ответов,
 * которые содержат обычный текст.
 */
public final class StringConverterFactory extends Converter.Factory {

    /**
     * None of the three converters holds state, so one instance of each serves every call.
     */
    private final StringBodyConverter stringBodyConverter = new StringBodyConverter();
    private final TextBodyConverter textBodyConverter = new TextBodyConverter();
    private final PlainTextConverter plainTextConverter = new PlainTextConverter();

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A response declared as String is read whole by ResponseBody.string(), which loads the
        // body into memory and closes it.
        return String.class.equals(type) ? stringBodyConverter : null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return String.class.equals(type) ? textBodyConverter : null;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return String.class.equals(type) ? plainTextConverter : null;
    }

    private static class StringBodyConverter implements Converter<ResponseBody, Object> {

        @Override
        public Object convert(ResponseBody value) throws IOException {
            return fromResponseBody(value);
        }

        public Object fromResponseBody(ResponseBody value) throws IOException {
            return value.string();
        }
    }

    private static class TextBodyConverter implements Converter<String, RequestBody> {

        @Override
        public RequestBody convert(String value) throws IOException {
            return toRequestBody(value);
        }

        public RequestBody toRequestBody(String value) throws IOException {
            // The media type has no charset, so OkHttp encodes the string as UTF-8 and adds that
            // charset to the Content-Type.
            return RequestBody.create(MediaType.parse("text/plain"), value);
        }

    }

    private static class PlainTextConverter implements Converter<Object, String> {

        @Override
        public String convert(Object value) throws IOException {
            return toText(value);
        }

        public String toText(Object value) throws IOException {
            // For a String, toString returns the same text unchanged.
            return value.toString();
        }

    }
}
