/*
 * Gson adapter that reads a BigDecimal from a JSON value's text and writes one back as a JSON
 * number, with JSON null and Java null mapping to each other.
 */
package ru.obvonex.tabletpos.engine.adapters;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class BigDecimalAdapter extends TypeAdapter<BigDecimal> {

	@Override
	public BigDecimal read(JsonReader in) throws IOException {
		return readDecimal(in);
	}

	@Override
	public void write(JsonWriter out, BigDecimal value) throws IOException {
		writeDecimal(out, value);
	}

	/**
	 * nextString also accepts an unquoted number token, and text that is not a decimal surfaces as
	 * JsonSyntaxException.
	 */
	public BigDecimal readDecimal(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		try {
			return new BigDecimal(in.nextString());
		} catch (NumberFormatException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public void writeDecimal(JsonWriter out, BigDecimal value)
			throws IOException {
		// A null value writes JSON null.
		out.value(value == null ? null : new BigDecimal(value.toPlainString()));
	}
}
