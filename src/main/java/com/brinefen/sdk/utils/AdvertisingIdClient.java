/*
 * Reads the advertising id by binding directly to the Google Play services service, sending one
 * raw Binder call and reading its string reply. The calling thread blocks on a one-slot queue
 * until onServiceConnected hands over the binder; since that callback arrives on the main thread,
 * the main thread is refused.
 */
package com.brinefen.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 从 Google Play services 读取广告id (不能在主线程调用)
 */
public class AdvertisingIdClient {

    public static String getGoogleAdId(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // 没有安装 Play Store 时抛出 NameNotFoundException
        context.getPackageManager().getPackageInfo("com.android.vending", 0);

        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                queue.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // take() has no timeout; if the service never connects, this thread stays blocked.
            IBinder binder = queue.take();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0); // 1 = getId
                // readException rethrows an exception reported by the remote side before the id is
                // read.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Unbinds even when the call or the parsing throws, so the connection is not left
            // bound.
            context.unbindService(connection);
        }
    }
}
