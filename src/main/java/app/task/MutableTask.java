package app.task;

/**
 * A task whose outcome is recorded by its owner.
 */
public class MutableTask<TResult> extends PendingTask<TResult> {
    /**
     * Independent of result and exception. Setting any one of the three never clears the others.
     */
    public boolean canceled;

    public void setResult(TResult result) {
        this.result = result;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setCanceled() {
        this.canceled = true;
    }
}
