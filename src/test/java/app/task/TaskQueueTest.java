/*
 * Tests TaskQueue with ContinuationTask. Draining the queue with a finished task hands every
 * enqueued continuation to its own executor. Each continuation's return value, its own exception,
 * the source's exception or the source's cancellation is recorded in the task it was built with.
 * The executors here either collect runnables for later or run them inline.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TaskQueueTest {

    @Test
    public void eachContinuationRunsOnceOnItsExecutorAndFeedsTheNextTask() {
        // This executor only collects runnables. Nothing runs until forEach below, which shows
        // that drain schedules the continuations rather than running them itself.
        List<Runnable> executor = new ArrayList<>();
        TaskQueue<String> queue = new TaskQueue<>();
        MutableTask<Integer> length = new MutableTask<>();
        MutableTask<String> upper = new MutableTask<>();
        queue.enqueue(new ContinuationTask<String, Integer>(executor::add, task -> task.getResult().length(), length));
        queue.enqueue(new ContinuationTask<String, String>(executor::add, task -> task.getResult().toUpperCase(), upper));
        MutableTask<String> task = new MutableTask<>();
        task.setResult("four");

        queue.drain(task);
        // The second drain adds nothing: two continuations give two runnables, so each is
        // scheduled only once.
        queue.drain(task);
        assertEquals(2, executor.size());
        executor.forEach(Runnable::run);
        assertEquals(4, (int) length.getResult());
        assertEquals("FOUR", upper.getResult());
    }

    @Test
    public void failureAndCancellationReachTheNextTask() {
        IOException cause = new IOException("lost");
        MutableTask<String> failed = new MutableTask<>();
        failed.setException(cause);
        MutableTask<Integer> unwrapped = new MutableTask<>();
        MutableTask<Integer> thrown = new MutableTask<>();
        IllegalStateException own = new IllegalStateException("own");
        TaskQueue<String> queue = new TaskQueue<>();
        // Runnable::run executes each continuation inline during drain, so the results can be
        // checked right after.
        queue.enqueue(new ContinuationTask<String, Integer>(Runnable::run, task -> task.getResult().length(), unwrapped));
        queue.enqueue(new ContinuationTask<String, Integer>(Runnable::run, task -> {
            throw own;
        }, thrown));
        queue.drain(failed);
        // getResult on the failed source throws TaskExecutionException. Yet the next task holds
        // the original IOException, so the wrapper is removed. A continuation's own throw is
        // stored as it is.
        assertSame(cause, unwrapped.exception);
        assertSame(own, thrown.exception);

        List<String> ran = new ArrayList<>();
        MutableTask<String> canceled = new MutableTask<>();
        canceled.setCanceled();
        MutableTask<String> next = new MutableTask<>();
        TaskQueue<String> second = new TaskQueue<>();
        second.enqueue(new ContinuationTask<String, String>(Runnable::run, task -> {
            ran.add("ran");
            return "ran";
        }, next));
        // A canceled source marks the next task canceled without running its continuation, and the
        // result stays null.
        second.drain(canceled);
        assertTrue(next.canceled);
        assertTrue(ran.isEmpty());
        assertNull(next.result);
    }
}
