/*
 * Supplies a Gson by delegating to GsonModule.provideGson, which returns a new default Gson with
 * no custom adapters on each call.
 */
package ru.obvonex.tabletpos.injection.module;

import com.google.gson.Gson;

import dagger.internal.Factory;

public final class GsonFactory implements Factory<Gson> {
    private final GsonModule module;

    public GsonFactory(GsonModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Gson get() {
        Gson gson = module.provideGson();
        // Guards against a null Gson coming from the module.
        if (gson == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return gson;
    }

    public static Factory<Gson> create(GsonModule module) {
        return new GsonFactory(module);
    }
}
