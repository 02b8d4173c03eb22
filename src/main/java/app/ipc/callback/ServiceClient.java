package app.ipc.callback;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A client of a bound service; its caller sets service once bound.
 */
public class ServiceClient {
    /**
     * Stays null until the caller assigns it. Nothing in this class checks it before use.
     */
    public IInterface service;

    /**
     * A call to the service, or its empty answer.
     */
    public abstract class ServiceCall {
        /**
         * Only stored here. What it means is left to each subclass.
         */
        public final boolean flag;

        public ServiceCall(boolean flag) {
            this.flag = flag;
        }

        public abstract void sendToService() throws RemoteException;

        /**
         * ResultCallbackTest expects this to pass exactly one null result to the listener.
         */
        public abstract void notifyEmpty();
    }
}
