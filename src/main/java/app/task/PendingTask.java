package app.task;

/**
 * A task whose result, exception or cancellation is known once it has finished.
 */
public abstract class PendingTask<TResult> {
    public TResult result;
    public Exception exception;

    /**
     * Returns the result, or throws TaskExecutionException wrapping the task's exception.
     */
    public TResult getResult() {
        // The exception wins: a failed task never returns its result, even if one was also set.
        if (exception != null) {
            throw new TaskExecutionException(exception);
        }
        return result;
    }
}
