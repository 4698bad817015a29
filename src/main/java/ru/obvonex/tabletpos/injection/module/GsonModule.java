/*
 * Provides a default Gson, without the BigDecimal adapter or null serialization that CloudModule
 * sets up.
 */
package ru.obvonex.tabletpos.injection.module;

import com.google.gson.Gson;

public class GsonModule {
    Gson provideGson() {
        return new Gson();
    }
}
