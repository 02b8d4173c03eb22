package app.di.context;

/**
 * Makes an instance on request.
 */
public interface InstanceFactory {
    /**
     * Returns a plain Object, so callers must cast it to the type they need.
     */
    Object get();
}
