package com.tx.loginmodule.http;

import android.text.TextUtils;

import com.dh.commonlibrary.net.HttpUtil;
import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonlibrary.utils.Utils;
import com.dh.commonutilslib.SharedPreferencesUtil;
import com.tx.loginmodule.bean.ExtendItem;
import com.tx.loginmodule.utils.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * Static wrappers for the login-module endpoints. Most methods build a fresh parameter map. The
 * Map-taking overloads add to the caller's own map instead. Each returns the Subscription so
 * callers can unsubscribe.
 */
public class HttpManager {
    /***
     * 注册
     *
     * @param app_id    应用id
     * @param username
     * @param password
     * @param pwdconfirm
     * @param aulogin
     * @param mobile
     * @param callback  接口回调
     * @return
     */
    public static Subscription register(int app_id, String username, String password, String pwdconfirm, int aulogin, String mobile, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("mobile", mobile);
        params.put("pwdconfirm", pwdconfirm);
        // aulogin goes in as an Integer, while other numeric values in this class are converted
        // with String.valueOf first.
        params.put("aulogin", aulogin);
        return post(app_id, "v1/pass.user/register.html", params, callback);

    }

    /***
     * 账号登陆
     * @param app_id    应用id
     * @param username  用户名  手机，邮箱，用户名
     * @param password 密码
     * @param type  未知
     * @param callback  接口回调
     * @return
     */
    public static Subscription accountLogin(int app_id, String username, String password, String type, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("type", type);
        return get(app_id, "v1/pass.login/account.html", params, callback);
    }

    /***
     * 溢出授权,只是校验用户（第三方授权不一定绑定了通行证用户，未绑定的需要进行绑定）
     *
     * @param app_id    应用id
     * @param openid
     * @param appid
     * @param callback  接口回调
     * @return
     */
    public static Subscription thirdAuthLogin(int app_id, String openid, String appid, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("openid", openid);
        params.put("appid", appid);
        return get(app_id, "v1/pass.login/authorize.html", params, callback);
    }

    /***
     * 绑定接口，若该接口是带access_token的，当需要绑定的通行证未登录时请调用未带access_token的绑定接口;否则使用带access_token的绑定接口
     * @param app_id    应用id
     * @param openid
     * @param appid
     * @param callback 接口回调
     * @return
     */
    public static Subscription bind(int app_id, String openid, String appid, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("openid", openid);
        params.put("appid", appid);
        // Uses the same endpoint as the deprecated overload below. This one sends no access_token
        // parameter of its own, only the is_need_access_token=1 flag in the URL.
        return get(app_id, "v1/pass.authorize/bind.html?is_need_access_token=1", params, callback);
    }


    /***
     * 绑定接口，若该接口是带access_token的，当需要绑定的通行证未登录时请调用未带access_token的绑定接口;否则使用带access_token的绑定接口
     * @param app_id 应用id
     * @param access_token 登陆凭证
     * @param openid
     * @param appid
     * @param callback 接口回调
     * @return
     */
    @Deprecated
    public static Subscription bind(int app_id, String access_token, String openid, String appid, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("openid", openid);
        params.put("appid", appid);
        // The explicit access_token parameter is the only difference from the overload above.
        params.put("access_token", access_token);
        return get(app_id, "v1/pass.authorize/bind.html?is_need_access_token=1", params, callback);
    }

    /***
     * 获取用户信息, accessToken 调用登录成功后获得
     * @param app_id
     * @param callback
     */
    public static Subscription getUserInfo(int app_id, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();

        // The map starts empty. get still adds app_id, so the request carries only app_id and the
        // URL flag.
        return get(app_id, "v1/pass.user/info.html?is_need_access_token=1", params, callback);
    }


    /***
     * 获取用户信息, accessToken 调用登录成功后获得
     * @param app_id
     * @param access_token
     * @param callback
     */
    @Deprecated
    public static Subscription getUserInfo(int app_id, String access_token, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", access_token);
        return get(app_id, "v1/pass.user/info.html?is_need_access_token=1", params, callback);
    }

