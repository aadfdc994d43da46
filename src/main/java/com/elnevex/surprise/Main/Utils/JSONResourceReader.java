/*
 * Loads a raw resource as one string and turns it into objects: either sound categories built from
 * its "sounds" array with org.json, or any type via Gson from the string an instance holds.
 * readJsonResource is the shared loader for the static and instance paths.
 */
package com.elnevex.surprise.Main.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.elnevex.surprise.Main.Command.SoundCategory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONResourceReader {

    // Will get sounds from json file
    public static ArrayList<SoundCategory> readJsonSoundResource(Context context, Resources resources, int resource) {
        ArrayList<SoundCategory> res = null;
        try {
            // A JSONException in parsing or in building the categories is printed, and null is
            // returned.
            JSONObject jsonObject = new JSONObject(readJsonResource(context, resources, resource));
            res = SoundCategory.fillWithJsonData(context, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Joins the lines with no separator, so line breaks are dropped, which doesn't change JSON. A
     * read error is logged, and whatever text was read before it is returned, possibly "".
     */
    public static String readJsonResource(Context context, Resources resources, int resource) {
        InputStream inputStream = resources.openRawResource(resource);

        Writer writer = new StringWriter();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = reader.readLine();

            while (line != null) {
                writer.write(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
            Log.e("%%%", "Unhandled exception while using JSONResourceReader", e);
        } finally {
            try {
                // Runs in finally, so the resource stream is closed whether or not reading failed.
                inputStream.close();
            } catch (Exception e) {
                Log.e("%%%", "Unhandled exception while using JSONResourceReader", e);
            }
        }

        return writer.toString();
    }

    /**
     * Each element of "sounds" must have "name", "image" and "members", or a JSONException is
     * thrown; the result keeps the array's order and length.
     */
    public static SoundCategory[] fillWithJsonData(Context con, JSONObject jsonObj) throws JSONException {

        JSONArray jsonSounds = jsonObj.getJSONArray("sounds");
        SoundCategory[] categories = new SoundCategory[jsonSounds.length()];

        for (int i = 0; i < jsonSounds.length(); ++i) {
            JSONObject curCat = jsonSounds.getJSONObject(i);
            SoundCategory cat = new SoundCategory(con, curCat.getString("name"), curCat.getString("image"), curCat.getJSONArray("members"));
            categories[i] = cat;
        }

        return categories;
    }

    //
    // Reader-stuff
    //
    private String jsonString;

    /**
     * The resource is read once here; constructUsingGson and getJsonString work on this stored
     * string.
     */
    public JSONResourceReader(Context context, Resources resources, int resource) {
        jsonString = readJsonResource(context, resources, resource);
    }

    /**
     * Maps the stored JSON onto any class; the fields Gson fills come from the JSON keys that
     * match the class's fields.
     */
    public <T> T constructUsingGson(Class<T> type) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonString, type);
    }

    public String getJsonString() {
        return jsonString;
    }
}
