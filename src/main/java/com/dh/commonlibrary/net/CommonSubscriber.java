/*
 * An RxJava subscriber that turns server responses into IResponseCallback2 calls. For a
 * ResponseBody it parses the JSON and checks error_code first. Codes 20002 and 20000 broadcast the
 * session-expire action for this app_id and report an error. Any other code leads on to status:
 * status 1 delivers the "data" field as a string, and any other status reports the server's
 * message. Read and parse failures report code -2, and stream errors report -1.
 */
package com.dh.commonlibrary.net;

import android.content.Intent;
import android.text.TextUtils;

import com.dh.commonlibrary.BaseApplication;
import com.dh.commonlibrary.Cons;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class CommonSubscriber extends Subscriber<Object> {
    /**
     * May be null, in which case every event is dropped; loginExpire is reached only from inside
     * the null check.
     */
    private IResponseCallback2 callback;
    /**
     * Compared with the decimal text of the Cons.APP_ID_ values.
     */
    private String app_id;

    public CommonSubscriber(IResponseCallback2 callback, String app_id) {
        this.callback = callback;
        this.app_id = app_id;
    }

    @Override
    public void onCompleted() {
        if (callback != null) {
            callback.onCompleted();
        }
    }

    /**
     * Every stream error maps to code -1 and one fixed network message; the Throwable itself is
     * not passed on.
     */
    @Override
    public void onError(Throwable e) {
        if (callback != null) {
            callback.onError(Cons.ERROR_CODE_NORMAL_CALLBACK, "数据获取失败，请检查网络设置");
        }
    }

    @Override
    public void onNext(Object o) {
        if (o instanceof ResponseBody) {
            if (callback != null) {
                try {
                    // A ResponseBody can be read only once; a read failure lands in the
                    // IOException branch as code -2 with its message.
                    String string = ((ResponseBody) o).string();

                    JSONObject jsonObject = new JSONObject(string);
                    // getInt throws if error_code is missing or not numeric, so a body like
                    // {"status":1} ends in the JSONException branch with "数据出错啦".
                    int error_code = jsonObject.getInt("error_code");

                    //token过期
                    if (error_code == Cons.TOKEN_EXPIRED) {
                        // getString throws when "msg" is absent; only an empty value falls back to
                        // the default text.
                        String msg = jsonObject.getString("msg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = "该帐号已在其他设备登录，请重新登录";
                        }
                        loginExpire(callback, error_code, msg);

                    } else if (error_code == Cons.UN_LOGIN) {
                        //用户未登录
                        String msg = jsonObject.getString("msg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = "您还未登录";
                        }
                        loginExpire(callback, error_code, msg);
                    } else {
                        // Reached only for other error codes. For example,
                        // {"error_code":0,"status":1,"data":{"a":1}} delivers the text {"a":1}.
                        int status = jsonObject.getInt("status");
                        if (status == Cons.STATUS_SUCCESS) {
                            //顶层status=1, data直接以字符串返回
                            Object data = jsonObject.get("data");
                            // A JSON object or array arrives as its JSON text, and a plain value
                            // arrives as its string form.
                            callback.onNext(data.toString());


                        } else {

                            String msg = jsonObject.getString("msg");
                            callback.onError(Cons.ERROR_CODE_RETURN_STATUS_ZERO, TextUtils.isEmpty(msg) ? "数据加载失败，请重试" : msg);
                        }
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onError(Cons.ERROR_CODE_EXCEPTION, e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(Cons.ERROR_CODE_EXCEPTION, "数据出错啦");
                }
            }


        } else {
            // Anything other than a ResponseBody is passed on as toString, with no JSON handling.
            if (callback != null) {
                callback.onNext(o.toString());
            }
        }
    }

    /**
     * If app_id is empty or matches no known id, the intent keeps no action but is still broadcast
     * with its "msg" extra. The callback then gets the server's error code.
     */
    private void loginExpire(IResponseCallback2 callback, int error_code, String msg) {
        Intent intent = new Intent();

        if (!TextUtils.isEmpty(app_id)) {
            if (String.valueOf(Cons.APP_ID_TXAPP).equals(app_id)) {
                intent.setAction(Cons.ACTION_SESSION_EXPIRE_TXAPP);
            } else if (String.valueOf(Cons.APP_ID_TXHL).equals(app_id)) {
                intent.setAction(Cons.ACTION_SESSION_EXPIRE_TXHL);
            } else if (String.valueOf(Cons.APP_ID_CZSY).equals(app_id)) {
                intent.setAction(Cons.ACTION_SESSION_EXPIRE_CZSY);
            }
        }

        intent.putExtra("msg", msg);
        // Relies on BaseApplication.onCreate having set the instance.
        BaseApplication.getInstance().sendBroadcast(intent);
        callback.onError(error_code, msg);
    }
}