    /*
    手机验证码登陆
    app_id
    captcha 验证码
    mobile 电话号码
     */
    public static Subscription mobileLogin(int app_id, String captcha, String mobile, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("captcha", captcha);
        params.put("mobile", mobile);
        return get(app_id, "v1/pass.login/mobile.html", params, callback);
    }


    /***
     * 头像上传,调用登录成功后获得,accessToken 通过access_token,token 获取Auth 授权
     * Auth 当前登录用户是否有权限操作此方法
     * @param app_id
     * @param data 头像的base64值
     * @param callback
     */

    public static Subscription uploadAvatar(int app_id, String data, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        return post(app_id, "v1/pass.avatar/base64.html?is_need_access_token=1", params, callback);
    }

    /***
     * 头像上传,调用登录成功后获得,accessToken 通过access_token,token 获取Auth 授权
     * Auth 当前登录用户是否有权限操作此方法
     * @param app_id
     * @param data 头像的base64值
     * @param callback
     */
    @Deprecated
    public static Subscription uploadAvatar(int app_id, String access_token, String data, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        params.put("access_token", access_token);
        return post(app_id, "v1/pass.avatar/base64.html?is_need_access_token=1", params, callback);
    }

    /***
     * 重置密码 调用者是否在登陆状态，是否通过手机验证码验证
     * @param app_id
     * @param password 新密码
     * @param pwdconfirm 确认密码
     * @param callback
     */
    public static Subscription resetPassword(int app_id, String password, String pwdconfirm, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        params.put("pwdconfirm", pwdconfirm);
        return post(app_id, "v1/pass.user/password.html?is_need_access_token=1", params, callback);
    }
    /***
     * 重置密码 调用者是否在登陆状态，是否通过手机验证码验证
     * @param app_id
     * @param password 新密码
     * @param pwdconfirm 确认密码
     * @param callback
     */
    @Deprecated
    public static Subscription resetPassword(int app_id, String access_token ,String password, String pwdconfirm, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        params.put("pwdconfirm", pwdconfirm);
        params.put("access_token", access_token);
        return post(app_id, "v1/pass.user/password.html?is_need_access_token=1", params, callback);
    }

        /***
         * 发送验证码
         * @param app_id
         * @param phone 手机号码
         * @param callback
         */
    public static Subscription sendVerifyCode(int app_id, String phone, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // Values stored under m_driver and m_template replace the built-in defaults when set.
        // TextUtils.isEmpty treats both null and an empty string as unset.
        String driver = SharedPreferencesUtil.getInstance().getString(Const.KEY_DRIVER);
        if (TextUtils.isEmpty(driver)) {
            driver = Const.VALUE_DEFAULT_DRIVER;
        }
        String template = SharedPreferencesUtil.getInstance().getString(Const.KEY_TEMPLATE);
        if (TextUtils.isEmpty(template)) {
            template = Const.VALUE_DEFAULT_TEMPLATE;
        }
        params.put("template", template);
        params.put("driver", driver);
        return get(app_id, "v1/pass.login/sendVerificationCode.html", params, callback);
    }
    /***
     * 修改用户名
     * @param app_id
     * @param username 用户名
     * @param isnickname 是否允许用户名是字母,下划线,数字格式
     * @param callback
     */
    public static Subscription modifyUsername(int app_id, String username,int isnickname, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        // isnickname is sent as text, so 1 becomes "1".
        params.put("isnickname", String.valueOf(isnickname));
        return get(app_id, "v1/pass.user/username.html?is_need_access_token=1", params, callback);
    }
    /***
     * 校验验证码
     * @param app_id
     * @param phone 手机号码
     * @param code 验证码
     * @param callback
     */
    public static Subscription checkVerifyCode(int app_id, String phone,String code, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // String.valueOf returns a non-null code unchanged, but a null code becomes the literal
        // text "null". verificationCheck below puts code as given.
        params.put("code",String.valueOf(code));
        return get(app_id, "v1/pass.login/verificationCheck.html", params, callback);
    }
    /***
     * 检查手机号码是否可用
     * @param app_id
     * @param mobile 手机号码
     * @param callback
     */
    public static Subscription checkMobile(int app_id, String mobile, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        return get(app_id, "v1/pass.verification/mobile.html", params, callback);
    }

