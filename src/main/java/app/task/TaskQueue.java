/*
 * Queues listeners that wait on a task and hands each one to its executor when drained. enqueue
 * and drain share one lock.
 */
package app.task;

import java.util.ArrayDeque;
import java.util.Queue;

public final class TaskQueue<TResult> {
    public Queue<TaskListener<TResult>> pending;
    public boolean running;
    public final Object lock = new Object();

    public final void enqueue(TaskListener<TResult> listener) {
        synchronized (this.lock) {
            if (this.pending == null) {
                this.pending = new ArrayDeque<>();
            }
            this.pending.add(listener);
        }
    }

    public final void drain(PendingTask<TResult> task) {
        synchronized (this.lock) {
            // While running is true, other drain calls return at once. A drain also returns when
            // nothing has ever been queued, because pending is still null.
            if (!(this.pending == null || this.running)) {
                this.running = true;
            } else {
                return;
            }
        }
        while (true) {
            TaskListener<TResult> listener;
            synchronized (this.lock) {
                // A listener enqueued while this loop runs is picked up here. Clearing running
                // under the same lock as the empty poll lets the next drain start cleanly.
                listener = this.pending.poll();
                if (listener == null) {
                    this.running = false;
                    return;
                }
            }
            // Every listener is cast to ContinuationTask, so any other TaskListener type throws
            // ClassCastException here.
            ContinuationTask continuationTask = (ContinuationTask) listener;
            continuationTask.executor.execute(new TaskRunnable(continuationTask, task));
        }
    }
}
