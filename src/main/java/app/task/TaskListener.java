package app.task;

/**
 * Waits for a task's outcome.
 */
public interface TaskListener<TResult> {
}
