package com.elnevex.surprise.Main.User;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.elnevex.surprise.Main.Command.CommandPainter;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.Utils.JSONResourceReader;
import com.elnevex.surprise.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One achievement definition from the raw achievements JSON: the counter it checks (whatNeeded),
 * the threshold (needed) and the reward.
 */
public class RankAchievement {
	public int id = 0;
	public String name = "Achievement name";
    public String description = "Achievement description";
	public String image = "ic_achievement_charming"; // as drawable res
	public int whatNeeded = 0;
	public int needed = 100;
	public int reward = 1;
	
	// the values that are needed for the specific achievement
	public final int CHECK_SENT_MESSAGES = 0;
	/**
	 * These codes are matched against the JSON field requiredType.
	 */
	public final int CHECK_RECEIVED_MESSAGES = 1;
	public final int CHECK_POINTS = 2;
	public final int CHECK_CONTACTS = 3;
	public final int CHECK_CREDITS_USED = 4;
	public final int CHECK_MESSAGES_TO_URSELF = 5;
	public final int CHECK_SET_TO_LOUD = 6;
	/**
	 * Codes 7, 8 and 9 have no case in isFinished or getFinishedString. Such
	 * achievements never count as finished and show no progress text.
	 */
	public final int CHECK_USED_MONEY = 7;
	public final int CHECK_FEATURES_COUNT = 8;
	public final int CHECK_ACHIEVEMENTS_COUNT = 9;
	
	
	/**
	 * The description is not a parameter. It keeps its default until getAchievementById fills it
	 * in.
	 */
	public RankAchievement(int id, String name, String image,
			int whatNeeded, int needed, int reward){

		this.id = id;
		this.name = name;
		this.image = image;
		this.whatNeeded = whatNeeded;
		this.needed = needed;
		this.reward = reward;
	}
	
	/**
	 * Get the achievement by the given id. Checks if the string arrays have the resource.
	 * @param context
	 * @param id
	 * @param alRankAchievement
	 * @return Returns the achievement from the list by the given id. Returns null if not found.
	 */
    public static RankAchievement getAchievementById(Context context, int id, ArrayList<RankAchievement> alRankAchievement){
        Resources res = context.getResources();

        String[] achievementNames = res.getStringArray(R.array.achievement_names);
        String[] achievementDescription = res.getStringArray(R.array.achievement_descriptions);
        RankAchievement achievement = null;
        // The id doubles as a position. It indexes the parsed list and both string arrays, so the
        // JSON order and the arrays must line up; e.g. id 4 reads the fifth entry of each. An id
        // at or past the list size returns null.
        if(id < alRankAchievement.size()) {
            // The entry inside the passed list is changed in place, so its name and description
            // stay set for later users of that list.
            achievement = alRankAchievement.get(id);
            // The name read from JSON is replaced by the entry from the string array resource.
            achievement.name = achievementNames[id];
            achievement.description = achievementDescription[id];
        }

        return achievement;
    }

