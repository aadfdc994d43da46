// Stand-in for the store's purchase screen, which the billing stand-in's buy intent opens: there is
// no store here to pay, so the screen answers at once as a user who cancelled the purchase
// (RESULT_CANCELED with RESPONSE_CODE 1).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StorePurchaseScreen extends Activity {

    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED));
        finish();
    }
}