    /***
     * 检查手机验证码是否可用
     * @param app_id
     * @param phone    手机号码
     * @param code      验证码
     * @param callback
     */
    public static Subscription verificationCheck(int app_id, String phone, String code, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // Same path as checkVerifyCode, but with is_need_access_token=1 in the URL.
        return get(app_id, "v1/pass.login/verificationCheck.html?is_need_access_token=1", params, callback);
    }

    /***
     * 检查用户名是否可用
     * @param app_id
     * @param username    用户名
     * @param callback
     */
    public static Subscription checkUsername(int app_id, String username, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        return get(app_id, "v1/pass.verification/username.html", params, callback);
    }

    /***
     * appid 是否绑定
     * @param app_id
     * @param appid    第三方的appid
     * @param callback
     */
    public static Subscription isAppIdBind(int app_id, String appid, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", appid);
        return get(app_id, "v1/pass.helper/isAppIdBind.html?is_need_access_token=1", params, callback);
    }

    /***
     * 解绑平台openId和当前登录通行证的绑定关系
     * @param app_id
     * @param openid    第三方的openid
     * @param appid     第三方的appid (openid,appid必须要同时存在)
     * @param callback
     */
    public static Subscription unbind(int app_id, String openid, String appid, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("openid", openid);
        params.put("appid", appid);
        return get(app_id, "v1/pass.authorize/unBind.html?is_need_access_token=1", params, callback);
    }

    /***
     * 通行证用户扩展数据查询
     * @param app_id 应用id
     * @param callback
     */
    public static Subscription getExtendInfo(int app_id, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        return get(app_id, "v1/pass.other/info.html?is_need_access_token=1", params, callback);
    }

    /***
     * 通行证用户扩展数据查询
     * @param app_id 应用id
     * @param access_token 登录凭证
     * @param callback
     */
    @Deprecated
    public static Subscription getExtendInfo(int app_id, String access_token, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", access_token);
        return get(app_id, "v1/pass.other/info.html?is_need_access_token=1", params, callback);
    }

    /***
     * 通行证用户扩展数据保存
     * @param app_id 应用id
     * @param title 扩展属性的表头 例如:我的技能
     * @param key 扩展数据键 例如:my_skills
     * @param value 扩展数据值 例如:跳水,跑步,唱歌
     * @param callback
     */
    public static Subscription saveExtendInfo(int app_id, String title, String key, String value, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("key", key);
        params.put("value", value);
        return post(app_id, "v1/pass.other/save.html?is_need_access_token=1", params, callback);
    }

    /***
     * 通行证用户扩展数据保存
     * @param app_id 应用id
     * @param title 扩展属性的表头 例如:我的技能 支持传数组
     * @param key 扩展数据键 例如:my_skills 支持传数组
     * @param value 扩展数据值 例如:跳水,跑步,唱歌   支持传数组
     * @param callback
     */
    public static Subscription saveExtendInfo(int app_id, String[] title, String[] key, String[] value, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        // The arrays are placed in the map as they are. Their encoding is left to HttpUtil.
        params.put("title", title);
        params.put("key", key);
        params.put("value", value);
        return post(app_id, "v1/pass.other/save.html?is_need_access_token=1", params, callback);
    }

