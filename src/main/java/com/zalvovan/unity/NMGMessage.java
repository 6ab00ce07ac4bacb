package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message to Unity: a JSON object {"handlerNum": n, "result": {domain, code, detailCode,
 * message}, ...}. handlerNum is the id of the callback block registered on the Unity side.
 */
public class NMGMessage {
    private static final String TAG = NMGMessage.class.getSimpleName();

    private final JSONObject json = new JSONObject();

    public NMGMessage(int handlerNum) {
        put("handlerNum", handlerNum);
    }

    public NMGMessage(int handlerNum, Result result) {
        this(handlerNum);
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("domain", result.getDomain());
            resultObj.put("code", result.getCode());
            resultObj.put("detailCode", result.getDetailCode());
            resultObj.put("message", JSONObject.wrap(result.getMessage()));
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        put("result", resultObj);
    }

    /**
     * A null value stays as JSON null; Maps and Collections become nested JSON.
     */
    public void put(String key, Object value) {
        try {
            json.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
