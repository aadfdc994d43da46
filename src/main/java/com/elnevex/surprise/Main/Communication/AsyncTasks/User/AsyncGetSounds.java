/*
 * Fetches the sound list for the stored user and, on the main thread, merges it into the raw sound
 * categories and saves the result in shared preferences. It then raises the PURCHASE event so
 * listeners can react. Only a context is needed, set through the one-argument onPreExecute
 * overload before execution.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.User;

import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.surprise.Main.Activity.NewMessage.ISoundSelectListener;
import com.elnevex.surprise.Main.Activity.NewMessage.NewMessageActivity;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Command.SoundCategory;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.Utils.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncGetSounds extends AsyncTask<String,Void, ArrayList<Sound>>
{
	public Context context;
	public String response;
	/**
	 * Holds the parsed sounds, written on the worker thread. onPostExecute reads this field rather
	 * than its argument, which carries the same list.
	 */
	private ArrayList<Sound> alSounds;

	public void onPreExecute(Context context){
		this.context = context;
	}

	@Override
	public ArrayList<Sound> doInBackground(String... params) {
		if (GlobalObjects.getUser(context)!= null)
		{
			String token = GlobalObjects.getUser(context).getAccessToken();
			HashMap<String, Object> hmParams = new HashMap<>();
			hmParams.put("token", token);

			try {
				String sSounds = AshHttpUrlConnection.sendGetRequest(hmParams, AshHttpUrlConnection.GET_SOUND_LIST);
				alSounds = JSONUtils.getSoundsFromJson(sSounds);
				return alSounds;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	@Override
	public void onPostExecute(ArrayList<Sound> alSounds)
	{
			// get sound model data
			ArrayList<SoundCategory> alCatInput = SoundCategory.getRawSounds(context);

			// process
			if (this.alSounds != null && alCatInput != null)
			{
				ArrayList<SoundCategory> alCatOutput = SoundCategory.mergeInfo(alCatInput, this.alSounds);

				// save
				SharedPrefsUtils.saveLocalSoundCategory(context, alCatOutput);
			}

		// Raised on every completion, including failed fetches, so listeners may receive it with
		// unchanged data.
		ISoundSelectListener.SoundSelectedDispatcher.raiseEvent(NewMessageActivity.PURCHASE);
	}
}
