/*
 * Drives the credit shop end to end under Robolectric. It opens the shop from the overview's coin
 * button, from the profile and from a feature-needed dialog, then covers unverified, cancelled,
 * paid and credit-spending purchases. Each test signs in through the shared helpers and waits for
 * the overview's sync to report the expected credits. It then builds PurchaseActivity from the
 * intent the click started. Billing answers come from PaidBilling when it is registered before the
 * shop opens, or otherwise from a purchase screen that returns response code 1. Results are read
 * from the shop's views, its toasts and the backend account record.
 */
package com.elnevex.surprise;

import static com.elnevex.surprise.NewMessageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StorePurchaseScreen;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Activity.RankAndProfile.RankAndProfileActivity;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Dialog.DialogFeatureNeeded;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Issue 17: the credit shop. */
public class ShopTest extends AppTest {

    /** Test-only Play billing service that takes payment: prices for every product, a buy intent, consumption. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Product id of the last buy request. It stays null when the shop never asks to buy, which
         * the unverified test checks.
         */
        String sku;
        /**
         * Purchase tokens passed to consumePurchase, in call order.
         */
        final List<String> consumed = new ArrayList<>();

        static PaidBilling register() {
            PaidBilling billing = new PaidBilling();
            // Makes this object the bound service for the billing BIND intent aimed at the store
            // package, so the shop's bindService connects to it. It has to run before the shop is
            // built.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "InAppBillingService"), billing);
            return billing;
        }

