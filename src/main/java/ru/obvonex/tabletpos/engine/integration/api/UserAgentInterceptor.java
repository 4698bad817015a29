/*
 * An OkHttp interceptor that sets a User-Agent on each request, naming the app, the Android SDK
 * level and the device model.
 */
package ru.obvonex.tabletpos.engine.integration.api;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		final String userAgent = "ru.obvonex.tabletpos/4.8.0.17"
				+ " (Android/" + Build.VERSION.SDK_INT
				+ ", " + Build.MODEL + ")";

		Request originalRequest = chain.request();
		// header() replaces any User-Agent already on the request instead of adding a second one.
		Request requestWithUserAgent = originalRequest.newBuilder()
				.header("User-Agent", userAgent)
				.method(originalRequest.method(), originalRequest.body())
				.build();
		return chain.proceed(requestWithUserAgent);
	}
}
