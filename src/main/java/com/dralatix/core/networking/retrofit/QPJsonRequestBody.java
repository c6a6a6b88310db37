package com.dralatix.core.networking.retrofit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.List;

/**
 * Body of a JSON-RPC request: {"method": ..., "id": ..., "params": [...]}.
 * A param may itself be a list (sent as a JSON array) or a JSON value.
 */
@SuppressWarnings("rawtypes")
public class QPJsonRequestBody {

    public String method;
    public String id;
    public List params;

    /** A request of the method with the given params (id "1"). */
    public static QPJsonRequestBody forMethod(String method, List params) {
        QPJsonRequestBody body = new QPJsonRequestBody();
        body.method = method;
        body.id = "1";
        body.params = params;
        return body;
    }

    public JSONArray getParamsAsJSONArray() {
        return toJSONArray(params);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("method", method);
        body.put("id", id == null ? "1" : id);
        body.put("params", getParamsAsJSONArray());
        return body;
    }

    @Override
    public String toString() {
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static JSONArray toJSONArray(Collection values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (Object value : values) {
                if (value instanceof Collection) {
                    array.put(toJSONArray((Collection) value));
                } else if (value == null) {
                    array.put(JSONObject.NULL);
                } else {
                    array.put(value);
                }
            }
        }
        return array;
    }
}
