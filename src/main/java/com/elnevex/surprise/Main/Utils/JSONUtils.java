/*
 * Turns server and Firebase JSON replies into model objects, using Gson for whole objects and
 * org.json for the surrounding envelopes and lists. The list parsers differ on failure: contact
 * and command lists become null, while group and sound lists keep the items parsed so far.
 * getCommandListFromJson also writes the server timestamp and the device-to-server time offset to
 * shared preferences. The error helpers read "message" and "code" either at the top level or from
 * a nested "error" object.
 */
package com.elnevex.surprise.Main.Utils;

import android.content.Context;

import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.User.Rank;
import com.elnevex.surprise.Main.User.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/**
	 * Null input gives null without parsing.
	 */
	public static User getUserFromJson(String sJsonObj){
		User user = null;

		if(sJsonObj != null){
			Gson gson = new Gson();
			user = gson.fromJson(sJsonObj, User.class);
		}
		return user;
	}

	public static Contact getContactFromJson(String sJsonObj){
		Gson gson = new Gson();
		return gson.fromJson(sJsonObj, Contact.class);
	}

	public static ArrayList<Contact> getContactListFromJsonUsers(String sJsonObj){
		ArrayList<Contact> alContactList = new ArrayList<Contact>();
		// Parsing is skipped only when the text both contains "[]" and is shorter than 5
		// characters, e.g. "[]", which gives an empty list. A reply without "users" also gives an
		// empty list, and a JSONException gives null.
		if(!sJsonObj.contains("[]") || sJsonObj.length() >= 5) {
			try {
				JSONObject jsonObj = new JSONObject(sJsonObj);
				if(jsonObj.has("users")){
					JSONArray jsonArray = jsonObj.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonContact = jsonArray.getJSONObject(i);
						Contact con;
						Gson gson = new Gson();
						con = gson.fromJson(jsonContact.toString(), Contact.class);
						alContactList.add(con);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				alContactList = null;
			}
		}
		return alContactList;
	}
	/**
	 * Expects a top-level array. Malformed JSON, such as an error reply, yields null.
	 */
	public static ArrayList<Contact> getContactListFromJson(String sJsonObj){
		ArrayList<Contact> alContactList = new ArrayList<Contact>();
		// Same guard as getContactListFromJsonUsers; "[]" gives an empty list.
		if(!sJsonObj.contains("[]") || sJsonObj.length() >= 5) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(sJsonObj);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonContact = jsonArray.getJSONObject(i);
					Contact con;
					Gson gson = new Gson();
					con = gson.fromJson(jsonContact.toString(), Contact.class);
					alContactList.add(con);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				alContactList = null;
			}
		}
		return alContactList;
	}

	public static ArrayList<Command> getCommandListFromJson(Context context, String sJsonObj, boolean isGroupMessage, boolean setLocalTimeDeviation){
		ArrayList<Command> alCommandList = null;
		try {
			JSONObject jsonObject = new JSONObject(sJsonObj);
			// "now" is the server time in seconds; it is stored per group or direct message flag.
			if(jsonObject.has("now")){
				int nCurrentTime = jsonObject.getInt("now");
				SharedPrefsUtils.setCommandListTimeStamp(context, nCurrentTime, isGroupMessage);

				if(setLocalTimeDeviation)
				{
					// Get current device time and save the result.
					long lCurrentDeviceTime = System.currentTimeMillis() / 1000;

					// Positive when the device clock is ahead: a device at 1000 s and a server at
					// 990 s give 10.
					long lTimeDeviationToServer = lCurrentDeviceTime - nCurrentTime;

					SharedPrefsUtils.setLocalTimeDeviation(context, GeneralUtils.safeLongToInt(lTimeDeviationToServer));
				}
			}
			alCommandList = new ArrayList<>();
			// "messages" is required; without it the whole result is null, though the timestamp
			// stored above is kept.
			JSONArray jsonArray = jsonObject.getJSONArray("messages");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				Command command = JSONUtils.getCommandFromJson(context, jsonObj);
				alCommandList.add(command);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			alCommandList = null;
		}
		return alCommandList;
	}

	public static Command getCommandFromJson(Context context, JSONObject jsonObj){
		Gson gson = new Gson();
		return gson.fromJson(jsonObj.toString(), Command.class);
	}

	public static String getErrorMessage(String sJsonObj){
		// "" is returned when there is no message or the text isn't a JSON object.
		String sErrorMessage = "";
		try {
			JSONObject jsonObject = new JSONObject(sJsonObj);
			if(jsonObject.has("error")){
				// Accepts both {"error": {"message": ...}} and {"message": ...}.
				jsonObject = jsonObject.getJSONObject("error");
			}
			if(jsonObject.has("message")){
				sErrorMessage = jsonObject.getString("message");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sErrorMessage;
	}

	public static int getErrorCode(String sJsonObj){
		// Defaults to 500 when no code is found or the text can't be parsed.
		int errorCode = 500;
		try {
			JSONObject jsonObject = new JSONObject(sJsonObj);
			if(jsonObject.has("error")){
				jsonObject = jsonObject.getJSONObject("error");
			}
			if(jsonObject.has("code")){
				errorCode = jsonObject.getInt("code");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return errorCode;
	}

	/*
		FIREBASE - ADD-ONS
	 */

	public static Command getCommandFromJsonFirebase(Context context, JSONObject jsonObj) throws JSONException {
		// Builds the command field by field. "sender", "time", "sound", "message" and "id" are
		// required, and a missing one throws JSONException to the caller. The receiver defaults to
		// the current user and the status to STATUS_NOT_SENT.
		Command command;
		int nId, nReceiverId, nSenderId, nStatus, nStartNow = 0, timeDeviation = 0;
		long nCMDTime;
		String sMessage, sSoundName;

		nReceiverId = GlobalObjects.getUser(context).getId();
		nStatus = Command.STATUS_NOT_SENT;

		if(jsonObj.has("receiver")){
			nReceiverId = jsonObj.getInt("receiver");
		}
		if(jsonObj.has("status")){
			nStatus = jsonObj.getInt("status");
		}

		nSenderId = jsonObj.getInt("sender");
		nCMDTime = jsonObj.getLong("time");
		sSoundName = jsonObj.getString("sound");
		sMessage = jsonObj.getString("message");

		if(jsonObj.has("timeDeviation")){
			// Only a string value is parsed; a numeric timeDeviation leaves 0.
			if(jsonObj.get("timeDeviation").getClass() == String.class){
				timeDeviation = Integer.parseInt(jsonObj.getString("timeDeviation"));
			}
		}
		if(jsonObj.has("startNow")){
			// startNow may arrive as "true"/"false" string or as integer
			if(jsonObj.get("startNow").getClass() == String.class){
				if(jsonObj.getString("startNow").equals("true")){
					nStartNow = 1;
				}
			}
			else if(jsonObj.get("startNow").getClass() == Integer.class){
				nStartNow = jsonObj.getInt("startNow");
			}
		}
		nId = jsonObj.getInt("id");

		command = new Command(nSenderId, nReceiverId, sMessage, sSoundName, nCMDTime, nStatus, nStartNow);

		if(jsonObj.has("groupId")){
			int nGroupId = jsonObj.getInt("groupId");

			command.setGroupId(nGroupId);
		}

		// Set ID and timeDeviation
		command.setId(nId);
		command.setTimeDeviation(timeDeviation);

		// Expects a bracketed list string, e.g. "[1,2,3]": the brackets are stripped and the
		// comma-separated parts parsed, giving [1, 2, 3]. Parts with spaces throw
		// NumberFormatException, and "[]" leaves the features unset.
		if(jsonObj.has("activeFeatures")){
			String sFeatures = jsonObj.getString("activeFeatures");
			if(!sFeatures.equals("[]")){
				sFeatures = sFeatures.substring(1, sFeatures.length()-1);
				String arStrActiveFeatures[] = sFeatures.split(",");

				ArrayList<Integer> arActiveFeatures = new ArrayList<>();
				for(int i = 0; i < arStrActiveFeatures.length; ++i)
				{
					arActiveFeatures.add(Integer.parseInt(arStrActiveFeatures[i]));
				}
				command.setActiveFeatures(arActiveFeatures);
			}
		}

		return command;
	}

	public static Group getGroupFromJson(String response){
		Gson gson = new Gson();
		return gson.fromJson(response, Group.class);
	}

	public static ArrayList<Group>getGroupListFromJson(String sGroupList){
		ArrayList<Group> alGroupList = new ArrayList<>();

		try {
			// A JSONException partway through is printed, and the groups parsed before it are
			// returned.
			JSONArray jsonObj = new JSONArray(sGroupList);
			for(int i = 0; i < jsonObj.length(); ++i){
				Group group;
				Gson gson = new Gson();
				group = gson.fromJson(jsonObj.get(i).toString(), Group.class);
				alGroupList.add(group);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return alGroupList;
	}

	public static Rank getRankFromJson(String sRank){
		Gson gson = new Gson();
		return gson.fromJson(sRank, Rank.class);
	}

	public static ArrayList<Sound> getSoundsFromJson(String sSounds){
		ArrayList<Sound> alSounds = new ArrayList<>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(sSounds);
			// As with groups, a failure returns the sounds parsed so far, or an empty list.
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jsonSound = jsonArray.getJSONObject(i);
				Sound sound;
				Gson gson = new Gson();
				sound = gson.fromJson(jsonSound.toString(), Sound.class);
				alSounds.add(sound);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return alSounds;
	}

	public static ArrayList<AppFeature> getFeaturesFromJSON(String response){
		Type listType = new TypeToken<ArrayList<AppFeature>>(){}.getType();

		GsonBuilder gson = new GsonBuilder();
		gson.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
		gson.excludeFieldsWithoutExposeAnnotation();
		return gson.create().fromJson(response, listType);
	}

	public static boolean isSuccess(String message){
		JSONObject jsonObj = null;
		boolean success = false;

		try {
			jsonObj = new JSONObject(message);
			// False when the key is missing or the text isn't a JSON object.
			if(jsonObj.has("success"))
			success = jsonObj.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return success;
	}
}
