/*
 * Base for caches kept as one JSON object in an app-internal file. Subclasses fill their state in
 * parseJson and write it out in writeJson. ensureLoaded reads the file while loaded is false, and
 * save rewrites the file; both do this under Locks.primaryLock.
 */
package ru.obvonex.tabletpos.engine.cache;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvonex.tabletpos.Locks;
import ru.evotor.utils.FileUtils;

public abstract class JsonFileCache {

	private final String fileName;
	protected final Context context;
	private boolean loaded;

	public JsonFileCache(String fileName, Context context) {
		this.fileName = fileName;
		this.context = context;
	}

	public void ensureLoaded() {
		if (!loaded) {
			Locks.primaryLock.lock();
			try {
				// A missing file or invalid JSON is ignored, and loaded still turns true, so the
				// file is not read again.
				FileInputStream fis = context.openFileInput(fileName);
				JSONObject json = new JSONObject(FileUtils.readAll(fis));
				parseJson(json);
			} catch (JSONException | FileNotFoundException e) {
			} finally {
				loaded = true;
				Locks.primaryLock.unlock();
			}
		}
	}

	protected abstract void parseJson(JSONObject json) throws JSONException;

	public void save() {
		Locks.primaryLock.lock();
		try {
			JSONObject json = new JSONObject();
			writeJson(json);
			FileUtils.writeTextToInternalFile(context, fileName, json.toString());
		} catch (JSONException e) {
			// If serialising fails, an empty object replaces the file content.
			FileUtils.writeTextToInternalFile(context, fileName, new JSONObject().toString());
		} finally {
			Locks.primaryLock.unlock();
		}
	}

	protected abstract void writeJson(JSONObject json) throws JSONException;

}
