/*
 * Runs ExchangeApi over the Retrofit endpoints, reading the auth key and point id from the
 * AppSettings singleton for each request. Each call blocks until the server answers. It returns
 * null when the transport throws IOException, and otherwise returns the Response whatever its
 * status. Static helpers turn a failed Response into text for the user, check whether login, point
 * and key are stored, and reset them.
 */
package ru.obvonex.tabletpos.engine.integration.api;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.integration.alcohol.creation.CreationResult;
import ru.obvonex.tabletpos.engine.integration.api.model.ErrorItem;
import ru.obvonex.tabletpos.engine.integration.api.model.ErrorResponse;
import ru.obvonex.tabletpos.engine.integration.cloud.CloudErrorTranslator;

public class ExchangeClient implements ExchangeApi {

	private final RetrofitApi api;

	@SuppressWarnings("WeakerAccess")
	public ExchangeClient(RetrofitApi api) {
		this.api = api;
	}

	/**
	 * Builds the text in steps. A message from CloudErrorTranslator is returned at once. Otherwise
	 * each item of an {"errors":[...]} body becomes one line, and a final line carries the
	 * localized status text, the HTTP reason or a generic string, plus the status code. Example:
	 * status 404, body item error "X" code "7", translator null gives "X (7)." then the 404
	 * resource text with " (404).".
	 */
	public static String buildErrorMessage(Response response, Context ctx) {
		//Собирает текст ошибки из ответа сервера для конечного пользователя

		String errorMessage = null;
		String body = null;

		try {
			// If reading the body throws, body stays null, Gson then returns null for it, and only
			// the status line is written.
			body = response.errorBody().string();
			errorMessage = CloudErrorTranslator.extractMessage(body);
			if (errorMessage != null) return errorMessage;
		} catch (IOException e) {
		}

		// Codes missing from the table, such as 502, give null here, so the server's reason phrase
		// is used instead.
		String localizedMes = describeHttpError(response, ctx);
		errorMessage = localizedMes != null ? localizedMes : response.message();

		Gson gson = new Gson();
		StringBuilder errorBuilder = new StringBuilder();

		try {
			ErrorResponse errorsResponse = gson.fromJson(body, ErrorResponse.class);
			if (errorsResponse != null && errorsResponse.getErrors() != null) {
				for (ErrorItem item : errorsResponse.getErrors()) {
					appendLine(errorBuilder, item.getError(), item.getCode());
				}
			}
		} catch (JsonSyntaxException ex) {
		}

		appendLine(errorBuilder
				, errorMessage == null ? ctx.getString(R.string.tablet_pos_exchange_ms_unknown_error) : errorMessage
				, String.valueOf(response.code()));

		return errorBuilder.toString();
	}

	/**
	 * Maps the listed 4xx and 5xx codes to localized resource strings, and returns null for any
	 * other code.
	 */
	private static String describeHttpError(Response response, Context ctx) {
		Resources res = ctx.getResources();

		String errorKey = null;

		switch (response.code()) {
			case 401:
				errorKey = res.getString(R.string.ms_error_401);
				break;
			case 402:
				errorKey = res.getString(R.string.ms_error_402);
				break;
			case 403:
				errorKey = res.getString(R.string.ms_error_403);
				break;
			case 404:
				errorKey = res.getString(R.string.ms_error_404);
				break;
			case 405:
				errorKey = res.getString(R.string.ms_error_405);
				break;
			case 408:
				errorKey = res.getString(R.string.ms_error_408);
				break;
			case 413:
				errorKey = res.getString(R.string.ms_error_413);
				break;
			case 429:
				errorKey = res.getString(R.string.ms_error_429);
				break;
			case 500:
				errorKey = res.getString(R.string.ms_error_500);
				break;
			case 503:
				errorKey = res.getString(R.string.ms_error_503);
				break;
			case 504:
				errorKey = res.getString(R.string.ms_error_504);
				break;
			default:
				break;
		}


		return errorKey;
	}


