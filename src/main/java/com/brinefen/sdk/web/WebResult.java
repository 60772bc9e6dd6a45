/*
 * Maps numeric web API result codes to default messages and turns them into JSON replies. toJson
 * writes a constant's code and message under the code and msg keys. makeResult adds a payload
 * under data, and the static build methods delegate to makeResult. findResult goes the other way,
 * scanning the constants to turn a received code back into a constant.
 */
package com.brinefen.sdk.web;

import org.json.JSONException;
import org.json.JSONObject;

public enum WebResult {
    NETWORK_NOT_ALLOWED(64536, "网络连接被禁止") ,
    OPERATION_TOO_FREQUENTLY(-7, "操作过于频繁"),
    PARAM_ERROR(-6, "参数错误"),
    METHOD_INVOKE_ERROR(-5, "Method Invoke Error"),
    METHOD_ACCESS_ERROR(-4, "Method Access Error"),
    METHOD_NOT_FOUND(-3, "No such Method"),
    NO_RESULT(-2, "No Result"),
    UNKNOWN_ERROR(-1, "Unknown Error"),
    FALSE(0, "False"),
    OK(1, "Ok"),
    IDENTIFY_ERROR_401(401, "param error"),
    ORDER_ERROR_900(900, "age under 18, invalid order"),
    ORDER_ERROR_901(901, "age under 18, invalid order"),
    ORDER_ERROR_902(902, "age under 18, invalid order"),
    LOGIN_ERROR_903(903, "age under 18, login time limit"),
    LOGIN_ERROR_904(904, "age under 8, can't login"),
    ORDER_ERROR_905(905, "age under 18, invalid order"),
    ORDER_ERROR_906(906, "age under 18, invalid order"),
    ORDER_ERROR_907(907, "age under 18, invalid order"),
    ORDER_ERROR_908(908, "age under 18, invalid order"),
    TOKEN_ERROR_111(111, "登录过期，请重新登录"),

    OAUTH_ERROR_360(360, "第三方登录类型不正确"),
    OAUTH_ERROR_361(361, "第三方登录失败"),
    OAUTH_ERROR_362(362, "第三方登录未配置"),
    OAUTH_ERROR_363(363, "该社交账号未绑定"),
    OAUTH_ERROR_364(364, "该社交账号已被绑定"),
    OAUTH_ERROR_365(365, "切换账号还是当前账号"),
    ;

    /**
     * Key names used in every JSON object this enum writes, so readers must look up the same keys.
     */
    public final static String CODE = "code";
    public final static String MSG  = "msg";
    public final static String DATA = "data";

    public final int    code;
    public final String msg;

    private WebResult(final int code, final String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Compares by code, not identity, and accepts another constant, an Integer or a Long. A Long
     * is narrowed with intValue, so only its low 32 bits count. Any other type, such as the string
     * "1", gives false.
     */
    public boolean equal(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof WebResult) {
            return this.code == ((WebResult)obj).code;
        } else if (obj instanceof Integer) {
            return this.code == (int)obj;
        } else if (obj instanceof Long) {
            return this.code == ((Long)obj).intValue();
        } else {
            return false;
        }
    }

    /**
     * Fills the caller's object in place, overwriting any existing code and msg, and returns that
     * same object. A JSONException is only printed, so the returned object may lack keys.
     */
    public JSONObject toJson(final JSONObject jsonObject) {
        try {
            jsonObject.put(CODE, this.code);
            jsonObject.put(MSG, this.msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject toJson() {
        final JSONObject jsonObject = new JSONObject();
        return this.toJson(jsonObject);
    }

    /**
     * Writes the argument as msg instead of the constant's own message.
     */
    public JSONObject toJson(final JSONObject jsonObject, String msg) {
        try {
            jsonObject.put(CODE, this.code);
            jsonObject.put(MSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject toJson(String msg) {
        final JSONObject jsonObject = new JSONObject();
        return this.toJson(jsonObject, msg);
    }

    /**
     * Example: OK.makeResult(x) yields {"code":1,"msg":"Ok","data":x}.
     */
    public <T> JSONObject makeResult(T data) {
        final JSONObject jsonObject = this.toJson();
        try {
            jsonObject.put(DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public <T> JSONObject makeResult( T data, String msg) {
        final JSONObject jsonObject = this.toJson(msg);
        try {
            jsonObject.put(DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns the first constant in declaration order whose code matches. Codes are unique, so
     * findResult(905) gives ORDER_ERROR_905. An unlisted code such as 2 falls back to
     * UNKNOWN_ERROR, the same answer as for -1.
     */
    public static WebResult findResult(final int code) {
        for(WebResult result : WebResult.values()) {
            if (result.equal(code))
                return result;
        }
        return WebResult.UNKNOWN_ERROR;
    }

    public static <T> JSONObject build(final WebResult result, T data) {
        return result.makeResult(data);
    }

    public static <T> JSONObject build(final WebResult result, T data, String msg) {
        return result.makeResult(data, msg);
    }
}
