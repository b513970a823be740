package com.uzmap.pkg.uzcore.uzmodule;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the module engine's context of one script call, which can't be had here: the
 * script's parameter object, and its callback, which receives each result.
 */
public class UZModuleContext {
    private final JSONObject params;
    private final Consumer<JSONObject> callback;

    public UZModuleContext(JSONObject params, Consumer<JSONObject> callback) {
        this.params = params;
        this.callback = callback;
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return params.optJSONArray(name);
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    /** Hands the result to the script's callback, which stays for later results too. */
    public void success(JSONObject ret, boolean delete) {
        callback.accept(ret);
    }
}