    /***
     * 通行证用户扩展数据保存
     * @param app_id 应用id
     * @param params
     * @param callback
     */
    public static Subscription saveExtendInfo(int app_id, Map<String, Object> params, IResponseCallback2<String> callback) {
        // The caller's map is changed in place: post adds app_id and request_time to it. Reusing
        // the map carries those entries along, and each call overwrites them.
        return post(app_id, "v1/pass.other/save.html?is_need_access_token=1", params, callback);
    }
    /***
     * 通行证用户扩展数据保存
     * @param app_id 应用id
     * @param list ExtendItem 集合
     * @param callback
     */
    public static Subscription saveExtendInfo(int app_id, List<ExtendItem> list, IResponseCallback2<String> callback) {
        // Flattens the items into indexed form keys plus a sign_string. With two items the keys
        // are title[0][title], title[0][key], title[0][value], then the same three for title[1].
        // sign_string reads "title=[" + combined signature + "]".
        Map<String, Object> params = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("title=[");
        List<String> itemSignList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ExtendItem extendItem = list.get(i);
            // The index i keeps each item's three fields grouped, and list order decides the
            // index.
            params.put("title[" + i + "][title]", extendItem.getTitle());
            params.put("title[" + i + "][key]", extendItem.getKey());
            params.put("title[" + i + "][value]", extendItem.getValue());
            // Each item is signed over its own title, key and value, in that order, then wrapped
            // as "i=[...]". The first item yields "0=[item signature]".
            List<String> signParamList = new ArrayList<>();
            signParamList.add("title=" + extendItem.getTitle());
            signParamList.add("key=" + extendItem.getKey());
            signParamList.add("value=" + extendItem.getValue());
            itemSignList.add(i + "=[" + Utils.getSign(signParamList, "YOUR_AUTH_CODE", true) + "]");

        }
        // The per-item entries are signed again, with the last argument false rather than true.
        // With an empty list no title keys are sent, but sign_string is still put.
        builder.append(Utils.getSign(itemSignList, "YOUR_AUTH_CODE", false));
        builder.append("]");
        params.put("sign_string", builder.toString());
        return post(app_id, "v1/pass.other/save.html?is_need_access_token=1", params, callback);
    }

    /***
     * 通行证用户扩展数据保存
     * @param app_id 应用id
     * @param access_token token
     * @param params
     * @param callback
     */
    @Deprecated
    public static Subscription saveExtendInfo(int app_id, String access_token, Map<String, Object> params, IResponseCallback2<String> callback) {
        // access_token is written into the caller's map before post adds its own entries.
        params.put("access_token", access_token);
        return post(app_id, "v1/pass.other/save.html?is_need_access_token=1", params, callback);
    }

    /***
     * 用户编辑
     * @param app_id 应用id
     * @param params
     * @param callback
     */
    public static Subscription editUser(int app_id, Map<String, Object> params, IResponseCallback2<String> callback) {
        // post adds app_id and request_time into the caller's map.
        return post(app_id, "v1/pass.user/edit.html?is_need_access_token=1", params, callback);
    }
    /***
     * 编辑
     * @param app_id 应用id
     * @param access_token token
     * @param params
     * @param callback
     */
    @Deprecated
    public static Subscription editUser(int app_id, String access_token, Map<String, Object> params, IResponseCallback2<String> callback) {
        params.put("access_token", access_token);
        return post(app_id, "v1/pass.user/edit.html?is_need_access_token=1", params, callback);
    }



    /***
     * 退出登陆
     * @param app_id 应用id
     */
    public static Subscription logout(int app_id, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        return post(app_id, "v1/pass.login/logout.html?is_need_access_token=1", params, callback);
    }
    /***
     * 退出登陆
     * @param app_id 应用id
     * @param access_token token
     */
    @Deprecated
    public static Subscription logout(int app_id, String access_token, IResponseCallback2<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", access_token);
        return post(app_id, "v1/pass.login/logout.html?is_need_access_token=1", params, callback);
    }

    /**
     * Puts app_id as text, replacing any app_id the caller set. The caller's map is changed in
     * place.
     */
    public static Subscription get(int app_id, String url, Map<String, Object> params, IResponseCallback2 responseCallback2) {
        params.put("app_id", String.valueOf(app_id));
        return HttpUtil.getInstance().getWithoutHeader(url, params, responseCallback2);
    }

    /**
     * Same app_id handling as get, plus a request_time timestamp.
     */
    public static Subscription post(int app_id, String url, Map<String, Object> params, IResponseCallback2 responseCallback2) {
        params.put("app_id", String.valueOf(app_id));
        // The timestamp is in seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
        long timeMillis = System.currentTimeMillis() / 1000;
        params.put("request_time", String.valueOf(timeMillis));
        // Several URLs here already carry ?is_need_access_token=1, so the extra query pairs are
        // joined with & in that case and start a new query with ? otherwise. The URL and params
        // carry the same seconds value.
        if (url.contains("?")) {
            url = url + "&app_id=" + app_id + "&request_time=" + timeMillis;
        } else {
            url = url + "?app_id=" + app_id + "&request_time=" + timeMillis;
        }
        return HttpUtil.getInstance().postWithoutHeader(url, params, responseCallback2);
    }
}
