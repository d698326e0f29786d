/*
 * Converts a JSON array into typed objects with Gson, and looks up a pager fragment by its tag.
 */
package com.dh.commonutilslib;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.gson.Gson;

import org.json.JSONArray;

import java.util.ArrayList;

public class Utils {

    /**
     * 用 Gson 把 JSON 数组的每一项转为 clazz 对象
     */
    public static <T> ArrayList<T> parseJsonArr(JSONArray arr, Class<T> clazz) {
        Gson gson = new Gson();
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            // Each element is turned back into JSON text with toString and parsed again by Gson. A
            // fresh Gson is created on each call.
            list.add(gson.fromJson(arr.opt(i).toString(), clazz));
        }
        return list;
    }

    /**
     * FragmentPagerAdapter 在 viewPagerId 上为 position 创建的 Fragment（未创建时为 null）
     */
    public static Fragment findFragmentByTag(FragmentManager fragmentManager, int viewPagerId, int position) {
        // Example: viewPagerId 100 and position 2 give the tag "android:switcher:100:2".
        return fragmentManager.findFragmentByTag("android:switcher:" + viewPagerId + ":" + position);
    }
}
