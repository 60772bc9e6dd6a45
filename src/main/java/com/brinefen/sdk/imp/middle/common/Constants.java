/*
 * Holds the keys, event names, numeric codes and server addresses shared across the SDK, plus a
 * resolver for the server URL. Each key's text value is what gets stored or looked up, not the
 * field name: YOFI_IS_GUEST is the text "IS_SHOW_GUEST". Each enum wraps an int code with a getter
 * and a setter. getServerUrl reads the YoFiSdkImp singleton on every call, so its result follows
 * whatever that instance holds at the time.
 */
package com.brinefen.sdk.imp.middle.common;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;

public class Constants {
    public static final String YOFI_APPID = "YOFI_APPID";
    public static final String YOFI_APPKEY = "YOFI_APPKEY";
    public static final String YOFI_PACKAGENAME = "YOFI_PACKAGENAME";
    public static final String YOFI_CHANNEL = "YOFI_CHANNEL";
    public static final String YOFI_IMEI = "YOFI_IMEI";
    public static final String YOFI_SERVERURL_TYPE = "YOFI_SERVERURL_TYPE";
    public static final String YOFI_INITIALIZED = "YOFI_INITIALIZED";
    public static final String YOFI_AF_DEV_KEY ="YOFI_AF_DEV_KEY";
    public static final String YOFI_IS_DEBUG = "IS_DEBUG";
    public static final String YOFI_IS_SHOW_FACEBOOK = "IS_SHOW_FACEBOOK";
    public static final String YOFI_IS_SHOW_APPLE = "IS_SHOW_APPLE";
    public static final String YOFI_IS_GUEST = "IS_SHOW_GUEST";
    public static final String YOFI_PRIVATEKEY = "YOFI_PRIVATEKEY";
    public static final String YOFI_LOGIN_WITHOUT_ACCOUNT = "YOFI_LOGIN_WITHOUT_ACCOUNT";
    /**
     * YoFiViewBuilder reads the view's function code from a Bundle under this key.
     */
    public static final String FUNCTION_CODE = "FUNCTION_CODE";
    public static final String CONTENT_CLOSED = "CONTENT_CLOSED";
    public static final String FORCE_AUTHEN = "FORCE_AUTHEN";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String UPDATE_TYPE = "UPDATE_TYPE";
    public static final String APP_ORDER_ID = "APP_ORDER_ID";
    public static final String BOTH_H5 = "BOTH_H5";
    public static final String PAY_TYPE = "PAY_TYPE";

    public static final String TAG = "YoFiSdk";
    public static final String CLIENT_VERSION = "1.1.28";
    public static final String SIGN_NAME = "sign";
    public static final String VERSION_V1 = "v1";
    public static final String VERSION_V2 = "v2";
    public static final String DEBUG_SERVER_URL = "https://sdktest.gateway.example/";
    public static final String SERVER_URL_1 = "https://sdk-one.gateway.example/";
    public static final String SERVER_URL_2 = "https://sdk-two.gateway.example/";
    /**
     * The codes do not follow declaration order (APPLE is 5 but is declared last, after EMAIL at
     * 8), so convert through getValue and never through ordinal().
     */
    public enum LOGIN_TYPE
    {
        VISITOR(0),
        FACEBOOK(6),
        GOOGLE(7),
        EMAIL(8),
        APPLE(5);

        private int value;
        private LOGIN_TYPE(int i){
            value = i;
        }

        public int getValue() {
            return value;
        }

        /**
         * Enum constants are single shared instances, so this changes the value that every later
         * getValue call returns for that constant, everywhere in the process; the setters in the
         * other enums here work the same way.
         */
        public void setValue(int value) {
            this.value = value;
        }
    }
    public enum GOOGLE_PAY_TYPE
    {
        NORMAL(1),
        SUBSCRIBE(2);

        private int value;
        private GOOGLE_PAY_TYPE(int i){
            value = i;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Has the same name as the String key UPDATE_TYPE above: Java reads Constants.UPDATE_TYPE as
     * that String where a value is expected and as this enum where a type is expected.
     */
    public enum UPDATE_TYPE
    {
        NONE(0),
        NOTPOSSIBLE(1),
        POSSIBLE(2);

        private int value;
        private UPDATE_TYPE(int i){
            value = i;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Fields in an interface are implicitly public static final, so these are plain string
     * constants; Login's value is lower case while the others keep their capitalisation.
     */
    public interface YoFiEventName
    {
        String Complete_Registration = "Complete_Registration";
        String Login = "login";
        String CreateRole = "CreateRole";
        String RoleUpgrade = "RoleUpgrade";
        String Purchase = "Purchase";
        String ADView = "Ad_View";
        String ADClick = "Ad_Click";
    }
    public enum SYSTEM_TYPE
    {
        ANDROID(1),
        IOS(2);

        private int value;
        private SYSTEM_TYPE(int i){
            value = i;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
    /**
     * TEXT and PIC have codes equal to their ordinals, but END is 99, so match codes with getValue
     * rather than by position.
     */
    public enum MESSAGE_CONTENT_TYPE
    {
        TEXT(0),
        PIC(1),
        END(99);

        private int value;
        private MESSAGE_CONTENT_TYPE(int i){
            this.value = i;
        }

        public int getValue()
        {
            return this.value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
    public enum MESSAGE_TYPE
    {
        SEND(0),
        RECEIVE(1),
        END(99);

        private int value;
        private MESSAGE_TYPE(int i){
            this.value = i;
        }

        public int getValue()
        {
            return this.value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Each code is one more than its ordinal, so CREATE is 1, not 0.
     */
    public enum SUBMIT_TYPE
    {
        CREATE(1),
        LOGIN(2),
        LEVELUP(3);

        private int value;
        private SUBMIT_TYPE(int i){
            this.value = i;
        }

        public int getValue()
        {
            return this.value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * YoFiViewBuilder turns only CHAT (5) and POP (20) into a view.
     */
    public static final int FUNC_CODE_CHAT = 5;
    public static final int FUNC_CODE_CONTACT = 4;
    public static final int FUNC_CODE_BIND =3;
    public static final int FUNC_CODE_MENU = 2;
    public static final int FUNC_CODE_POP = 20;
    /**
     * Prefers a URL set on the SDK instance and falls back to a choice by type only when none is
     * set. For example, type 1 gives SERVER_URL_1, while any other type, such as 0 or 2, gives
     * SERVER_URL_2.
     */
    public static String getServerUrl()
    {
        String serverUrl = YoFiSdkImp.instance().getServerUrl();
        // An empty string counts as unset, so setting "" still selects a URL by type.
        if(serverUrl != null && serverUrl.length() > 0)
            return serverUrl;
        int nUrlType = YoFiSdkImp.instance().getServerUrlType();
        String url = "";
        if(nUrlType == 1)
            url = Constants.SERVER_URL_1;
        else
            url = Constants.SERVER_URL_2;
        return url;
    }

}
