package com.dralatix.quickstart.jsonrpc;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * An HTTP entity holding a JSON object, sent as application/json in the given charset.
 */
public class JSONEntity extends StringEntity {

    private final String mJSONString;

    public JSONEntity(JSONObject jsonObject, String charset) {
        super(jsonObject.toString(), Charset.forName(charset));
        mJSONString = jsonObject.toString();
        setContentType("application/json; charset=" + charset);
    }

    public String getJSONString() {
        return mJSONString;
    }
}
