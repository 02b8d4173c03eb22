/*
 * Supplies a Context on each get call. It takes the provider's context and replaces it with the
 * module's application context when the module has no context source, then checks the result
 * against null before returning it.
 */
package app.di.context;

import android.content.Context;

import app.util.Preconditions;

public final class ContextFactory implements InstanceFactory {

    public final ContextModule module;

    public final InstanceProvider<Context> contextProvider;

    public ContextFactory(ContextModule module, InstanceProvider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        // The provider is called on every get, even when its result is replaced just below.
        Context context = contextProvider.get();
        // Without a context source the module's own context is used instead of the provided one.
        if (module.contextSource == null) {
            context = module.applicationContext;
        }
        // A null reaches this check when the provider, or the module's application context where
        // that is used, gave null.
        Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
        return context;
    }
}
