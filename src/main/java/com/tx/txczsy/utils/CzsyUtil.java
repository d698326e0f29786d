/*
 * Converts server data into app beans. Birth times given as date strings or second timestamps
 * become Calendars, and JSON strings become report beans through Gson. formatCzsyData parses the
 * full response with Gson and stamps it with the caller's user details. It then walks the raw JSON
 * a second time, because each "content" object under table.detailed is a key/value map; each map
 * is turned into a list of ContentBean and attached to the matching DetailedBean. Every call
 * builds a new Gson and keeps no state between calls.
 */
package com.tx.txczsy.utils;

import android.text.TextUtils;

import com.dh.commonutilslib.TimeUtil;
import com.google.gson.Gson;
import com.tx.txczsy.bean.CZSYData;
import com.tx.txczsy.bean.Liunian2019Bean;
import com.tx.txczsy.bean.Shengxiao2019Bean;
import com.tx.txczsy.bean.ShengxiaoyunchengBean;
import com.tx.txczsy.bean.ShiniandayunBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CzsyUtil {
    /**
     * A string containing "-" is parsed as yyyy-MM-dd, and any other non-empty string is read as
     * seconds, so "1500" gives 1,500,000 ms. Null or empty input yields epoch millisecond 0, not
     * the current time. Non-numeric text without "-" throws NumberFormatException.
     */
    public static Calendar convertDateTime2Calendar(final String dateTime) {
        long time = 0;
        if (!TextUtils.isEmpty(dateTime)) {
            Calendar myCalendar = Calendar.getInstance();
            if (dateTime.contains("-")) {
                Date date = TimeUtil.formatTimeToDate(dateTime, "yyyy-MM-dd");
                myCalendar.setTime(date);
            } else {
                // 秒级时间戳
                myCalendar.setTimeInMillis(Long.valueOf(dateTime) * 1000);
            }
            time = myCalendar.getTimeInMillis();
        }
        // A fresh Calendar holding only the computed millis is returned, so the epoch default and
        // a parsed value take the same path.
        Calendar initDate = Calendar.getInstance();
        initDate.setTimeInMillis(time);
        return initDate;
    }

    public static ShengxiaoyunchengBean formatShengxiaoyuncheng(final String shengxiaoyuncheng) {
        return new Gson().fromJson(shengxiaoyuncheng, ShengxiaoyunchengBean.class);
    }

    public static Shengxiao2019Bean formatShengxiao2019(final String shengxiao2019) {
        return new Gson().fromJson(shengxiao2019, Shengxiao2019Bean.class);
    }

    public static Liunian2019Bean formatLiunian2019(final String liunian2019) {
        return new Gson().fromJson(liunian2019, Liunian2019Bean.class);
    }

    public static ShiniandayunBean formatShiniandayun(final String shiniandayun) {
        return new Gson().fromJson(shiniandayun, ShiniandayunBean.class);
    }

    public static CZSYData formatCzsyData(final JSONObject responseObj, final String username, long time, int status, int sex) {
        // Gson fills the mapped fields first; the setters then overwrite username, status, date
        // and sex with the caller's values, with time and sex stored as strings.
        CZSYData data = new Gson().fromJson(responseObj.toString(), CZSYData.class);
        data.setUsername(username);
        data.setStatus(status);
        data.setDateTime(String.valueOf(time));
        data.setSex(String.valueOf(sex));
        try {
            if (responseObj.has("table")) {
                JSONObject table = responseObj.getJSONObject("table");
                if (table.has("detailed")) {
                    JSONArray detailed = table.getJSONArray("detailed");
                    // Index i in the raw array is used to fetch the Gson-built DetailedBean, which
                    // relies on Gson keeping the array's order and length; entries without
                    // "content" are skipped and get no list.
                    for (int i = 0; i < detailed.length(); i++) {
                        JSONObject obj = detailed.getJSONObject(i);
                        if (obj.has("content")) {
                            // content 为键值对对象，转换为列表
                            List<CZSYData.TableBeanX.DetailedBean.ContentBean> list = new ArrayList<>();
                            JSONObject content = obj.getJSONObject("content");
                            Iterator<String> iterator = content.keys();
                            while (iterator.hasNext()) {
                                // Each key of the content object becomes one ContentBean, in the
                                // order the iterator returns the keys.
                                String key = iterator.next();
                                String value = content.getString(key);
                                CZSYData.TableBeanX.DetailedBean.ContentBean contentBean = new CZSYData.TableBeanX.DetailedBean.ContentBean();
                                contentBean.setKey(key);
                                contentBean.setValue(value);
                                list.add(contentBean);
                            }
                            CZSYData.TableBeanX.DetailedBean detailedBean = data.getTable().getDetailed().get(i);
                            detailedBean.setList(list);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the conversion part-way; beans that already got their lists keep
            // them, and the Gson result is still returned.
            e.printStackTrace();
        }
        return data;
    }
}
