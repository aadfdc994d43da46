/*
 * Downloads the stored user's rank data in the background. On the main thread it attaches the rank
 * to the user, stores it globally and locally, checks for new achievements and schedules the
 * optional callback. Call the two-argument onPreExecute overload before starting the task.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.User;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Rank;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.JSONUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Call for asynctask about getting rank data
 * includes callback
 */
public class AsyncGetRank extends AsyncTask<String,Void, Rank>
{
	public Context context;
	public String response;
	public Rank rank;
	public Runnable callback;

	public void onPreExecute(Context context, Runnable callback){
		this.context = context;
		this.callback = callback;
	}

	@Override
	public Rank doInBackground(String... params) {
		User user = GlobalObjects.getUser(context);
		if (user!= null)
		{
			String token = user.getAccessToken();
			HashMap<String, Object> hmParams = new HashMap<>();
			hmParams.put("token", token);

			try {
				String sRank = AshHttpUrlConnection.sendGetRequest(hmParams, AshHttpUrlConnection.GET_RANK_LIST);
				rank = JSONUtils.getRankFromJson(sRank);
				return rank;
			} catch (IOException e) {
				// An IOException makes the task return null, so onPostExecute changes nothing.
				e.printStackTrace();
			}

		}
		return null;
	}

	@Override
	public void onPostExecute(Rank rank) 
	{
		if (rank != null)
		{
			User user = GlobalObjects.getUser(context);
			if (user != null)
			{
				user.setRank(rank);
				GlobalObjects.setUser(user);
				rank.saveRankLocally(context);
				Rank.hasNewAchievementCheck(context);
				if (callback != null)
				{
					// The Handler binds to the thread creating it, which is the main thread here.
					// The callback therefore runs there 1500 ms later.
					Handler han = new Handler();
					han.postDelayed(callback, 1500);
				}
			}
		}
	}
}