        @Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            // Every id in ITEM_ID_LIST gets a JSON entry with the same price string, which the
            // paid test reads back from the hundred-credit price field.
            for (String id : skus.getStringArrayList("ITEM_ID_LIST")) details.add("{\"productId\":\"" + id + "\",\"price\":\"0,99 €\"}");
            Bundle answer = new Bundle();
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer; // RESPONSE_CODE 0: OK
        }

        @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Remembered so that paid() builds purchase data for the same product.
            this.sku = sku;
            Bundle answer = new Bundle();
            // The pending intent only has to exist for the shop to launch it. The paid test never
            // sends it and feeds the result in directly.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        /** What the store's purchase screen hands back once paid. */
        Intent paid() {
            // The token is "token-" plus the product id, so buying android.credit.100 leads to the
            // consumption of token-android.credit.100.
            return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}");
        }

        @Override public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Returns 0 for every token, so each consumption is reported as done.
            consumed.add(purchaseToken);
            return 0;
        }
    }

    /** A Google log-in through the app (its sign-in stand-in hands out "google:<e-mail>"): a verified account. */
    private static User googleAccount(String nickname) {
        // Clears the current user so the log-in below starts without one.
        GlobalObjects.user = null;
        // The 2 passed here is the same value SignInTest expects as the user type after the Google
        // button.
        AshAsyncTask.doLoginTask(context(), new View(context()), 2, "google:" + newEmail(nickname), nickname);
        return loggedIn();
    }

    /** The overview, once its sync has the credits, and the shop from its coin button. */
    private static PurchaseActivity openShop(int credits) {
        // Building the overview starts its sync. Waiting on the stored user's credits keeps the
        // shop from opening on an older balance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> GlobalObjects.getUser(context()).getCredits() == credits);
        main.findViewById(R.id.imgBtnAddCoins).performClick();
        // The click only records a start. started(PurchaseActivity.class) takes that intent, so
        // the shop is built from exactly what the button launched.
        return Robolectric.buildActivity(PurchaseActivity.class, started(PurchaseActivity.class)).setup().get();
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromOverviewProfileAndDialogsWithTheNeededCredits() {
        account("ann");
        PurchaseActivity shop = openShop(0);
        // The profile's coin button must also start the shop. The next line takes that start so
        // the dialog's start is read on its own.
        Robolectric.buildActivity(RankAndProfileActivity.class).setup().get().findViewById(R.id.ibProfileRankAddCoins).performClick();
        started(PurchaseActivity.class);
        // Feature 9 is the one the last test unlocks for 500 credits. The dialog's own coin button
        // passes the need on to the shop.
        new DialogFeatureNeeded(shop, 9).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgViewAddCoins).performClick();
        Intent needing = started(PurchaseActivity.class);
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, needing).setup().get();
        // Polls, because the needed-credits row becomes visible only after the shop has loaded.
        until(() -> purchase.findViewById(R.id.liLaNeededCredits).getVisibility() == View.VISIBLE);
        // The dialog's feature 9 shows up as 500 needed credits, the same figure as the
        // not-enough-credits toast in the last test.
        assertEquals("500", text(purchase, R.id.tvNeededCredits));
    }

    @Test
    public void unverifiedSeesVerifyRowAndCannotBuy() {
        account("ann");
        PaidBilling billing = PaidBilling.register();
        PurchaseActivity shop = openShop(0);
        // An e-mail account sees the verify row. Its buy button only toasts and never asks billing
        // for a buy intent, so sku stays null.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.liLaVerify).getVisibility());
        shop.findViewById(R.id.btnBuyHundredCredits).performClick();
        assertEquals(shop.getString(R.string.verify_account), ShadowToast.getTextOfLatestToast());
        assertNull(billing.sku);
    }

    @Test
    public void unpaidStoreListsPricesAndItsPurchaseScreenCancels() throws Exception {
        User gus = googleAccount("gus");
        PurchaseActivity shop = openShop(0);
        // With this account the verify row is hidden and the buy button goes on to billing.
        assertEquals(View.GONE, shop.findViewById(R.id.liLaVerify).getVisibility());
        // No PaidBilling is registered here, yet the row still appears with a non-empty price.
        until(() -> shop.findViewById(R.id.liLaHundredCredit).getVisibility() == View.VISIBLE);
        assertFalse(text(shop, R.id.tvHundredCreditsPrice).isEmpty());
        shop.findViewById(R.id.btnBuyHundredCredits).performClick();
        // Sending the recorded IntentSender starts the store purchase screen, which then sets its
        // own result.
        shadowOf(shop).getLastIntentSenderRequest().send();
        Activity store = Robolectric.buildActivity(StorePurchaseScreen.class, started(StorePurchaseScreen.class)).setup().get();
        // Hands the store screen's result code and intent back to the shop under request code
        // 1001, the same code the paid test uses.
        shadowOf(shop).callOnActivityResult(1001, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // RESPONSE_CODE 1 is the cancelled case this test covers. A missing extra would read as
        // the default 0 and fail the assertion.
        assertEquals(1, shadowOf(store).getResultIntent().getIntExtra("RESPONSE_CODE", 0));
        // until is called with a condition that is already true, so whatever it runs before
        // checking happens before the balance is read.
        until(() -> true);
        assertEquals("0", text(shop, R.id.tvCredits));
        // Both the screen and the backend keep the balance at 0.
        assertEquals(0, backendAccount(gus.getEmail(), "credits"));
    }

    @Test
    public void paidBillingConsumesAndCreditsTheProduct() throws Exception {
        User gus = googleAccount("gus");
        PaidBilling billing = PaidBilling.register();
        PurchaseActivity shop = openShop(0);
        until(() -> shop.findViewById(R.id.liLaHundredCredit).getVisibility() == View.VISIBLE);
        // The shop shows the price string exactly as PaidBilling sent it.
        assertEquals("0,99 €", text(shop, R.id.tvHundredCreditsPrice));
        shop.findViewById(R.id.btnBuyHundredCredits).performClick();
        assertNotNull(shadowOf(shop).getLastIntentSenderRequest());
        // Feeds RESULT_OK and the paid() data straight into the shop under request code 1001. This
        // makes the shop consume the token and credit the product.
        shadowOf(shop).callOnActivityResult(1001, Activity.RESULT_OK, billing.paid());
        until(() -> text(shop, R.id.tvCredits).equals("100"));
        // Exactly one consumption, with the token that paid() built from the product the
        // hundred-credit button asked for.
        assertEquals(List.of("token-android.credit.100"), billing.consumed);
        assertEquals(100, backendAccount(gus.getEmail(), "credits"));
    }

    @Test
    public void buyEverythingUnlockedWithCredits() throws Exception {
        User ann = account("ann");
        PurchaseActivity shop = openShop(0);
        // switchFeature is looked up inside the reLaFeature row.
        CompoundButton unlock = shop.findViewById(R.id.reLaFeature).findViewById(R.id.switchFeature);
        unlock.performClick();
        // With 0 credits the switch falls back to unchecked, and the toast names the 500 needed.
        assertFalse(unlock.isChecked());
        assertEquals(shop.getString(R.string.not_enough_credits) + " (500)", ShadowToast.getTextOfLatestToast());

        // Sets the balance on the backend, then doGetRank fetches it so the app's stored user has
        // 500 before the second click.
        backendAccount(ann.getEmail(), "credits", 500);
        AshAsyncTask.doGetRank(shop, null);
        waitFor(() -> GlobalObjects.getUser(context()).getCredits() == 500);

        unlock.performClick();
        // Waits on both the feature and the credit label, since the purchase completes after the
        // click returns.
        until(() -> AppFeature.getAppFeature(shop, 9).isBought() && text(shop, R.id.tvCredits).equals("2")); // 500 paid, 2 back for big_spender
        assertEquals(shop.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
        // Unlocking everything also marks every member of every sound category as bought.
        assertTrue(GlobalObjects.getUser(shop).getAlSoundCategory(shop).stream().allMatch(c -> Arrays.stream(c.members).allMatch(s -> s.isBought())));
    }
}
