// Stand-in for the Yandex Metrica analytics SDK (com.yandex.metrica, not served by any registry):
// events go to the Android log only.
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class YandexMetrica {
    public static Reporter getReporter(Context context, String apiKey) {
        return new Reporter();
    }

    public static class Reporter {
        public void reportEvent(String eventName) {
            Log.i("Metrica", eventName);
        }

        public void reportEvent(String eventName, Map<String, Object> params) {
            Log.i("Metrica", eventName + " " + params);
        }
    }
}
