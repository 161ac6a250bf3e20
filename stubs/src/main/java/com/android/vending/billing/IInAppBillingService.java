// Stand-in for the Play Store's billing interface, which no registry serves: only the members that
// Bill calls. No billing service is rebuilt; without one, Bill finds no service and stays unpaid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/** A binder that holds its service locally; asInterface gives null for any other binder. */
	abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		/**
		 * Unlike the generated AIDL Stub, which overrides onTransact and wraps remote binders in a
		 * Proxy, this Stub serves in-process calls only.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IInAppBillingService ? (IInAppBillingService)iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
