/*
 * Small Parcel helpers: a boolean travels as an int, with 1 written for true and any nonzero int
 * read back as true, and a listener travels as its binder.
 */
package app.ipc.parcel;

import android.os.IInterface;
import android.os.Parcel;

public class ParcelUtils {

    public static void writeTrue(final Parcel dest) {
        dest.writeInt(1);
    }

    public static boolean readBoolean(final Parcel source) {
        return source.readInt() != 0;
    }

    /**
     * Writes the listener's binder.
     */
    public static void writeListener(final Parcel dest, final IInterface listener) {
        dest.writeStrongBinder(listener.asBinder());
    }
}
