/*
 * Defines how a web API call reports back: success delivers a JSON object, failure a code and
 * message.
 */
package com.brinefen.sdk.web;

import org.json.JSONObject;

public interface WebAPICallback {
    void onSuccess(final JSONObject jsonObject);
    void onFailure(final int code, final String errMsg);
}
