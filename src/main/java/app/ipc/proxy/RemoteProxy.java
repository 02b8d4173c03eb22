/*
 * Wraps a binder and its interface descriptor so that requests can be built and sent.
 */
package app.ipc.proxy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    public final IBinder binder;
    public final String descriptor;

    public RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * The descriptor token goes first, so the receiving side can check which interface the request
     * is meant for.
     */
    public final Parcel createRequestParcel() {
        Parcel _data = Parcel.obtain();
        _data.writeInterfaceToken(descriptor);
        return _data;
    }

    public final Parcel transactAndRead(int method, Parcel data) throws RemoteException {
        Parcel _reply = Parcel.obtain();
        try {
            this.binder.transact(method, data, _reply, 0);
            // This throws if the remote side wrote an exception, so callers only get back replies
            // that reported success.
            _reply.readException();
            return _reply;
        } catch (RemoteException | RuntimeException e) {
            // On failure the reply is recycled here before rethrowing; on success the caller owns
            // the returned reply and must recycle it.
            _reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled on every path, so callers must not use it after this
            // call.
            data.recycle();
        }
    }
}
