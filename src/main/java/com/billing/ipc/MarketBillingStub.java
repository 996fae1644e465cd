/*
 * Connects the market billing interface to Binder IPC in both directions. asInterface gives a
 * caller the same-process implementation when the binder has one, and otherwise wraps the binder
 * in MarketBillingProxy. onTransact unpacks an incoming call, runs sendBillingRequest and writes
 * the reply. Both sides identify the interface by DESCRIPTOR, and enforceInterface rejects a call
 * that was written with a different descriptor.
 */
package com.billing.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder stub for the {@link MarketBillingService} interface. */
public abstract class MarketBillingStub extends Binder implements MarketBillingService {
    static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

    /**
     * Get the Android Market Billing service interface.
     * @param serviceIBinder the service IBinder object as seen in {@code onServiceConnected}
     * @return a {@link MarketBillingService} object, or null if the binder is null.
     */
    static public MarketBillingService asInterface(IBinder serviceIBinder) {
        if (serviceIBinder == null) return null;
        // A non-null local interface means the service lives in this process, so calls can skip
        // marshalling.
        final IInterface iInterface = serviceIBinder.queryLocalInterface(DESCRIPTOR);
        return (iInterface != null && iInterface instanceof MarketBillingService)
               ? (MarketBillingService) iInterface
               : new MarketBillingProxy(serviceIBinder);
    }

    @Override
    public boolean onTransact(final int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
        switch (code) {
          case INTERFACE_TRANSACTION: {
              reply.writeString(DESCRIPTOR);
              return true;
          }
          // Billing requests use this one method code; any other code, apart from the interface
          // query, goes to the Binder default at the end.
          case (FIRST_CALL_TRANSACTION + 0): {
                data.enforceInterface(DESCRIPTOR);
                // The int before the bundle is a presence flag: 0 stands for a null request, any
                // other value means a Bundle follows in the parcel.
                final Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data)
                                     : null;
                Bundle response = sendBillingRequest(request);
                // The no-exception marker must come before the payload, because the caller reads
                // the exception status first.
                reply.writeNoException();
                if (response != null) {
                    // The reply uses the same presence-flag convention as the request, so a null
                    // response is sent as a lone 0.
                    reply.writeInt(1);
                    response.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
          }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
