// Stand-in for the Play billing service's AIDL interface (in-app billing v3), which can't be had
// here: the interface in the shape AIDL gives it, with only the calls the app makes. Stub.asInterface
// answers the binder's own IInAppBillingService if it holds one (only test code provides one);
// otherwise a service that answers unpaid: billing is unavailable and nothing is ever bought.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin instanceof IInAppBillingService) {
                    return (IInAppBillingService) iin;
                }
            }
            return new Unpaid();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * There is no store here: billing is unavailable.
         */
        private static final class Unpaid extends Stub {

            private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
            private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
                return answer;
            }

            /**
             * The service would answer BILLING_UNAVAILABLE without a BUY_INTENT, but the app reads
             * the BUY_INTENT unchecked (PurchaseActivity.sendPurchaseIntent); so the call fails the
             * way an unreachable service does, which the app reports and no purchase follows.
             */
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                throw new RemoteException("billing unavailable: no purchase of " + sku + " can be made");
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
            }
        }
    }
}
