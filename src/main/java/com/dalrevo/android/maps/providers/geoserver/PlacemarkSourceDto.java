/*
 * Holds one placemark source as a display name, an access value and a type, read from and written
 * to a JSON object under the keys name, access and type.
 */
package com.dalrevo.android.maps.providers.geoserver;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacemarkSourceDto {
    private static final String NAME_FIELD = "name";
    private static final String ACCESS_FIELD = "access";
    private static final String TYPE_FIELD = "type";

    public String name;
    public String access;
    public String type;

    public PlacemarkSourceDto() {
    }

    public PlacemarkSourceDto(String name, String access, String type) {
        this.name = name;
        this.access = access;
        this.type = type;
    }

    public PlacemarkSourceDto(JSONObject jsonObject) throws JSONException {
        try {
            // The name is URL-decoded as UTF-8, which also turns "+" into a space. If decoding
            // fails for any reason, the raw string is kept. A missing name, access or type key
            // throws JSONException.
            name = URLDecoder.decode(jsonObject.getString(NAME_FIELD), "UTF-8");
        } catch (Exception e){
            name = jsonObject.getString(NAME_FIELD);
        }
        access = jsonObject.getString(ACCESS_FIELD);
        type = jsonObject.getString(TYPE_FIELD);
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(NAME_FIELD, name);
        jsonObject.put(ACCESS_FIELD, access);
        jsonObject.put(TYPE_FIELD, type);
        return jsonObject;
    }
}
