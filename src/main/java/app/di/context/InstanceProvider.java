package app.di.context;

/**
 * Provides an instance of T.
 */
public interface InstanceProvider<T> {
    /**
     * Nothing here forbids a null result. ContextFactory rejects one with a NullPointerException.
     */
    T get();
}
