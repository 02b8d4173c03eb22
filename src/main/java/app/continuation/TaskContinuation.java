package app.continuation;

import app.task.PendingTask;

/**
 * Turns a finished task into the result of the next one.
 */
public interface TaskContinuation<TResult, TContinuationResult> {
    /**
     * The task passed in has finished, so calling getResult on it rethrows a recorded failure as
     * TaskExecutionException.
     */
    TContinuationResult apply(PendingTask<TResult> task) throws Exception;
}
