/*
 * Reads and writes the User table through LitePal's DataSupport. saveUser clears every row's
 * isSelected before saving the new person as selected, which keeps at most one row selected.
 * updateUser(id, isSelected) does not clear the others, so callers must run
 * updateAllUserSelectedToDefault first when selecting. The ContentValues keys name User columns
 * and must match them.
 */
package com.tx.txczsy.utils;

import android.content.ContentValues;

import com.tx.txczsy.bean.User;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The saved people (User table). At most one of them is selected: the one home shows.
 */
public class SqlUtil {

    public static List<User> queryUser() {
        return DataSupport.findAll(User.class);
    }

    /**
     * The saved person with the same order number, or null.
     */
    public static User queryUser(User user) {
        // If several rows share an order number, only the first match is returned.
        List<User> users = DataSupport.where("order_sn=?", user.getOrder_sn()).find(User.class);
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Saves a new person as the selected one.
     */
    public static boolean saveUser(User user) {
        // Must run before the save, or the new row would be cleared as well.
        updateAllUserSelectedToDefault();
        user.setSelected(true);
        return user.save();
    }

    public static int deleteUser(User user) {
        // Returns the number of rows deleted, which is 0 if no row has that id.
        return DataSupport.delete(User.class, user.getId());
    }

    public static void updateAllUserSelectedToDefault() {
        ContentValues values = new ContentValues();
        values.put("isSelected", false);
        DataSupport.updateAll(User.class, values);
    }

    public static void updateUser(int id, boolean isSelected) {
        ContentValues values = new ContentValues();
        values.put("isSelected", isSelected);
        DataSupport.update(User.class, values, id);
    }

    public static void updateUser(int id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        DataSupport.update(User.class, values, id);
    }

    public static void updateUserWithCsData(int id, String csData) {
        ContentValues values = new ContentValues();
        values.put("csData", csData);
        DataSupport.update(User.class, values, id);
    }

    public static User queryUser(int id) {
        return DataSupport.find(User.class, id);
    }
}
