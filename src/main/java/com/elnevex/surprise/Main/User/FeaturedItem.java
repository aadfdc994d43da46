/*
 * Fills a shop panel for one purchasable item, either a Sound or an AppFeature, and wires up its
 * play and buy buttons. The constructor animates the panel into view, and then one setUp overload
 * or setUpRandom must be called to fill it. Both setUp overloads look up the same child views and
 * pass the buy button to setUpBuyNow. setUpBuyNow compares the user's credits with the item's
 * price before it starts the purchase task, whose callback calls ViewUtils.makeDisappear on the
 * button and ViewUtils.wackel on the panel.
 */
package com.elnevex.surprise.Main.User;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;

public class FeaturedItem {

	/**
	 * Both fields are shared by every setUp method and by the click handlers; the view must
	 * contain all the child ids looked up below.
	 */
	private Context context = null;
	private View featureView = null;

	public FeaturedItem(Context context, View featureView) {
		this.context = context;
		this.featureView = featureView;

		// The appear animation runs at construction, before any content is set.
		ViewUtils.makeAppear(context, featureView);
	}

	/**
	 * Sets the info view up for the given Sound
	 * 
	 * @param sound
	 */
	public void setUp(final Sound sound) {
		ImageView imgFeaturedItem = (ImageView) featureView.findViewById(R.id.imgFeaturedItem);
		TextView tvPrice = (TextView) featureView.findViewById(R.id.tvPrice);
		TextView tvDescriptionFeaturedItem = (TextView) featureView.findViewById(R.id.tvDescriptionFeaturedItem);
		Button btnBuyNowFeaturedItem = (Button) featureView.findViewById(R.id.btnBuyNowFeaturedItem);
		ImageButton imgBtnPlayFeaturedItem = (ImageButton) featureView.findViewById(R.id.imgBtnPlayFeaturedItem);

		imgFeaturedItem.setImageDrawable(sound.getImage(context));
		// Concatenating with the empty string passes the price as text; a bare int would select
		// the setText(int) resource-id overload.
		tvPrice.setText("" + sound.getPrice());
		// Sounds have no description here, so the field is cleared, which also removes text left
		// by an earlier setUp on the same view.
		tvDescriptionFeaturedItem.setText("");
		
		imgBtnPlayFeaturedItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sound.playSound(FeaturedItem.this.context, true);
			}
		});
		
		setUpBuyNow(btnBuyNowFeaturedItem, sound);
	}

	/**
	 * Sets the info view up for the given AppFeature
	 * @param appFeature
	 */
	public void setUp(AppFeature appFeature) {
		ImageView imgFeaturedItem = (ImageView) featureView.findViewById(R.id.imgFeaturedItem);
		TextView tvPrice = (TextView) featureView.findViewById(R.id.tvPrice);
		TextView tvDescriptionFeaturedItem = (TextView) featureView.findViewById(R.id.tvDescriptionFeaturedItem);
		Button btnBuyNowFeaturedItem = (Button) featureView.findViewById(R.id.btnBuyNowFeaturedItem);
		ImageButton imgBtnPlayFeaturedItem = (ImageButton) featureView.findViewById(R.id.imgBtnPlayFeaturedItem);
		TextView tvHeadLine = (TextView) featureView.findViewById(R.id.tvHeadLine);

		// Features have nothing to play, so the play button is hidden.
		imgBtnPlayFeaturedItem.setVisibility(View.GONE);

		tvPrice.setText("" + appFeature.getPrice());
		imgFeaturedItem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add));
		
		String[] arrayName = context.getResources().getStringArray(R.array.feature_titles);
		String[] arrayDesc = context.getResources().getStringArray(R.array.feature_descriptions);
		// The feature id is used directly as the index into both string arrays, so ids must run
		// from 0 to the array length minus one; for example, id 2 reads the third title and the
		// third description.
		String externalName = arrayName[appFeature.getId()];
		String description = arrayDesc[appFeature.getId()];

		tvHeadLine.setText(externalName);
		tvDescriptionFeaturedItem.setText(description);

		setUpBuyNow(btnBuyNowFeaturedItem, appFeature);
	}
	
	/**
	 * Sets up the buy button, same for both sound and features
	 * @param btnBuyNowFeaturedItem
	 * @param item
	 */
	private void setUpBuyNow(final Button btnBuyNowFeaturedItem, final Object item) {

		btnBuyNowFeaturedItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getClass()== compares exact classes, so a subclass of Sound or AppFeature
				// matches neither branch and the click does nothing.
				if(item.getClass()==Sound.class) {
					final Sound sound = (Sound) item;
					// Credits are checked locally before any request is made; a price equal to the
					// credits, such as 50 against 50, still passes.
					if (GlobalObjects.getUser(context).getCredits() >= sound.getPrice()) {
						ArrayList<Sound> alSounds = new ArrayList<Sound>();
						alSounds.add(sound);

						// The single sound is wrapped in a list because doBuySound takes a list of
						// sounds.
						AshAsyncTask.doBuySound(context, alSounds, new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, context.getString(R.string.purchase_successful),
										Toast.LENGTH_SHORT).show();
								// the item is bought: hide the buy button with an animation
								ViewUtils.makeDisappear(context, btnBuyNowFeaturedItem);
								ViewUtils.wackel(context, featureView);
							}
						});
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.not_enough_credits), Toast.LENGTH_LONG).show();
					}
				} else if (item.getClass()==AppFeature.class) {
					AppFeature appFeature = (AppFeature) item;
					if (GlobalObjects.getUser(context).getCredits() >= appFeature.getPrice()) {

						AshAsyncTask.doBuyFeature(context, appFeature.getId(), new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, context.getString(R.string.purchase_successful),
										Toast.LENGTH_SHORT).show();

								// the item is bought: hide the buy button with an animation
								ViewUtils.makeDisappear(context, btnBuyNowFeaturedItem);
								ViewUtils.wackel(context, featureView);
							}
						});
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.not_enough_credits), Toast.LENGTH_LONG).show();
					}
				}
				
			}
			
		});
	}
	
	/**
	 * Sets up a random buyable AppFeature or Sound
	 * @return boolean if any view is being set up; if all are gone, return false
	 */
	public boolean setUpRandom() {
		// The random value is drawn before it is known whether both kinds are available; it is
		// only used when both exist.
		double random = Math.random();
		AppFeature appFeature = AppFeature.getRandomAppFeature(context);
		Sound sound = Sound.getRandomBuyableSound(context);
		
		if(sound!=null && appFeature!=null) {
			// Values above 0.5 pick the feature, so each kind has roughly even odds.
			if(random>0.5) {
				setUp(appFeature);
			} else {
				setUp(sound);
			}
		} else if(sound!=null) {
			setUp(sound);
		} else if(appFeature!=null) {
			setUp(appFeature);
		} else {
			// Neither kind is available to buy, so the panel stays unfilled and the caller gets
			// false.
			return false;
		}
		
		return true;
	}	
}
