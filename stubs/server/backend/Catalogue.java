// Stands in for the app's backend, which can't be had: the sound catalogue, achievement rules and
// feature prices of the replacement server, read from the app's own raw resources.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads sounds.json, achievements.json and buy_features.json from src/main/res/raw (or the
 * directory in the system property backend.raw) in the shapes the app reads them.
 */
final class Catalogue {

    /** Sound id to price; a sound priced 0 is free, bought by everyone. */
    final Map<Integer, Integer> soundPrices = new LinkedHashMap<>();
    final Map<Integer, String[]> soundNames = new LinkedHashMap<>(); // id to {name, image}
    /** Achievement rules by position (= achievement id): {requiredType, requiredCount, reward}. */
    final List<int[]> achievements = new ArrayList<>();
    /** Features by position (= feature id). */
    final List<Feature> features = new ArrayList<>();

    static final class Feature {
        int id, cost, uses;
        String name, image;
    }

    /** The consumable features (AppFeature.isConsumable): hard to get, earthquake, catizor,
     * incognito, break incognito, invisible message. The others are bought once. */
    static boolean isConsumable(int featureId) {
        return featureId == 1 || featureId == 4 || featureId == 5 || featureId == 6 || featureId == 7 || featureId == 8;
    }

    Catalogue(String dir) {
        JsonObject sounds = read(dir, "sounds.json");
        if (sounds != null) {
            // A "price" on a sound or its category counts; without one the first category is free
            // and the others cost the app's default price of a sound, 1 credit.
            int defaultPrice = 0;
            for (JsonElement cat : sounds.getAsJsonArray("sounds")) {
                JsonObject c = cat.getAsJsonObject();
                int catPrice = c.has("price") ? c.get("price").getAsInt() : defaultPrice;
                defaultPrice = 1;
                for (JsonElement member : c.getAsJsonArray("members")) {
                    JsonObject s = member.getAsJsonObject();
                    int id = s.get("id").getAsInt();
                    soundPrices.put(id, s.has("price") ? s.get("price").getAsInt() : catPrice);
                    soundNames.put(id, new String[]{s.get("name").getAsString(), s.get("image").getAsString()});
                }
            }
        }
        JsonObject achieve = read(dir, "achievements.json");
        if (achieve != null) {
            for (JsonElement e : achieve.getAsJsonArray("achievements")) {
                JsonObject a = e.getAsJsonObject();
                achievements.add(new int[]{a.get("requiredType").getAsInt(), a.get("requiredCount").getAsInt(),
                        a.get("reward").getAsInt()});
            }
        }
        JsonObject buy = read(dir, "buy_features.json");
        if (buy != null) {
            for (JsonElement e : buy.getAsJsonArray("buy_features")) {
                JsonObject f = e.getAsJsonObject();
                Feature feature = new Feature();
                feature.id = f.get("id").getAsInt();
                feature.name = f.get("name").getAsString();
                feature.image = f.get("image").getAsString();
                feature.cost = f.get("cost").getAsInt();
                // Uses bought at once for a consumable; the app's reader has no such key, so 1 unless given.
                feature.uses = f.has("uses") ? f.get("uses").getAsInt() : 1;
                features.add(feature);
            }
        }
    }

    private static JsonObject read(String dir, String file) {
        Path path = Paths.get(dir, file);
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            System.out.println("backend: cannot read " + path.toAbsolutePath() + ": " + e);
            return null;
        }
    }

    Feature feature(int id) {
        return id >= 0 && id < features.size() ? features.get(id) : null;
    }

}
