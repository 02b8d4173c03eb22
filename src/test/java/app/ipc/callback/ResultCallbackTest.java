/*
 * Sends ResultCallback's request through a RemoteProxy to a local Binder whose onTransact records
 * what arrives. The test checks the request code and the order of the written values. It also
 * checks that an exception written in the reply reaches the caller, and that notifyEmpty hands the
 * listener null. A last test reads booleans with ParcelUtils.readBoolean, which treats every
 * nonzero int as true.
 */
package app.ipc.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import app.ipc.parcel.ParcelUtils;
import app.ipc.proxy.RemoteProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCallbackTest {
    private final List<Object> received = new ArrayList<>();
    private RuntimeException failure;

    /** The remote side: reads the request as the service would, or answers with the failure. */
    private final Binder service = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface rejects the transaction unless the data starts with the "results"
            // descriptor that call() gives RemoteProxy.
            data.enforceInterface("results");
            // The values are read back as code, two strings, then the listener's binder. The
            // request must write them in that order. The reply then carries the set failure or no
            // exception.
            received.add(code);
            received.add(data.readString());
            received.add(data.readString());
            received.add(data.readStrongBinder());
            if (failure != null) {
                reply.writeException(failure);
            } else {
                reply.writeNoException();
            }
            return true;
        }
    };

    private final List<String> results = new ArrayList<>();
    private final Binder listenerBinder = new Binder();
    /**
     * asBinder returns listenerBinder, so the test can compare it with the binder read on the
     * remote side.
     */
    private final ResultListener listener = new ResultListener() {
        @Override
        public IBinder asBinder() {
            return listenerBinder;
        }

        @Override
        public void onResult(String result) {
            results.add(result);
        }
    };

    private ResultCallback call() {
        ServiceClient client = new ServiceClient();
        client.service = new RemoteProxy(service, "results");
        // Every call builds a new client and callback with key "key", value "value" and the shared
        // listener.
        return new ResultCallback(client, "key", "value", listener);
    }

    @Test
    public void sendsKeyValueAndListenerAsRequest10() throws Exception {
        call().sendToService();
        // Expected: request code 10, then the key, the value and the listener's own binder.
        assertEquals(List.of(10, "key", "value", listenerBinder), received);
    }

    @Test
    public void aRemoteExceptionReachesTheCallerAndAnEmptyCallGivesNull() {
        failure = new IllegalStateException("refused");
        // The exception written remotely comes back to sendToService's caller as an
        // IllegalStateException, not wrapped in another type.
        assertSame(IllegalStateException.class, assertThrows(RuntimeException.class, () -> call().sendToService()).getClass());

        // An empty call reaches the listener exactly once, with a null result.
        call().notifyEmpty();
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void anyNonzeroIntReadsAsTrue() {
        Parcel parcel = Parcel.obtain();
        // The parcel holds writeTrue's value, then 7, then 0. After setDataPosition(0) rewinds it,
        // the first two read true and the zero reads false.
        ParcelUtils.writeTrue(parcel);
        parcel.writeInt(7);
        parcel.writeInt(0);
        parcel.setDataPosition(0);
        assertTrue(ParcelUtils.readBoolean(parcel));
        assertTrue(ParcelUtils.readBoolean(parcel));
        assertFalse(ParcelUtils.readBoolean(parcel));
        parcel.recycle();
    }
}
