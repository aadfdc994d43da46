/*
 * Lets a verified user buy credit packs through the Google Play in-app billing service and shows
 * the current credit balance. onCreate prepares a ServiceConnection and registers the activity for
 * rank-change events. Each onResume binds the billing service, wires the buttons and, after 3 s,
 * warns if the connection has not come up. Once connected, loadPrices asks for pack prices and
 * fades in their rows. A buy button starts a buy intent whose result comes back to
 * onActivityResult under request code 1001, which consumes the purchase, reports it to the server,
 * fetches the rank and raises a "purchase" event that onEventRaised uses to refresh the balance.
 */
package com.elnevex.surprise.Main.Activity.Purchase;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.elnevex.surprise.Main.Activity.RankAndProfile.IRankChangeListener;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Dialog.DialogResendEmail;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends AppCompatActivity implements IRankChangeListener{

    /**
     * Credit shortfall passed in by the caller under the "neededCredits" extra. It stays 0 if the
     * extra is absent. After a successful price query, a value above zero is shown in the
     * needed-credits panel; otherwise the panel is hidden.
     */
    private int neededCredits;

    private ServiceConnection mServiceConn;
    private IInAppBillingService mService;
    /**
     * Set by the connection callbacks. sendPurchaseIntent requires it together with a non-null
     * mService, and the 3 s check in onResume reads it.
     */
    boolean serviceConnected = false;

    private TextView tvCredits;

    private SwitchCompat switchFeature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        // After bindService succeeds, the connection wraps the binder as IInAppBillingService and
        // loads prices at once. Failures while loading are only printed. A disconnect clears both
        // the service and the flag, so later purchase attempts show the connection-state toast.
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                serviceConnected = false;
            }
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                serviceConnected = true;

                try {
                    loadPrices();
                } catch (RemoteException | JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        if (getIntent().hasExtra("neededCredits")) {
            neededCredits = getIntent().getIntExtra("neededCredits", 0);
        }
        // Registers for rank-change events. onDestroy removes the activity again, so the
        // dispatcher stops calling it after destruction.
        IRankChangeListener.RankChangeDispatcher.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        startBind();
        setUpViews();

        // Checks 3000 ms after resuming whether onServiceConnected has fired. If it has not, a
        // long toast reports that Google Play could not be reached. The check runs once and does
        // not retry.
        Handler checkConHandler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
               if (!serviceConnected){
                   Toast.makeText(getApplicationContext(), getString(R.string.could_not_connect_to_google_play),Toast.LENGTH_LONG).show();
               }
            }
        };
        checkConHandler.postDelayed(run, 3000);
    }



    private void startBind()
    {
        // Binds by the billing service's bind action. setPackage makes the intent explicit to
        // com.android.vending, and BIND_AUTO_CREATE starts the service if needed.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    private void setUpViews()
    {
        GeneralUtils.createFancyTitleView(this, R.string.title_activity_purchase);

        tvCredits = (TextView) findViewById(R.id.tvCredits);
        // Shows the balance of the user held in GlobalObjects. onEventRaised rewrites this text
        // whenever an event arrives.
        tvCredits.setText("" + GlobalObjects.getUser(this).getCredits());

        // Each of the five buttons passes its product id to sendPurchaseIntent. That method turns
        // the id into the credit count placed in the payload.
        Button btnBuyOneCredit = (Button) findViewById(R.id.btnBuyOneCredit);
        btnBuyOneCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPurchaseIntent("android.credit");
            }
        });

        Button btnBuyTenCredits = (Button) findViewById(R.id.btnBuyTenCredits);
        btnBuyTenCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPurchaseIntent("android.credit.10");
            }
        });

        Button btnBuyHundredCredits = (Button) findViewById(R.id.btnBuyHundredCredits);
        btnBuyHundredCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPurchaseIntent("android.credit.100");
            }
        });

        Button btnBuyThousandCredits = (Button) findViewById(R.id.btnBuyThousandCredits);
        btnBuyThousandCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPurchaseIntent("android.credit.1000");
            }
        });

        Button btnBuyTenThousandCredits = (Button) findViewById(R.id.btnBuyTenThousandCredits);
        btnBuyTenThousandCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPurchaseIntent("android.credit.10000");
            }
        });

        // The verify panel is made visible only here, for unverified users. Its button opens the
        // resend-email dialog.
        if (!GlobalObjects.getUser(this).isVerified())
        {
            findViewById(R.id.liLaVerify).setVisibility(View.VISIBLE);
            Button btnSend = (Button) findViewById(R.id.btnSendAgain);
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogResendEmail dialog = new DialogResendEmail(getThis());
                    dialog.show();
                }
            });
        }

        // App feature 9 is hidden once bought; otherwise setUpItem fills the feature layout.
        // onEventRaised builds it again for events other than "purchase".
        AppFeature item = AppFeature.getAppFeature(this, 9);
        if (item.isBought())
        {
            findViewById(R.id.reLaFeature).setVisibility(View.GONE);
        }
        else {
            item.setUpItem(this, (RelativeLayout) findViewById(R.id.reLaFeature));
        }
    }

    private void sendPurchaseIntent(String itemCode){
        // Purchases require a verified account. Without one, the needed-credits panel fades in and
        // a toast asks the user to verify.
        if (GlobalObjects.getUser(getThis()).isVerified()) {
            // Without a live binding, no purchase starts; the toast shows the flag and whether
            // mService is set.
            if (mService != null && serviceConnected) {
                try {
                    int typeNumber = -1;
                    int credits = 0;
                    // Maps the product id to a credit count in two steps. For example,
                    // "android.credit.100" gives typeNumber 2 and then credits 100. An id outside
                    // the five cases leaves typeNumber at -1 and credits at 0.
                    switch (itemCode) {
                        case "android.credit":
                            typeNumber = 0;
                            break;
                        case "android.credit.10":
                            typeNumber = 1;
                            break;
                        case "android.credit.100":
                            typeNumber = 2;
                            break;
                        case "android.credit.1000":
                            typeNumber = 3;
                            break;
                        case "android.credit.10000":
                            typeNumber = 4;
                            break;
                    }
                    switch (typeNumber) {
                        case 0:
                            credits = 1;
                            break;
                        case 1:
                            credits = 10;
                            break;
                        case 2:
                            credits = 100;
                            break;
                        case 3:
                            credits = 1000;
                            break;
                        case 4:
                            credits = 10000;
                            break;
                    }
                    // The credit count travels as the developer payload string, for example
                    // {"credits":100}.
                    JSONObject developerPayLoad = new JSONObject();
                    developerPayLoad.put("credits", credits);
                    // Uses billing API version 3 with item type "inapp". The returned bundle's
                    // BUY_INTENT PendingIntent launches the Play purchase screen.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                            itemCode, "inapp", developerPayLoad.toString());
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    // Request code 1001 is the one onActivityResult matches. The three zeros are
                    // the flags mask, the flag values and the extra flags of
                    // startIntentSenderForResult.
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                            Integer.valueOf(0));
                } catch (RemoteException | JSONException | IntentSender.SendIntentException e) {
                    // Remote, JSON or send failures print the trace and show the error text with
                    // the exception appended.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_occured) + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), getString(R.string.error_occured) + " serviceConnected = " + serviceConnected + ", mService = " + (mService!=null), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            ViewUtils.fadeIn(getThis(), findViewById(R.id.liLaNeededCredits));
            Toast.makeText(getThis(), getString(R.string.verify_account), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from onServiceConnected, so mService is already bound. It sends a product id list to
     * getSkuDetails, then matches each returned productId to its price label and fades in that
     * pack's row. Remote and JSON exceptions are not caught here and go to the caller.
     */
    public void loadPrices() throws RemoteException, JSONException {
        // In-app-Items nach Preisen fragen:
        ArrayList<String> skuList = new ArrayList<>();
        TextView tvOneCreditsPrice = (TextView) findViewById(R.id.tvOneCreditsPrice);
        TextView tvTenCreditsPrice = (TextView) findViewById(R.id.tvTenCreditsPrice);
        TextView tvHundredCreditsPrice = (TextView) findViewById(R.id.tvHundredCreditsPrice);
        TextView tvThousandCreditsPrice = (TextView) findViewById(R.id.tvThousandCreditsPrice);
        TextView tvTenThousandCreditsPrice = (TextView) findViewById(R.id.tvTenThousandCreditsPrice);
        LinearLayout liLaNeededCredits = (LinearLayout) findViewById(R.id.liLaNeededCredits);

        // These ids go into the ITEM_ID_LIST bundle. The switch below matches whatever the details
        // list returns by its productId.
        skuList.add("android.credit.100");
        skuList.add("android.credit.1000");
        skuList.add("android.credit.10000");
        Bundle b = new Bundle();
        b.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", b);

        // 0 is the billing API's OK code. Any other code leaves the price rows and the
        // needed-credits panel unchanged.
        int response = skuDetails.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

            for (String thisResponse : responseList) {
                JSONObject object = new JSONObject(thisResponse);
                String sku = object.getString("productId");
                String price = object.getString("price");

                switch (sku)
                {
                    case "android.credit":
                        tvOneCreditsPrice.setText(price);
                        ViewUtils.fadeIn(this, findViewById(R.id.liLaOneCredit));
                        break;
                    case "android.credit.10":
                        tvTenCreditsPrice.setText(price);
                        ViewUtils.fadeIn(this, findViewById(R.id.liLaTenCredit));
                        break;
                    case "android.credit.100":
                        tvHundredCreditsPrice.setText(price);
                        ViewUtils.fadeIn(this, findViewById(R.id.liLaHundredCredit));
                        break;
                    case "android.credit.1000":
                        tvThousandCreditsPrice.setText(price);
                        ViewUtils.fadeIn(this, findViewById(R.id.liLaThousandCredit));
                        break;
                    case "android.credit.10000":
                        tvTenThousandCreditsPrice.setText(price);
                        ViewUtils.fadeIn(this, findViewById(R.id.lilaTenThousandCredit));
                        break;
                }
            }

            // Runs only after a successful price query, so the needed-credits panel is set only
            // once prices have loaded.
            if (neededCredits > 0) {
                TextView tvNeededCredits = (TextView) findViewById(R.id.tvNeededCredits);
                liLaNeededCredits.setVisibility(View.VISIBLE);
                tvNeededCredits.setText("" + neededCredits);
            }
            else {
                liLaNeededCredits.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IRankChangeListener.RankChangeDispatcher.remove(this);
        // Unbinds only while mService is set. After onServiceDisconnected has cleared it,
        // unbindService is skipped.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Returns the activity, so anonymous listeners and runnables, where this refers to themselves,
     * can pass it as a Context.
     */
    public Context getThis() {
        return this;
    }

    /**
     * Shared static flag, set true in onResume and false in onPause of this activity.
     */
    public static boolean isRunning = false;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of the buy intent started with 1001 are handled. The extras are read first,
        // and nothing further happens unless the result code is RESULT_OK.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String is = jo.getString("productId");
                    String purchaseToken = jo.getString("purchaseToken");
                    // The toast text defaults to the raw product id. Only the 100, 1000 and 10000
                    // packs are replaced by a localized name.
                    String strMessage = is;

                    if (is.equals("android.credit.10000")) {
                        strMessage = getThis().getResources().getString(R.string.ten_thousand_credits);
                    }
                    else if (is.equals("android.credit.1000")) {
                        strMessage = getThis().getResources().getString(R.string.thousand_credits);
                    }
                    else if (is.equals("android.credit.100")) {
                        strMessage = getThis().getResources().getString(R.string.hundred_credits);
                    }
                    Toast.makeText(this, getString(R.string.you_have_bought) + ": \n" + strMessage + ". ", Toast.LENGTH_LONG).show();
                    // Consumes the purchase token so the same product can be bought again. Then
                    // the token and product id go to the server through doGooglePurchase. When
                    // that finishes, doGetRank runs, and its callback raises a "purchase" event
                    // through the rank-change dispatcher, which also reaches this activity.
                    mService.consumePurchase(3, getPackageName(), purchaseToken);


                    AshAsyncTask.doGooglePurchase(getThis(), purchaseToken, is, new Runnable() {
                        @Override
                        public void run() {
                            AshAsyncTask.doGetRank(getThis(), new Runnable() {
                                @Override
                                public void run() {
                                    RankChangeDispatcher.raiseEvent("purchase");
                                }
                            });
                        }
                    });

                } catch (JSONException e) {
                    // A purchase payload that fails to parse shows a short "fail" toast before the
                    // purchase is consumed or reported.
                    Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (RemoteException e) {
                    // If consumePurchase throws, the server report and rank refresh that follow it
                    // are skipped.
                    Toast.makeText(this, "fail, consume", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    public void onEventRaised(Object arguments) {
        // Refreshes the balance label on every event. A "purchase" string plays the zoom animation
        // on the label. Null, a non-String argument or any other string rebuilds the app-feature 9
        // item instead.
        int credits = GlobalObjects.getUser(getThis()).getCredits();
        tvCredits.setText("" + credits);
        if (arguments == null || arguments.getClass() != String.class) {
            AppFeature item = AppFeature.getAppFeature(this, 9);
            item.setUpItem(this, (RelativeLayout) findViewById(R.id.reLaFeature));
        }
        else if (((String) arguments).equals("purchase")){
            ViewUtils.zoomInZoomOut(getThis(), tvCredits);
        }
        else {
            AppFeature item = AppFeature.getAppFeature(this, 9);
            item.setUpItem(this, (RelativeLayout) findViewById(R.id.reLaFeature));
        }
    }
}
