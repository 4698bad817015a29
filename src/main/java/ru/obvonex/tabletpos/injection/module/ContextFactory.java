/*
 * Supplies the Context from AppModule.provideContext on every get call, without caching, and turns
 * a null result into a NullPointerException so dependents never receive null.
 */
package ru.obvonex.tabletpos.injection.module;

import android.content.Context;

import dagger.internal.Factory;

public final class ContextFactory implements Factory<Context> {
    private final AppModule module;

    public ContextFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        Context context = module.provideContext();
        if (context == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return context;
    }

    public static Factory<Context> create(AppModule module) {
        return new ContextFactory(module);
    }
}