	/**
	 * Each line reads "message (code)." and ends with a newline, so the returned text also ends
	 * with one.
	 */
	private static void appendLine(StringBuilder sb, String message, String code) {
		sb.append(message).append(" (").append(code).append(").").append("\n");
	}

	@Override
	public Response<String> uploadDocument(String documents) {
		// The key and point id are read at call time, so a changed key or point takes effect on
		// the next request.
		AppSettings appSettings = AppSettings.getInstance();
		Call<String> call = api.updateDocument(appSettings.getMsAuthKey(),
				Long.toString(appSettings.getMsPointId()),
				documents);
		try {
			// The call blocks the calling thread. A non-2xx status still returns a Response, and
			// only an IOException makes this method return null.
			return call.execute();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public Response<CreationResult> uploadProducts(String products) {
		AppSettings appSettings = AppSettings.getInstance();
		Call<CreationResult> call = api.updateProducts(appSettings.getMsAuthKey(),
				Long.toString(appSettings.getMsPointId()),
				products);
		try {
			return call.execute();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public Response<String> getTaxes() {
		AppSettings appSettings = AppSettings.getInstance();
		Call<String> call = api.getTaxes(appSettings.getMsAuthKey(),
				Long.toString(appSettings.getMsPointId()));
		try {
			return call.execute();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public Response<String> getEmployees() {
		AppSettings appSettings = AppSettings.getInstance();
		Call<String> call = api.getEmployees(appSettings.getMsAuthKey(),
				Long.toString(appSettings.getMsPointId()));
		try {
			return call.execute();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public Response<String> getProducts(int offset, int limit) {
		AppSettings appSettings = AppSettings.getInstance();
		Call<String> call = api.getProducts(appSettings.getMsAuthKey(),
				Long.toString(appSettings.getMsPointId()), offset, limit);
		try {
			return call.execute();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public Response<Void> uploadAlco(String alcoCodes) {
		AppSettings appSettings = AppSettings.getInstance();
		Call<Void> call = api.updateAlco(appSettings.getMsAuthKey(),
				Long.toString(appSettings.getMsPointId()), alcoCodes);
		try {
			return call.execute();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public Response<String> getAlcos(int offset, int limit) {
		AppSettings appSettings = AppSettings.getInstance();
		Call<String> call = api.getAlco(appSettings.getMsAuthKey(),
				Long.toString(appSettings.getMsPointId()), offset, limit);
		try {
			return call.execute();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Sets empty strings and the point id -1, which are the values that hasPoint and hasLogin
	 * treat as missing.
	 */
	public static void clearSession() {
		AppSettings appSettings = AppSettings.getInstance();
		appSettings.setMsCredentials("", "");
		appSettings.setMsPointId(-1L);
		appSettings.setMsPointName("");
	}

	public static boolean isConfigured() {
		// True only when all three checks pass.
		return hasLogin() && hasPoint() && hasAuthKey();
	}

	public static boolean hasLogin() {
		String login = AppSettings.getInstance().getMsLogin();
		// Trimming makes a login made only of whitespace count as absent.
		return login != null && !login.trim().isEmpty() && !login.equals("");
	}

	public static boolean hasPoint() {
		AppSettings appSettings = AppSettings.getInstance();
		long pointId = appSettings.getMsPointId();
		String pointName = appSettings.getMsPointName();
		// Needs both a nonblank point name and an id other than -1. Either one alone counts as no
		// point.
		return pointName != null && !pointName.trim().isEmpty() && !pointName.equals("") && pointId != -1;
	}

	public static boolean hasAuthKey() {
		String authKey = AppSettings.getInstance().getMsAuthKey();
		// Unlike hasLogin, a key that is only whitespace counts as present.
		return authKey != null && !authKey.isEmpty() && !authKey.equals("");
	}

}
