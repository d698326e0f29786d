/*
 * Holds the library's shared constants: flags, app and business identifiers, broadcast actions,
 * preference and extra key names, status and error codes, share parameter keys, a scanner user
 * agent and the header values that route API calls. None of it computes anything. CommonSubscriber
 * uses the app ids, session-expire actions, status and error codes. HomeApiService builds its
 * @Headers annotations from Api, which is why those members must stay compile-time constants.
 */
package com.dh.commonlibrary;

public final class Cons {

    /**
     * debug
     */
    public static final boolean DEBUG = false;
    /**
     * host -- 内网--d1xz 域名设置
     */
    public static final boolean IS_DEVELOPER_HOST = false;

    /**
     * 自定义的extra的KEY
     */
    public static final String FROM_CHAT_URL = "chat_url";
    /**
     * Values sent under the FROM_CHAT_URL key, which tell the receiving screen where it was opened
     * from.
     */
    public static final String FROM_VALUE_MAIN_CS = "main_cs";
    public static final String FROM_VALUE_HELP_CSERVICE = "help_customservice";

    // app_id
    public static final int APP_ID_CZSY = 22;
    /**
     * CommonSubscriber compares String.valueOf of these with its app_id string, so "25" selects
     * ACTION_SESSION_EXPIRE_TXAPP.
     */
    public static final int APP_ID_TXHL = 32;
    public static final int APP_ID_TXAPP = 25;
    // business
    public static final int BUSINESS_CZSY = 16;
    public static final int BUSINESS_TXHL = 13;
    public static final int BUSINESS_TXAPP = 19;
    /**
     * There is one token for each app suffix, next to the matching APP_ID_ and BUSINESS_ values.
     */
    public static final String TOKEN_CZSY = "YOUR_CZSY_TOKEN";
    public static final String TOKEN_TXHL = "YOUR_TXHL_TOKEN";
    public static final String TOKEN_TXAPP = "YOUR_TXAPP_TOKEN";


    /**
     * Begins with a space, so appending it to another user-agent string keeps the two tokens
     * separate.
     */
    public static final String UA_STR = " D1xzapp/1.0";

    /**
     * 登录过期广播
     */
    public static final String ACTION_SESSION_EXPIRE_CZSY = "com.tx.txczsy.session_expire";
    /**
     * CommonSubscriber broadcasts one of these, with a "msg" extra, when a login error code comes
     * back.
     */
    public static final String ACTION_SESSION_EXPIRE_TXHL = "com.tx.txalmanac.session_expire";
    public static final String ACTION_SESSION_EXPIRE_TXAPP = "com.tx.app.txapp.session_expire";

    /**
     * SP
     */
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_EXPIRES_IN = "expires_in";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_APP_SYSTEM = "app_system";
    /**
     * The value doubles as the standard HTTP header name.
     */
    public static final String KEY_USER_AGENT = "User-Agent";
    public static final String KEY_SPREAD = "spread";
    public static final String KEY_DEVICE_ID = "device_uuid_md5";

    public static final String KEY_LAST_NEWAL = "last_newal";
    public static final String KEY_REQUEST_TIME = "request_time";
    public static final String KEY_PHONE_ID = "phone_id";
    public static final String KEY_NEED_SHOW_BOTTOM_NAV = "isNeedShowBottomNav";
    public static final String KEY_NEED_SHOW_BOTTOM_REFRESH = "isNeedShowBottomRefreshBtn";
    public static final String KEY_IS_SPEAKER_ON = "isSpeakerOn";
    public static final String KEY_WHITE_LIST = "whiteList";
    public static final String KEY_SIGN_STRING = "sign_string";
    public static final String KEY_SPREAD_TIME = "spread_create_time";
    public static final String KEY_BUSINESS = "business";
    public static final String KEY_PLATFORM_TYPE = "platform_type";
    public static final String KEY_BAIDU_CHANNEL = "baidu_channel";
    public static final String KEY_NOTICE_REGID = "notice_regid";
    public static final String KEY_NOTICE_PLATFORM = "notice_platform";
    public static final String KEY_MI_REGID = "mipush_regid";
    public static final String KEY_HUAWEI_TOKEN = "huawei_push_token";

    /**
     * Holds a channel value rather than a key name, despite its KEY_ prefix.
     */
    public static final String KEY_DEFAULT_CHANNEL = "txapp";
    public static final String KEY_APP_FLAVOR = "app_flavor";
    public static final String KEY_SHOW_NOTIFICATION = "has_show_notification_dialog";
    public static final String KEY_NOTIFY_HINT_TIME = "notify_hint_time";

    /**
     * status
     */
    public static final int STATUS_SUCCESS = 1;

    /**
     * error code
     */
    public static final int ERROR_CODE_NORMAL_CALLBACK = -1;
    /**
     * These local codes are negative so they cannot clash with the positive server codes below. -2
     * means a read or parse failure, and -3 means a status other than STATUS_SUCCESS.
     */
    public static final int ERROR_CODE_EXCEPTION = -2;
    public static final int ERROR_CODE_RETURN_STATUS_ZERO = -3;

    /**
     * Server error_code values. CommonSubscriber treats 20000 and 20002 as session expiry and
     * passes every other code on to the status check.
     */
    public static final int UN_LOGIN = 20000;
    public static final int TOKEN_ERROR = 20001;
    public static final int TOKEN_EXPIRED = 20002;
    public static final int OPENID_BIND_OTHER = 20005;
    public static final int QRCODE_NOT_EXIST = 30001;

    /**
     * shareUrl -- 分享参数
     */
    public static final String SHARE_KEY_TITLE="shareTitle";
    public static final String SHARE_KEY_SUB_TITLE="shareSubtitle";
    public static final String SHARE_KEY_URL="shareUrl";
    public static final String SHARE_KEY_IMAGE="shareImageUrl";

    /**
     * 扫码QRCODE_USER_AGENT
     */
    public static final String SCAN_QRCODE_USER_AGENT =  "Mozilla/5.0 (Linux; Android 6.0.1; Redmi 4A Build/MMB29M; wv)" +
            " AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 Mobile Safari/537.36 d1xzapp/1.0";

    /**
     * loading_style
     */
    public static final int LOADING_STYLE=32;

    /**
     * 未知的数据来源渠道
     */
    public static final int UNKNOW_APP_SOURCE_CODE=101;
    public static interface Api{
        String DOMAIN_HEADER_NAME="domain_header_name";
        String DOMAIN_NAME=DOMAIN_HEADER_NAME+":";
        String LOGIN_MODULE="loginModule";
        String API_TOOLAPI_D1XZ="toolapid1xz";
        String API_TOOLAPI2_D1XZ="toolapi2d1xz";
        String FEEDBACK="feedback";


    }

}
