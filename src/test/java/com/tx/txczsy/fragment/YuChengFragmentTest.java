/*
 * Covers the YuCheng tab, which stays locked for an unpaid person, opens PayActivity for
 * unlocking, and shows the full reading once paid. It also checks which person the tab follows
 * when the selection changes while the tab is hidden or before it was ever opened. The people are
 * made with PayActivityTest.newPerson, and the selection is changed through SqlUtil,
 * MainActivity.switchUser and MainActivity.onActivityResult. The open helper always passes through
 * home first, so each call makes the target tab show anew and reload for whoever is selected then.
 */
package com.tx.txczsy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.txczsy.R;
import com.tx.txczsy.TestUtil;
import com.tx.txczsy.activity.MainActivity;
import com.tx.txczsy.activity.PayActivity;
import com.tx.txczsy.activity.PayActivityTest;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.utils.SqlUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YuChengFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    /**
     * Reads the text of the TextView with that id under root; a missing view or another view type
     * throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void lockedUntilPaidThenWholeAndReloadsAfterASwitch() {
        User first = PayActivityTest.newPerson("赵六", 0, "1985-03-02", "8", true);
        User second = PayActivityTest.newPerson("钱七", 1, "1995-07-15", "20", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.guide_yunchen).performClick();
        TestUtil.waitFor(() -> main.getSupportFragmentManager().getFragments().size() > 1);
        // Stays null if no YuChengFragment is listed, and getView below then throws a
        // NullPointerException.
        YuChengFragment yuCheng = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof YuChengFragment) {
                yuCheng = (YuChengFragment) f;
            }
        }
        final View root = yuCheng.getView();
        TestUtil.waitFor(() -> text(root, R.id.tv_item_username).startsWith("钱七"));
        assertTrue(text(root, R.id.tv_shengxiaoyuncheng).contains("钱七"));
        // Unpaid: the reading is hidden and the unlock panel is shown.
        assertEquals(View.GONE, root.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_unlock).getVisibility());

        root.findViewById(R.id.tv_unlock).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The unlock tap starts PayActivity for result with request code 13 and the shown person's
        // local id.
        assertEquals(13, started.requestCode);
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(second.getId(), started.intent.getIntExtra("localUserId", 0));

        // Delivers a successful payment for the same local id, which is what makes the content
        // appear and the unlock panel go away.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("localUserId", second.getId()));
        TestUtil.waitFor(() -> root.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.layout_unlock).getVisibility());
        assertTrue(text(root, R.id.tv_liunian2019).length() > 0);
        assertTrue(((LinearLayout) root.findViewById(R.id.layout_dayun)).getChildCount() > 0);

        // Another person is selected while the tab is hidden: shown again, it reloads.
        main.findViewById(R.id.guide_home).performClick();
        TestUtil.waitFor(() -> true);
        // Reselects 赵六 directly in the table, so MainActivity is not told of the change; only
        // re-showing the tab can pick it up.
        SqlUtil.updateAllUserSelectedToDefault();
        SqlUtil.updateUser(first.getId(), true);
        yuCheng.isHandleNext = false;
        main.findViewById(R.id.guide_yunchen).performClick();
        TestUtil.waitFor(() -> text(root, R.id.tv_item_username).startsWith("赵六"));
        // 赵六 has not paid, so the reloaded tab is locked again.
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_unlock).getVisibility());
    }

    /**
     * Taps home and then the wanted tab, so the tab is shown again even if it was the current one.
     * It then waits until a fragment of class cls has a view and returns that view.
     */
    private static View open(MainActivity main, int tab, Class<?> cls) {
        main.findViewById(R.id.guide_home).performClick();
        TestUtil.waitFor(() -> true);
        main.findViewById(tab).performClick();
        // A one-element array lets the lambda store the found view, since it may only capture
        // effectively final locals.
        final View[] view = new View[1];
        TestUtil.waitFor(() -> {
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f)) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    @Test
    public void followsSwitchesMadeBeforeItOpensFromOrdersAndTheUsersScreen() {
        // an order made on another phone: on the server, with no saved copy here
        User remote = PayActivityTest.newPerson("周九", 1, "1992-02-02", "6", false);
        // Removes the local row, so the only record of 周九 is the order the server holds.
        SqlUtil.deleteUser(remote);
        User saved = PayActivityTest.newPerson("孙八", 0, "1988-08-08", "12", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // tapped in my orders before either tab was opened, paid on the server
        main.switchUser(remote.getOrder_sn(), "周九", 1, remote.getTime(), 1);
        // The JieYi tab, opened after the switch, also shows 周九 at the end of its name line.
        assertTrue(text(open(main, R.id.guide_jieyi, JieYiFragment.class), R.id.tv_item_username).endsWith("周九"));
        final View root = open(main, R.id.guide_yunchen, YuChengFragment.class);
        TestUtil.waitFor(() -> text(root, R.id.tv_item_username).startsWith("周九") && text(root, R.id.tv_liunian2019).length() > 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_content).getVisibility());
        // The date line for this person ends in the hour mark "时".
        assertTrue(text(root, R.id.tv_item_date).endsWith("时"));

        // the saved copy is unpaid; the server's status wins
        main.switchUser(saved.getOrder_sn(), "孙八", 0, saved.getTime(), 1);
        // Same fragment as before, so root still refers to its view.
        open(main, R.id.guide_yunchen, YuChengFragment.class);
        TestUtil.waitFor(() -> text(root, R.id.tv_item_username).startsWith("孙八"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_content).getVisibility());

        // the sample, chosen on the users screen
        main.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("user", User.generateDefaultUser()));
        TestUtil.waitFor(() -> true);
        open(main, R.id.guide_yunchen, YuChengFragment.class);
        TestUtil.waitFor(() -> text(root, R.id.tv_item_username).startsWith(User.generateDefaultUser().getUsername()));
    }
}
