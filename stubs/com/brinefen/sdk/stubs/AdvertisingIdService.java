// Stand-in for Google Play services' advertising-id service (intent com.google.android.gms.ads.identifier.service.START):
// a Binder that answers AdvertisingIdClient's getId transaction with an id that it makes once, a random UUID.
// A launcher or test binds it to that intent, with the com.android.vending package installed, as the device would.
package com.brinefen.sdk.stubs;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.UUID;

public class AdvertisingIdService extends Binder {
    private static final String TAG = "AdvertisingIdStub";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Log.d(TAG, "getId " + id);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
