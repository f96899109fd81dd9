/*
 * The whole file is parsed once, in the constructor; lookups after that only read the parsed
 * object.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Each service's configuration, read from ttpConfiguration.json in the app's assets.
 */
public class TTPConfiguration {
    private static final String TAG = "TTPConfiguration";
    private static final String FILE_NAME = "ttpConfiguration.json";

    /**
     * Stays empty when the file is missing or is not valid JSON, so every lookup then yields an
     * empty object.
     */
    private JSONObject mConfiguration = new JSONObject();

    public TTPConfiguration(Context context) {
        try (InputStream stream = context.getAssets().open(FILE_NAME)) {
            mConfiguration = new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "failed to read " + FILE_NAME + ": " + e);
        }
    }

    /**
     * That service's object; an empty one when the file has none.
     */
    public JSONObject getConfiguration(String serviceName) {
        // optJSONObject is null both for a missing name and for a value that is not an object,
        // such as a string; a new empty object is returned on each such call.
        JSONObject configuration = mConfiguration.optJSONObject(serviceName);
        return configuration != null ? configuration : new JSONObject();
    }
}