    /**
     * Reads the data from the given json resource. Returns an arraylist with RankAchievement
     * from the specific resource.
     *
     *
     * @param context
     * @return Returns the arraylist with RankAchievement, or null if the json could not be read.
     */
    public static ArrayList<RankAchievement> readJsonAchievementResource(Context context){
        // Any JSON error, including one entry missing a field, discards the whole list and returns
        // null.
        ArrayList<RankAchievement> alRankAchievements = null;

        try {
            String data = JSONResourceReader.readJsonResource(context, context.getResources(), R.raw.achievements);
            JSONObject json = new JSONObject(data);

            JSONArray achievements = json.getJSONArray("achievements");

            alRankAchievements = new ArrayList<>();
            for(int i = 0; i < achievements.length(); i++){
                JSONObject achievementsJsonObject = achievements.getJSONObject(i);

                // All six keys are required. getInt and getString throw JSONException when a key
                // is missing.
                final int id = achievementsJsonObject.getInt("id");
                final String name = achievementsJsonObject.getString("name");
                final String image = achievementsJsonObject.getString("image");
                final int requiredType = achievementsJsonObject.getInt("requiredType");
                final int requiredCount = achievementsJsonObject.getInt("requiredCount");
                final int reward = achievementsJsonObject.getInt("reward");

                RankAchievement achievement = new RankAchievement(id, name, image, requiredType, requiredCount, reward);
                alRankAchievements.add(achievement);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            alRankAchievements = null;
        }

        return alRankAchievements;
    }

    /**
     * Read the json at the specific Rank id. Returns null if not found.
     * @param context
     * @param id
     * @return
     */
    public static RankAchievement findRankAchievementById(Context context, int id){
        RankAchievement rankAchievement = null;

        try {
            // Reads and parses the whole resource on every call, so callers that loop over ids pay
            // for it each time.
            String data = JSONResourceReader.readJsonResource(context, context.getResources(), R.raw.achievements);
            JSONObject json = new JSONObject(data);

            JSONArray achievements = json.getJSONArray("achievements");

            // Selects by position in the array, not by the "id" field. An index out of range
            // throws JSONException, and the method then returns null.
            JSONObject achievementsJsonObject = achievements.getJSONObject(id);

            final int achieveId = achievementsJsonObject.getInt("id");
            final String name = achievementsJsonObject.getString("name");
            final String image = achievementsJsonObject.getString("image");
            final int requiredType = achievementsJsonObject.getInt("requiredType");
            final int requiredCount = achievementsJsonObject.getInt("requiredCount");
            final int reward = achievementsJsonObject.getInt("reward");

            rankAchievement = new RankAchievement(achieveId, name, image, requiredType, requiredCount, reward);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rankAchievement;
    }

	/**
	 * Check the value from the rank and return true if it is more or equal to the value.
	 * 
	 * @param rank
	 * @return Returns true if done and false not.
	 */
	public boolean isFinished(Rank rank){
		int value = 0;
		
		// Only counter codes 0 to 6 map to a rank value.
		switch( whatNeeded ){
		case CHECK_SENT_MESSAGES:
			value = rank.getSentMessagesCount();
			break;
		case CHECK_RECEIVED_MESSAGES:
			value = rank.getReceivedMessagesCount();
			break;
		case CHECK_POINTS:
			value = rank.getPoints();
			break;
		case CHECK_CONTACTS:
			value = rank.getAddedContactsPeakCount();
			break;
		case CHECK_CREDITS_USED:
			value = rank.getUsedCredits();
			break;
		case CHECK_MESSAGES_TO_URSELF:
			value = rank.getSentMessagesToSelfCount();
			break;
		case CHECK_SET_TO_LOUD:
			value = rank.getLoudPlayedMessagesCount();
			break;
		default:
			// other types are never finished
			return false;
		}
		
		// Reaching the threshold counts as done, e.g. 100 with needed 100.
		if(value >= needed){
			return true;
		}else{
			return false;
		}
	}

    /**
     * Builds "current/needed" text, e.g. "42/100". For codes without a counter it returns an empty
     * string and hides the given view as a side effect.
     */
    public String getFinishedString(Rank rank, TextView textViewProgress){
        String progressString = "";
        switch( whatNeeded ){
            case CHECK_SENT_MESSAGES:
                progressString = rank.getSentMessagesCount() + "/" + needed;
                break;
            case CHECK_RECEIVED_MESSAGES:
                progressString = rank.getReceivedMessagesCount() + "/" + needed;
                break;
            case CHECK_POINTS:
                progressString = rank.getPoints() + "/" + needed;
                break;
            case CHECK_CONTACTS:
                progressString = rank.getAddedContactsPeakCount() + "/" + needed;
                break;
            case CHECK_CREDITS_USED:
                progressString = rank.getUsedCredits() + "/" + needed;
                break;
            case CHECK_MESSAGES_TO_URSELF:
                progressString = rank.getSentMessagesToSelfCount() + "/" + needed;
                break;
            case CHECK_SET_TO_LOUD:
                progressString = rank.getLoudPlayedMessagesCount() + "/" + needed;
                break;

            default:
                textViewProgress.setVisibility(View.GONE);
                break;
        }

        return progressString;
    }


    public boolean isDone(Rank rank){
        return isFinished(rank);
    }

    /**
     * Return the name from the resource for this achievement. Checks if the resource array is too big.
     *
     * @param context
     * @return Returns the name as resource or "null"
     */
    public String getNameString(Context context) {
        final String[] arrayAchievementNames = context.getResources().getStringArray(R.array.achievement_names);
        // Falls back to the literal text "null" when the id is past the end of the array.
        return arrayAchievementNames.length > id ? arrayAchievementNames[id] : "null";
    }

    /**
     * Return the description from the resource for this achievement. Checks if the resource array is too big.
     *
     * @param context
     * @return Returns the descriptions as resource or "null"
     */
    public String getDescriptionString(Context context) {
        final String[] arrayAchievementDescriptions = context.getResources().getStringArray(R.array.achievement_descriptions);
        return arrayAchievementDescriptions.length > id ? arrayAchievementDescriptions[id] : "null";
    }

    /**
     * Share the achievement
     *
     * @param context
     */
    public void share(Context context) {
        // The image name is resolved to a drawable id at runtime. getIdentifier returns 0 when no
        // drawable has that name.
        int pictureValue = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
        Drawable myDrawable = context.getResources().getDrawable(pictureValue);

        CommandPainter.share(context, getNameString(context) + "\n" + getDescriptionString(context), myDrawable);
    }

    public Drawable getImage(Context context){
        Drawable myDrawable = null;

        // A null or empty name yields a null drawable without any lookup.
        if(image != null && image.length() > 0) {
            int pictureValue = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
            myDrawable = context.getResources().getDrawable(pictureValue);
        }

        return myDrawable;
    }

    public static void setAchievedCount(Context context, TextView textViewCount){
        ArrayList<RankAchievement> arrayList = readJsonAchievementResource(context);

        User user = GlobalObjects.getUser(context);
        // Shows unlocked ids against all definitions, e.g. "12/30". The text turns cyan only when
        // the two are equal.
        final int achievements = user.getRank().getAchievements().size();
        textViewCount.setText(achievements + "/" + arrayList.size());

        if(achievements == arrayList.size()) {
            textViewCount.setTextColor(context.getResources().getColor(R.color.material_cyan_300));
        }
    }
}
