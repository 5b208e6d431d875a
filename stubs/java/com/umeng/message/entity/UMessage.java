/*
 * Stand-in for the Umeng push SDK (com.umeng.message.entity): a push message read from its JSON
 * ({"body":{"custom":"..."}, ...}); custom is the app's own payload.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public String custom;

    public UMessage(JSONObject json) throws JSONException {
        JSONObject body = json.getJSONObject("body");
        custom = body.optString("custom");
    }
}
