package app.task;

/**
 * Wraps the exception that a task failed with.
 */
public class TaskExecutionException extends RuntimeException {
    /**
     * The wrapped exception becomes getCause(), and RuntimeException derives the message from
     * cause.toString().
     */
    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
