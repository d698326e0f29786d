/*
 * Exercises SqlUtil on the local user table: saving, the rule that the newest saved person is the
 * selected one, reselection, pay status and reading stored by id, lookup by order number, and
 * deletion. person builds an unsaved User whose name and order number are both sn, so the same sn
 * later finds the saved row.
 */
package com.tx.txczsy.utils;

import com.tx.txczsy.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user table: one selected person at a time, pay status and reading stored by id, found by
 * order number.
 */
@RunWith(RobolectricTestRunner.class)
public class SqlUtilTest {

    private static User person(String sn) {
        User user = new User();
        user.setUsername(sn);
        user.setOrder_sn(sn);
        return user;
    }

    @Test
    public void userTableRules() {
        User a = person("a");
        User b = person("b");
        assertTrue(SqlUtil.saveUser(a));
        assertTrue(SqlUtil.saveUser(b));
        // Saving assigns ids that grow with each save.
        assertTrue(a.getId() > 0 && b.getId() > a.getId());
        assertFalse(SqlUtil.queryUser(a.getId()).isSelected());
        // Saving b makes it the selected person and clears a.
        assertTrue(SqlUtil.queryUser(b.getId()).isSelected());

        // Reselecting takes two steps, clearing every row and then setting one; afterwards only a
        // is selected.
        SqlUtil.updateAllUserSelectedToDefault();
        SqlUtil.updateUser(a.getId(), true);
        assertTrue(SqlUtil.queryUser(a.getId()).isSelected());
        assertFalse(SqlUtil.queryUser(b.getId()).isSelected());

        // The int overload stores pay status, whereas the boolean overload above stores selection.
        SqlUtil.updateUser(b.getId(), 1);
        SqlUtil.updateUserWithCsData(b.getId(), "{}");
        // A new unsaved object is enough to find the row, since only its order number is matched.
        User found = SqlUtil.queryUser(person("b"));
        assertEquals(1, found.getStatus());
        assertEquals("{}", found.getCsData());
        assertNull(SqlUtil.queryUser(person("c")));

        // deleteUser returns the rows removed: 1 the first time and 0 when b is already gone.
        assertEquals(1, SqlUtil.deleteUser(b));
        assertEquals(1, SqlUtil.queryUser().size());
        assertEquals(0, SqlUtil.deleteUser(b));
    }
}
