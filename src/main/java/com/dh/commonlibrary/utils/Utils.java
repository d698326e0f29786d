/*
 * Helpers for promotion codes, digit characters and request signing. getSpread combines the
 * install channel from ManifestUtil with a spread code taken from a URL or from a same-day stored
 * value, and getJumpUrl writes the result back into a URL. generateSignObject and generateSignList
 * call each other to flatten an object tree into name=value strings. getSign then joins these,
 * lowercases them, appends a secret and hashes them with MD5.
 */
package com.dh.commonlibrary.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.commonlibrary.BaseApplication;
import com.dh.commonlibrary.Cons;
import com.dh.commonutilslib.ELog;
import com.dh.commonutilslib.MD5;
import com.dh.commonutilslib.SharedPreferencesUtil;
import com.dh.commonutilslib.TimeUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Utils {

    /**
     * Passes no spread, so the result depends on the stored code and its date.
     */
    public static String getSpread(String app_id) {
        return getSpread(app_id, null);
    }

    /**
     * An existing spread parameter is rewritten, e.g. "a?spread=x&b=1" becomes
     * "a?spread=<channel>&b=1"; a URL without spread gets one appended.
     */
    public static String getJumpUrl(Context context, String url, int app_id) {
        if (!TextUtils.isEmpty(url)) {
            // 解析url中的spread参数
            String spread = Uri.parse(url).getQueryParameter("spread");
            String channel = getSpread(String.valueOf(app_id), spread);
            ELog.d("dh", "UILauncher getJumpUrl channel:" + channel);
            if (spread != null)
                url = url.replaceAll("(spread=[^&]*)", "spread=" + channel);
            else {
                // The separator depends on an existing query: a?b=1 gets &spread=..., while a bare
                // a gets ?spread=....
                if (url.contains("?"))
                    url += "&spread=" + channel;
                else
                    url += "?spread=" + channel;
            }
        }
        return url;
    }

    public static String getSpread(String app_id, String spread) {
        String channel = ManifestUtil.getChannel(BaseApplication.getInstance(), app_id);
        String spreadTask = channel;
        if (!TextUtils.isEmpty(spread)) {
            if ("txapp".equals(channel) || "txhlapp".equals(channel) || "tx".equals(channel))
                spreadTask = channel + "@" + spread;
            else if (String.valueOf(Cons.APP_ID_TXHL).equals(app_id))
                spreadTask = "txhl" + channel + "@" + spread;
            else if (String.valueOf(Cons.APP_ID_TXAPP).equals(app_id))
                spreadTask = "txapp" + channel + "@" + spread;
            else if (String.valueOf(Cons.APP_ID_CZSY).equals(app_id))
                spreadTask = "czsy" + channel + "@" + spread;
            else
                spreadTask = channel + "@" + spread;
        } else {
            // Without a URL spread, a stored code is used only on the day it was last stamped.
            String sp = SharedPreferencesUtil.getInstance().getString(Cons.KEY_SPREAD);
            if (TextUtils.isEmpty(sp)) {
                if ("txapp".equals(channel) || "txhlapp".equals(channel) || "tx".equals(channel))
                    spreadTask = channel;
                else if (String.valueOf(Cons.APP_ID_TXHL).equals(app_id))
                    spreadTask = "txhl" + channel;
                else if (String.valueOf(Cons.APP_ID_TXAPP).equals(app_id))
                    spreadTask = "txapp" + channel;
                else if (String.valueOf(Cons.APP_ID_CZSY).equals(app_id))
                    spreadTask = "czsy" + channel;
            } else {
                // 判断任务码是否超出时间
                long timestamp = SharedPreferencesUtil.getInstance().getLong(Cons.KEY_SPREAD_TIME);
                String st = TimeUtil.formatTime2String(timestamp, "yyyy-MM-dd");
                String ct = TimeUtil.formatCurrentTime2String("yyyy-MM-dd");
                // A timestamp of 0 counts as fresh, so a code saved without a time is used and
                // stamped now. On a new day the code is removed, and the result stays the bare
                // channel with no prefix.
                if (timestamp != 0 && !ct.equals(st)) { // 超时
                    SharedPreferencesUtil.getInstance().remove(Cons.KEY_SPREAD);
                    SharedPreferencesUtil.getInstance().putLong(Cons.KEY_SPREAD_TIME, System.currentTimeMillis());
                } else {
                    // Each use on the same day renews the stamp to now.
                    SharedPreferencesUtil.getInstance().putLong(Cons.KEY_SPREAD_TIME, System.currentTimeMillis());
                    if ("txapp".equals(channel) || "txhlapp".equals(channel) || "tx".equals(channel))
                        spreadTask = channel + "@" + sp;
                    else if (String.valueOf(Cons.APP_ID_TXHL).equals(app_id))
                        spreadTask = "txhl" + channel + "@" + sp;
                    else if (String.valueOf(Cons.APP_ID_TXAPP).equals(app_id))
                        spreadTask = "txapp" + channel + "@" + sp;
                    else if (String.valueOf(Cons.APP_ID_CZSY).equals(app_id))
                        spreadTask = "czsy" + channel + "@" + sp;
                    else
                        spreadTask = channel + "@" + sp;
                }
            }
        }
        return spreadTask;
    }


    private static final String[] lunarString = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * number must not be negative. Values 0 to 9 map to table entries, and larger values come back
     * as decimal digits, e.g. 12 gives 12.
     */
    public static String convertNumberXiaoxie2Daxie(int number) {
        return number > lunarString.length - 1 ? String.valueOf(number) : lunarString[number];
    }

    /**
     * Inverse lookup: null or any string not in the table gives 0, the same as the zero character.
     */
    public static int convertNumberDaxie2Xiaoxie(String number) {
        for (int i = 0; i < lunarString.length; i++) {
            if (lunarString[i].equals(number)) return i;
        }
        return 0;
    }

    /**
     * Sorting happens in place on the caller's list in case-sensitive String order, and entries
     * are joined with no separator. Trace: [b=2, A=1] sorts to A=1, b=2, joins to A=1b=2 and
     * lowercases to a=1b=2. The MD5 is taken of that plus appSecret, which is not lowercased.
     */
    public static String getSign(List<String> params, String appSecret, boolean needSort) {
        if (needSort) {
            Collections.sort(params, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
        }
        StringBuilder paramsBuilder = new StringBuilder();
        for (String s : params) {
            paramsBuilder.append(s);
        }
        String s = paramsBuilder.toString();
        s = s.toLowerCase();
        return MD5.getMD5(s + appSecret);
    }

    public static String generateSignObject(Object o, String appSecret) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        List<String> params = new ArrayList<>();
        // Only fields declared on the runtime class itself are read, each through a public getter
        // named get plus the capitalised field name; a missing getter throws NoSuchMethodException
        // to the caller.
        Field[] fields = o.getClass().getDeclaredFields();
        for (Field field : fields) {
            String key = field.getName();
            String capitalizedKey = key.substring(0, 1).toUpperCase() + key.substring(1);
            String value = null;
            String type = field.getGenericType().toString();

            // The generic type string is matched by text: List fields contain java.util.List,
            // Strings read as class java.lang.String, and primitives as int or long. Fields of any
            // other type are skipped.
            if (type.contains("java.util.List")) {
                Method m = o.getClass().getMethod("get" + capitalizedKey);
                List<Object> valueList = (List<Object>) m.invoke(o); // 调用getter方法获取属性值
                if (valueList != null) {
                    // A nested list becomes its own hash in brackets, e.g. items=[<hash>], and a
                    // null list is left out.
                    String s = generateSignList(valueList, appSecret);
                    params.add(key + "=[" + s + "]");
                }
            } else if (type.equals("int")) {
                Method m = o.getClass().getMethod("get" + capitalizedKey);
                int valueInt = (int) m.invoke(o); // 调用getter方法获取属性值
                // An int field is left out only when it is named id and holds 0; every other int,
                // and every long, is included.
                if (!"id".equals(key) || valueInt != 0)
                    params.add(key + "=" + valueInt);
            } else if (type.equals("long")) {
                Method m = o.getClass().getMethod("get" + capitalizedKey);
                long valueLong = (long) m.invoke(o); // 调用getter方法获取属性值
                params.add(key + "=" + valueLong);
            } else if (type.equals("class java.lang.String")) {
                Method m = o.getClass().getMethod("get" + capitalizedKey);
                value = (String) m.invoke(o); // 调用getter方法获取属性值
                if (!TextUtils.isEmpty(value))
                    params.add(key + "=" + value);
            }
        }
        return getSign(params, "YOUR_SIGN_SECRET", true);
    }

    /**
     * Entries carry the element index, as in 0=..., and keep list order because getSign is called
     * without sorting. String elements are used as is and others are signed recursively, so
     * elements must be non-null.
     */
    public static <T> String generateSignList(List<T> list, String appSecret)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        List<String> params = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            T data = list.get(i);
            if (data instanceof String) {
                params.add(i + "=" + data);
                continue;
            }
            String signParam = generateSignObject(data, appSecret);
            params.add(i + "=[" + signParam + "]");
        }
        return getSign(params, appSecret, false);
    }
}
