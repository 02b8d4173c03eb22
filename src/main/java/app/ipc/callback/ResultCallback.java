/*
 * Sends one request to a remote service as transaction code 10, carrying a key, a value and the
 * listener's binder. notifyEmpty passes null to the same listener.
 */
package app.ipc.callback;

import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.parcel.ParcelUtils;
import app.ipc.proxy.RemoteProxy;

public final class ResultCallback extends ServiceClient.ServiceCall {
    public final ResultListener callback;
    public final String key;
    public final ServiceClient owner;
    public final String value;

    public ResultCallback(ServiceClient owner, String key, String value, ResultListener callback) {
        // ServiceCall is an inner class of ServiceClient, so it is bound to the owning client.
        owner.super(true);
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public final void sendToService() throws RemoteException {
        // The owner's service must be a RemoteProxy, or this cast throws ClassCastException.
        RemoteProxy proxy = (RemoteProxy) this.owner.service;
        Parcel parcel = proxy.createRequestParcel();
        // Key, value and then the binder: the receiving side must read them back in this order.
        parcel.writeString(this.key);
        parcel.writeString(this.value);
        ParcelUtils.writeListener(parcel, this.callback);
        // Only the exception header of the reply is checked, then the reply is recycled at once.
        proxy.transactAndRead(10, parcel).recycle();
    }

    @Override
    public final void notifyEmpty() {
        this.callback.onResult(null);
    }
}
