/*
 * Holds one overlay source as a display name and an access value, read from and written to a JSON
 * object under the keys name and access.
 */
package com.dalrevo.android.maps.providers.geoserver;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OverlaySourceDao {
    private static final String NAME_FIELD = "name";
    private static final String ACCESS_FIELD = "access";

    public String name;
    public String access;

    public OverlaySourceDao() {
    }

    public OverlaySourceDao(String name, String access) {
        this.name = name;
        this.access = access;
    }

    public OverlaySourceDao(JSONObject jsonObject) throws JSONException {
        try {
            // The name is URL-decoded as UTF-8, so "Flood%20zone" becomes "Flood zone". If
            // decoding fails for any reason, the raw string is kept instead. A missing name or
            // access key throws JSONException.
            name = URLDecoder.decode(jsonObject.getString(NAME_FIELD), "UTF-8");
        } catch (Exception e){
            name = jsonObject.getString(NAME_FIELD);
        }
        access = jsonObject.getString(ACCESS_FIELD);
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(NAME_FIELD, name);
        jsonObject.put(ACCESS_FIELD, access);
        return jsonObject;
    }
}
