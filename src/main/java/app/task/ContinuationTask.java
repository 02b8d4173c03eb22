/*
 * Holds what one continuation needs: the executor to run it on, the function applied to the
 * finished task, and the task that receives its result, its cancellation or its exception.
 */
package app.task;

import java.util.concurrent.Executor;

import app.continuation.TaskContinuation;

public final class ContinuationTask<TResult, TContinuationResult> implements TaskListener<TResult> {
    public final TaskContinuation<TResult, TContinuationResult> continuation;
    public final Executor executor;
    public final MutableTask<TContinuationResult> nextTask;

    public ContinuationTask(Executor executor, TaskContinuation<TResult, TContinuationResult> continuation, MutableTask<TContinuationResult> nextTask) {
        this.executor = executor;
        this.continuation = continuation;
        this.nextTask = nextTask;
    }
}
