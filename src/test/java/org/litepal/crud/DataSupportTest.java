/*
 * Checks the test DataSupport as SqlUtil and UserSqlUtil call it. One test covers people: ids, the
 * newest-selected rule, the time surviving as a long, lookup by order number, updates that touch
 * only one row, and deletion. The other covers the account row: saving the same uid again merges
 * into the stored row, while another uid replaces it, so at most one account row exists.
 */
package org.litepal.crud;

import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.utils.UserSqlUtil;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The SQLite replacement as the app's SqlUtil and UserSqlUtil use it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSupportTest {

    /**
     * Saves a person with the given order number and a fixed time, so a query can be compared with
     * the exact long stored.
     */
    private static User user(String orderSn) {
        User user = new User();
        user.setUsername("张三");
        user.setOrder_sn(orderSn);
        user.setTime(631152000000L);
        SqlUtil.saveUser(user);
        return user;
    }

    @Test
    public void savedPeopleAreSelectedQueriedUpdatedAndDeleted() {
        User first = user("A1");
        User second = user("A2");
        assertTrue(first.getId() > 0);
        assertNotEquals(first.getId(), second.getId());

        List<User> users = SqlUtil.queryUser();
        assertEquals(2, users.size());
        // Rows come back in save order, and only the last saved one is selected.
        assertFalse(users.get(0).isSelected());
        assertTrue(users.get(1).isSelected());
        assertEquals(631152000000L, users.get(1).getTime());
        assertEquals(first.getId(), SqlUtil.queryUser(first).getId());

        SqlUtil.updateUser(first.getId(), 1);
        SqlUtil.updateUserWithCsData(first.getId(), "{\"a\":1}");
        User found = SqlUtil.queryUser(first.getId());
        assertEquals(1, found.getStatus());
        assertEquals("{\"a\":1}", found.getCsData());
        // Updating the first person leaves the second's status at 0.
        assertEquals(0, SqlUtil.queryUser(second.getId()).getStatus());

        SqlUtil.deleteUser(first);
        assertNull(SqlUtil.queryUser(first.getId()));
        assertEquals(1, SqlUtil.queryUser().size());
    }

    @Test
    public void accountRowIsUpdatedByUidAndReplacedForAnotherUid() {
        UserData account = new UserData();
        account.setUid(5);
        account.setAvatar("a.png");
        // The first save for uid 5 stores only an avatar.
        UserSqlUtil.saveUserData(account);

        UserData again = new UserData();
        again.setUid(5);
        again.setNickname("小明");
        // Same uid again: the row is updated, so the earlier avatar is kept and the nickname is
        // added.
        UserSqlUtil.saveUserData(again);
        // The value is given as the string "2" and read back below as the int gender 2.
        UserSqlUtil.updateKeyValue("gender", "2");
        UserData stored = UserSqlUtil.queryAllUserData();
        assertEquals("a.png", stored.getAvatar());
        assertEquals("小明", stored.getNickname());
        assertEquals(2, stored.getGender());

        // uid 6 has no row, so the stored avatar of uid 5 stays "a.png".
        UserSqlUtil.updateAvatar(6, "b.png");
        assertEquals("a.png", UserSqlUtil.queryAllUserData().getAvatar());

        UserData other = new UserData();
        other.setUid(6);
        // A different uid replaces the row: still one row, and nothing from uid 5, such as the
        // avatar, carries over.
        UserSqlUtil.saveUserData(other);
        assertEquals(1, DataSupport.findAll(UserData.class).size());
        assertEquals(6, UserSqlUtil.queryAllUserData().getUid());
        assertNull(UserSqlUtil.queryAllUserData().getAvatar());
    }
}
