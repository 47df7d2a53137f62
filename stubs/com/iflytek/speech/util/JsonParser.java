// Stand-in for the JsonParser helper that comes with iFlytek's cloud speech service, which is not
// to be had here. It reads the service's dictation results.
package com.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    // A dictation result is {"ws":[{"cw":[{"w":"word"},...]},...]}: the first candidate word of each
    // ws entry, joined. Text that doesn't parse gives "".
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            return "";
        }
        return text.toString();
    }
}
