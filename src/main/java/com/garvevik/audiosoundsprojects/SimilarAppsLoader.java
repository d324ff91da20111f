/*
 * Parses a JSON listing of other apps into a map from package id to titles by language code. It
 * then draws a given number of distinct packages at random, choosing each title by the device
 * language, and it can read a whole file as text for parsing. The map built by parseSimilarApps is
 * the input of pickRandomTitles, which removes each picked entry from it.
 */
package com.garvevik.audiosoundsprojects;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimilarAppsLoader {

    /**
     * Expects "similarapps" as an array of objects holding "package" and "namesArray", where each
     * name entry is a two-element array: the first object holds "lang" and the second "title". A
     * repeated language or package overwrites the earlier one. On a JSONException, parsing stops
     * and only the packages completed before the error are returned.
     */
    public HashMap<String, HashMap<String, String>> parseSimilarApps(final String jsonString) {

        HashMap<String, HashMap<String, String>> dataToRandom = new HashMap<>();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(jsonString);

            JSONArray tempSimilarApps = jObject.getJSONArray("similarapps");

            for (int i = 0; i < tempSimilarApps.length(); i++) {
                JSONObject tempJSONObject = tempSimilarApps.getJSONObject(i);
                String tempAppID = tempJSONObject.getString("package");
                JSONArray tempAppTitles = tempJSONObject.getJSONArray("namesArray");
                HashMap<String, String> tempLangs = new HashMap<>();
                for (int j = 0; j < tempAppTitles.length(); j++) {
                    JSONArray objetInObject = tempAppTitles.getJSONArray(j);
                    String tempLanguage = objetInObject.getJSONObject(0).getString("lang");
                    String tempTitle = objetInObject.getJSONObject(1).getString("title");
                    tempLangs.put(tempLanguage, tempTitle);
                }
                dataToRandom.put(tempAppID, tempLangs);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataToRandom;
    }

    /**
     * Mutates the passed map by removing every picked package from it. When the map is null or
     * holds fewer than limit entries, an empty map is returned.
     */
    public HashMap<String, String> pickRandomTitles(final HashMap<String, HashMap<String, String>> dataToRandom, final int limit){

        String languageToUse = Locale.getDefault().getLanguage();
        Log.d("ZDNPLX_JSON", "language = " + languageToUse);
        HashMap<String, String> dataRandomResult = new HashMap<>();
        if(dataToRandom!=null && dataToRandom.size() >= limit) {
            ArrayList<String> allIds = new ArrayList<>(dataToRandom.keySet());

            for(int i = 0; i < limit; i++) {

                // The size shrinks by one per pick, in step with allIds, because both the map and
                // the id list drop the picked id below; this keeps the random index within allIds.
                int allSize = dataToRandom.size();
                Log.d("ZDNPLX_JSON", "allSize = " + allSize);

                String currentId = allIds.get(new Random().nextInt(allSize));
                Log.d("ZDNPLX_JSON", "packageId = " + currentId);
                HashMap<String, String> titlesLangs = dataToRandom.get(currentId);

                String currentTitle = null;
                if(titlesLangs != null){
                    currentTitle = titlesLangs.get(languageToUse);
                }

                // Falls back to the English title when the device language has none; the stored
                // title is null if neither exists.
                if(currentTitle == null){
                    currentTitle = titlesLangs.get("en");
                }

                dataRandomResult.put(currentId,currentTitle);
                dataToRandom.remove(currentId);
                allIds.remove(currentId);
            }
            return dataRandomResult;
        }

        return dataRandomResult;
    }

    /**
     * Returns the file's bytes decoded as UTF-8, with the buffer sized by available() and filled
     * by a single read. It returns an empty string when the file is null or missing, or when an
     * IOException occurs.
     */
    public String readFileText(final File file) {

        if(file != null && file.exists()) {
            try {
                InputStream inputStream = new FileInputStream(file);
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                return new String(buffer, "UTF-8");

            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }
}
