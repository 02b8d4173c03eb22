package app.ipc.callback;

import android.os.IInterface;

/**
 * Receives the result of a call, null when the call was empty.
 */
public interface ResultListener extends IInterface {
    /**
     * A null result means the call was empty, not that it failed.
     */
    void onResult(String result);
}
