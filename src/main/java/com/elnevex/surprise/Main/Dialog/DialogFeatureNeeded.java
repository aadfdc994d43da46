/*
 * Shows one app feature with its price and the user's credits, and lets the user buy it, go buy
 * more credits, or open the full feature list. The constructor looks the feature up by ID and
 * builds the whole view at once, so the dialog is ready to show. The buy button checks the network
 * and then the balance before it calls AshAsyncTask.doBuyFeature. That call gets a callback which
 * hides the price, reveals the done label and dismisses the dialog half a second later. The
 * add-coins icon opens PurchaseActivity with the credit shortfall.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Activity.RankAndProfile.RankAndProfileActivity;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

public class DialogFeatureNeeded extends Dialog {
    private Context context;
    private AppFeature feature;


    public DialogFeatureNeeded(final Context context, int featureID) {
        super(context);
        this.context = context;
        this.feature = AppFeature.getAppFeature(context, featureID);

        // Runs from the constructor, so callers must not call setUpDialog again:
        // requestWindowFeature has to come before any content is set.
        setUpDialog();
    }

    public void setUpDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feature_needed);

        final TextView tvFeatureTitle = (TextView) findViewById(R.id.tvFeatureTitle);
        final TextView tvFeatureDescription = (TextView) findViewById(R.id.tvFeatureDescription);
        Button btnShowAllFeatures = (Button) findViewById(R.id.btnShowAllFeatures);
        final TextView tvFeaturePrice = (TextView) findViewById(R.id.tvFeaturePrice);
        final TextView tvDone = (TextView) findViewById(R.id.tvDone);
        ImageView ivFeature = (ImageView) findViewById(R.id.ivFeature);
        final Button btnBuyNowFeaturedItem = (Button) findViewById(R.id.btnBuyNowFeaturedItem);
        ImageView imgViewAddCoins = (ImageView) findViewById(R.id.imgViewAddCoins);
        final TextView tvYourCredits = (TextView) findViewById(R.id.tvYourCreditsFeatureNeeded);


        tvFeatureTitle.setText(feature.getExternalName());
        tvFeatureDescription.setText(feature.getDescription());
        // Appending "" turns the int into text, so setText(CharSequence) is used and not
        // setText(int), which would treat the number as a resource ID.
        tvFeaturePrice.setText(feature.getPrice() + "");
        tvYourCredits.setText(GlobalObjects.getUser(context).getCredits() + "");


        // The balance turns red only when it is strictly below the price; for example 40 credits
        // against a price of 50 is red, while 50 against 50 stays normal.
        if (GlobalObjects.getUser(context).getCredits() < feature.getPrice()) {
            tvYourCredits.setTextColor(context.getResources().getColor(R.color.stef_red));
        }

        // When getImage returns null, the image from the layout stays in place.
        if (feature.getImage(context) != null) {
            ivFeature.setImageDrawable(feature.getImage(context));
        }

        btnBuyNowFeaturedItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (GeneralUtils.isOnline(context)) {
                    // The balance is read again at click time, and an equal balance is enough;
                    // with price 50 and 50 credits the purchase goes ahead.
                    if (feature.getPrice() <= GlobalObjects.getUser(context).getCredits()) {
                        // Disabling the button blocks a second purchase request while the first is
                        // running; the success callback then closes the dialog.
                        btnBuyNowFeaturedItem.setEnabled(false);
                        AshAsyncTask.doBuyFeature(context, feature.getId(), new Runnable() {
                            @Override
                            public void run() {
                                tvFeaturePrice.setVisibility(View.GONE);
                                ViewUtils.makeAppear(context, tvDone);
                                // Handler() binds to the looper of the thread that runs this
                                // callback, and the 500 ms delay gives the done label time to show
                                // before the dialog closes.
                                Handler han = new Handler();

                                han.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getThis().dismiss();
                                    }
                                }, 500);
                            }
                        });
                    } else { //Not enough Credits
                        Toast.makeText(context, context.getString(R.string.not_enough_credits), Toast.LENGTH_SHORT).show();
                        //Zeige den PurchaseButton
                        ViewUtils.fadeIn(context, imgViewAddCoins);
                        ViewUtils.getAttention(context, imgViewAddCoins);
                    }
                } else {//Network not available
                    Toast.makeText(context, context.getString(R.string.offline_continue), Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgViewAddCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.fadeIn(context, view);

                Intent purchaseActivityIntent = new Intent(context, PurchaseActivity.class);

                // The shortfall is only passed when there is one; for example price 50 with 30
                // credits sends neededCredits 20, and with 60 credits no extra is added.
                if (feature.getPrice() > GlobalObjects.getUser(context).getCredits()) {
                    purchaseActivityIntent.putExtra("neededCredits", feature.getPrice() - GlobalObjects.getUser(context).getCredits());
                }

                context.startActivity(purchaseActivityIntent);
            }
        });

        btnShowAllFeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent featuresView = new Intent(context, RankAndProfileActivity.class);
                // Opens RankAndProfileActivity with page 2; the achievement dialog opens the same
                // activity with page 1.
                featuresView.putExtra("page", 2);
                context.startActivity(featuresView);
            }
        });
    }



    /**
     * Inside the anonymous Runnable, this refers to the Runnable, so the delayed dismiss gets the
     * dialog through this helper.
     */
    private DialogFeatureNeeded getThis() {
        return this;
    }

}
