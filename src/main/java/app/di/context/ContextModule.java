package app.di.context;

import android.content.Context;

/**
 * Holds the application context and the context source, which may be null.
 */
public class ContextModule {
    public final Context applicationContext;
    /**
     * May be null. ContextFactoryTest expects the application context to be used in that case.
     */
    public final Context contextSource;

    public ContextModule(Context applicationContext, Context contextSource) {
        this.applicationContext = applicationContext;
        this.contextSource = contextSource;
    }
}
