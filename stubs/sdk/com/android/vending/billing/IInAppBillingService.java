// Stand-in for the Play billing service's AIDL interface (in-app billing v3), which can't be had
// here: the interface in the shape AIDL gives it, with only the calls the app makes. Stub.asInterface
// answers the binder's own IInAppBillingService if it holds one (only test code provides one);
// otherwise a store that answers unpaid: it lists the credit packs with the prices of its own table
// and hands out a buy intent for its purchase screen (StorePurchaseScreen), which never takes payment
// and answers "user cancelled". Nothing is ever bought or owned.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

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
         * A store that lists prices and sells nothing.
         */
        private static final class Unpaid extends Stub {

            private static final int BILLING_RESPONSE_RESULT_OK = 0;
            private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

            private static final Map<String, String> PRICES = Map.of(
                    "android.credit", "0,99 \u20ac",
                    "android.credit.10", "1,99 \u20ac",
                    "android.credit.100", "4,99 \u20ac",
                    "android.credit.1000", "19,99 \u20ac",
                    "android.credit.10000", "99,99 \u20ac");

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
                ArrayList<String> details = new ArrayList<>();
                try {
                    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                        if (PRICES.containsKey(sku)) {
                            details.add(new JSONObject().put("productId", sku).put("price", PRICES.get(sku)).toString());
                        }
                    }
                } catch (JSONException e) {
                    throw new RemoteException(e.toString());
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                answer.putStringArrayList("DETAILS_LIST", details);
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Context app = ActivityThread.currentApplication();
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(app, StorePurchaseScreen.class),
                        PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
            }
        }
    }
}
