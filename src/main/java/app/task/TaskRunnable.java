/*
 * Runs one continuation against a finished task and then settles the next task. The next task is
 * canceled if the source was canceled, set to an exception if the continuation threw, and
 * otherwise set to the continuation's result.
 */
package app.task;

public final class TaskRunnable implements Runnable {
    public final ContinuationTask owner;
    public final PendingTask task;

    public TaskRunnable(ContinuationTask continuationTask, PendingTask task) {
        this.owner = continuationTask;
        this.task = task;
    }

    @Override
    public final void run() {
        // The task must be a MutableTask for this cast to work.
        if (((MutableTask) this.task).canceled) {
            owner.nextTask.setCanceled();
            return;
        }
        Object result;
        try {
            result = owner.continuation.apply(this.task);
        } catch (TaskExecutionException e) {
            // An Exception cause is unwrapped and passed on. An Error cause, or no cause at all,
            // leaves the wrapper itself as the exception.
            if (e.getCause() instanceof Exception) {
                this.owner.nextTask.setException((Exception) e.getCause());
            } else {
                this.owner.nextTask.setException(e);
            }
            return;
        } catch (Exception e) {
            this.owner.nextTask.setException(e);
            return;
        }
        this.owner.nextTask.setResult(result);
    }
}
