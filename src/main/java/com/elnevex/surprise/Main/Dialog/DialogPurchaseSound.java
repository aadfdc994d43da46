/*
 * Shows a purchase dialog for one sound with three choices: buy this sound, its whole category, or
 * all sounds. The totals and the user's credits are computed once in setUp, and each buy button
 * compares the credits with its matching total. With enough credits the button passes a list of
 * sounds to sendBuyRequest. Otherwise it shows a toast and opens PurchaseActivity. sendBuyRequest
 * hands the list to AshAsyncTask.doBuySound, whose callback animates, dismisses the dialog, shakes
 * the caller's viewSound and, 900 ms later, asks AshAsyncTask.doGetSounds to reload.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Activity.Purchase.PurchaseUtils;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;

public class DialogPurchaseSound extends Dialog{

	/**
	 * View supplied by the caller; it receives the wackel animation after a successful purchase.
	 */
	private View viewSound;
	private Context context;
	private Sound sound;

	public DialogPurchaseSound(Context context, Sound sound, View viewSound) {
		super(context);
		this.context = context;
		this.sound = sound;
		this.viewSound = viewSound;
		// setUp runs inside the constructor, so the layout and all listeners exist before the
		// dialog is shown.
		setUp();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	private void setUp() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_purchase_sound);
		
		// These three values are captured once; if the user's credits change while the dialog is
		// open, the buttons still compare against the old numbers.
		final int creditsNeededForAll = PurchaseUtils.calculateCreditsNeededForAllSounds(context);
		final int creditsNeededForCategory = PurchaseUtils.calculateCreditsNeededForCategory(context, sound);
		final int credits = GlobalObjects.getUser(context).getCredits();
		
		final ImageView ivSound		= (ImageView)findViewById(R.id.ivSound);
		ImageView imgBtnAddCoins	= (ImageView)findViewById(R.id.imgViewAddCoins);
		ImageButton imgBtnPlay		= (ImageButton)findViewById(R.id.imgBtnPlay);
		TextView tvCredits			= (TextView)findViewById(R.id.tvCredits);
		TextView tvBuyAllCredits	= (TextView)findViewById(R.id.tvBuyAllCredits);
		
		TextView tvBuyCategoryCredits	= (TextView)findViewById(R.id.tvBuyCategoryCredits);
		TextView tvNeededCredits	= (TextView)findViewById(R.id.tvNeededCredits);
		Button btnBuy				= (Button)findViewById(R.id.btnBuy);
		Button btnBuyAll			= (Button)findViewById(R.id.btnBuyAll);
		Button btnBuyCategory		= (Button)findViewById(R.id.btnBuyCategory);
		
		tvBuyCategoryCredits.setText(creditsNeededForCategory + "");
		
		ivSound.setImageDrawable(sound.getImage(context));
		tvNeededCredits.setText(sound.getPrice() + "");
		
		imgBtnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				sound.playSound(context, true);
				ViewUtils.fadeIn(context, view);
				
			}
		});
		
		btnBuyCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(credits >= creditsNeededForCategory){
					// Uses the one-argument overload, so no ImageView is passed and the success
					// callback skips the bump animation for category purchases.
					sendBuyRequest(sound.getSoundCategory(context).getMembersArrayList());
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.not_enough_credits), Toast.LENGTH_LONG).show();
					Intent purchaseActivityIntent = new Intent(context, PurchaseActivity.class);
					// The extra carries the shortfall, e.g. category total 50 and credits 30 gives
					// neededCredits 20.
					purchaseActivityIntent.putExtra("neededCredits", creditsNeededForCategory - credits);
					context.startActivity(purchaseActivityIntent);
				}
			}
		});

		btnBuyAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(credits >= creditsNeededForAll){
					sendBuyRequest(Sound.getAllSounds(context), ivSound);
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.not_enough_credits), Toast.LENGTH_LONG).show();
					Intent purchaseActivityIntent = new Intent(context, PurchaseActivity.class);
					purchaseActivityIntent.putExtra("neededCredits", creditsNeededForAll - credits);
					context.startActivity(purchaseActivityIntent);
				}
			}
		});

		btnBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(credits >= sound.getPrice()){
					ArrayList<Sound> alSounds = new ArrayList<Sound>();
					alSounds.add(sound);
					sendBuyRequest(alSounds, ivSound);
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.not_enough_credits), Toast.LENGTH_LONG).show();
					Intent purchaseActivityIntent = new Intent(context, PurchaseActivity.class);
					// This branch opens PurchaseActivity without a neededCredits extra.
					context.startActivity(purchaseActivityIntent);
				}
			}
		});

		imgBtnAddCoins.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ViewUtils.fadeIn(context, view);
				Intent purchaseActivityIntent = new Intent(context, PurchaseActivity.class);
				context.startActivity(purchaseActivityIntent);
			}
		});
		
		tvCredits.setText(credits + "");
		// The colour depends only on the single sound's price, e.g. credits 10 and price 15 gives
		// red, even if the category or all-sounds totals differ.
		if (credits < sound.getPrice()){
			tvCredits.setTextColor(context.getResources().getColor(R.color.stef_red));			
		}else{
			tvCredits.setTextColor(context.getResources().getColor(R.color.stef_green_200));
		}
		
		// Calls the calculation again instead of reusing creditsNeededForAll.
		tvBuyAllCredits.setText(PurchaseUtils.calculateCreditsNeededForAllSounds(context) + "");
	}
	
	private void sendBuyRequest(ArrayList<Sound> alSounds){
		sendBuyRequest(alSounds, null);
	}
	
	private void sendBuyRequest(ArrayList<Sound> alSounds, final ImageView ivSound){
		// The success toast appears as soon as the request is handed off, and again in the
		// callback when doBuySound runs it.
		Toast.makeText(context, context.getString(R.string.purchase_successful), Toast.LENGTH_SHORT).show();
		AshAsyncTask.doBuySound(context, alSounds, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, context.getString(R.string.purchase_successful), Toast.LENGTH_SHORT).show();
				if(ivSound!=null)ViewUtils.shortHeavyBump(context, ivSound);
				// Inside the anonymous Runnable, this is the Runnable, so getThis supplies the
				// dialog to dismiss.
				getThis().dismiss();
				ViewUtils.wackel(context, viewSound);
				
				// Waits 900 ms after the dismissal and animation before reloading the sound list.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						AshAsyncTask.doGetSounds(context);
					}
				}, 900);
			}
		});
	}
	
	public Dialog getThis(){
		return this;
	}
}
