package com.ralvevio.bhojpurigana.api;

import org.json.JSONObject;

/**
 * Result callback passed to ApiConnection.connect. It receives either the parsed JSON or an error
 * text.
 */
public interface OnApiResponseListener {
    /**
     * called on success
     */
    void onSuccess(JSONObject jsonObject);
    /**
     * called on failed
     */
    void onFailed(String error);
}
