/*
 * Drives the people list behind home's header button through Robolectric, with people saved
 * straight into the database via SqlUtil. Each test starts MainActivity, opens the list from
 * home's header button, captures the started-for-result intent and builds UserCreateActivity from
 * it. The result is then handed back to MainActivity through shadowOf(main).receiveResult.
 * Assertions then check both home's name label and the stored selected flag. The list always holds
 * three leading non-person rows before the sample at position 3; saved people follow from position
 * 4, so seven rows means three saved people.
 */
package com.tx.txczsy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tx.txczsy.R;
import com.tx.txczsy.TestUtil;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.enums.Gender;
import com.tx.txczsy.fragment.HomeFragment;
import com.tx.txczsy.fragment.HomeFragmentTest;
import com.tx.txczsy.utils.SqlUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The users screen: the list under the sample, a new person, tap to show one on home,
 * delete with confirm but never the sample or the selected one.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCreateActivityTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    /**
     * Saves a person with fixed gender and birth time and an order number built from the name, so
     * 甲 gets sn-甲; the returned User is the one passed to saveUser, used later for its id.
     */
    private static User saved(String name, String csData) {
        User user = new User();
        user.setUsername(name);
        user.setGender(Gender.MALE.getType());
        user.setTime(645408000000L);
        user.setOrder_sn("sn-" + name);
        user.setCsData(csData);
        SqlUtil.saveUser(user);
        return user;
    }

    private static UserCreateActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume, so the list starts filling
        // as it would on screen.
        final UserCreateActivity activity = Robolectric.buildActivity(UserCreateActivity.class, intent).setup().get();
        // Waits past the three leading rows, so the sample row at position 3 exists before any
        // test reads or presses rows.
        TestUtil.waitFor(() -> activity.mLv.getAdapter().getCount() > 3);
        return activity;
    }

    private static String name(ListView lv, int position) {
        User user = (User) lv.getAdapter().getItem(position);
        return user.getUsername();
    }

    /**
     * Returns false when the press opens no new dialog, which is how a refused delete shows; a
     * dialog counts only if it is a different instance from the latest one before the press.
     */
    private static boolean longPress(ListView lv, int position) {
        Dialog before = ShadowDialog.getLatestDialog();
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == before || dialog == null) {
            return false;
        }
        // The dialog must carry the delete-confirm hint before it is confirmed, so an unrelated
        // dialog cannot pass as the delete prompt.
        assertEquals("确定要删除吗？", ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        return true;
    }

    @Test
    public void listsSelectsAndDeletesButNeverTheSampleOrTheSelected() throws Exception {
        // Parsing and re-serialising proves the stored reading is valid JSON with the more.xingge
        // and table.detailed keys.
        String reading = new JSONObject("{\"more\":{\"xingge\":\"乙的性格\"},\"table\":{\"detailed\":[]}}").toString();
        saved("甲", reading);
        final User b = saved("乙", reading);
        final User c = saved("丙", reading);
        // Clears every selected flag first so that 丙 is the only selected person when home starts.
        SqlUtil.updateAllUserSelectedToDefault();
        SqlUtil.updateUser(c.getId(), true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        final TextView homeName = (TextView) home.getView().findViewById(R.id.layout_user_info).findViewById(R.id.tv_item_username);
        TestUtil.waitFor(() -> "姓名: 丙".contentEquals(homeName.getText()));
        home.getView().findViewById(R.id.layout_header_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Home must ask for the list with request code 11; receiveResult below reuses the same
        // captured intent.
        assertEquals(11, started.requestCode);

        UserCreateActivity users = open(started.intent);
        ListView lv = users.mLv;
        // Three leading rows, the sample, then 甲, 乙 and 丙 at positions 4 to 6.
        assertEquals(3 + 4, lv.getAdapter().getCount());
        User sample = (User) lv.getAdapter().getItem(3);
        assertTrue(sample.isDefault());
        assertFalse(sample.isSelected());
        assertEquals("甲", name(lv, 4));

        // Position 3 is the sample and position 6 is 丙, the selected person, so neither may open a
        // confirm; only 甲 at position 4 may.
        assertFalse(longPress(lv, 3));
        assertFalse(longPress(lv, 6));
        assertTrue(longPress(lv, 4));
        // After deleting 甲 the list drops to six rows and the database to two people, and 乙 moves
        // up to position 4.
        TestUtil.waitFor(() -> lv.getAdapter().getCount() == 3 + 3);
        assertEquals(2, SqlUtil.queryUser().size());
        assertEquals("乙", name(lv, 4));

        // A plain tap on a person finishes the list with RESULT_OK; selection moves from 丙 to 乙 in
        // the database, not only on screen.
        lv.performItemClick(null, 4, 0);
        assertTrue(users.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        TestUtil.waitFor(() -> "姓名: 乙".contentEquals(homeName.getText()));
        assertTrue(SqlUtil.queryUser(b.getId()).isSelected());
        assertFalse(SqlUtil.queryUser(c.getId()).isSelected());
    }

    @Test
    public void createsAPersonWithAnOrderThenHomeShowsTheirReading() {
        // Nobody is saved in this test, so home shows the sample person 李明 and the list holds only
        // four rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        final TextView homeName = (TextView) home.getView().findViewById(R.id.layout_user_info).findViewById(R.id.tv_item_username);
        TestUtil.waitFor(() -> "姓名: 李明".contentEquals(homeName.getText()));
        home.getView().findViewById(R.id.layout_header_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        final UserCreateActivity users = Robolectric.buildActivity(UserCreateActivity.class, started.intent).setup().get();
        TestUtil.waitFor(() -> users.mLv.getAdapter().getCount() == 4);
        // Row 1 is the input form; getView with a null convertView builds it without the list
        // laying it out.
        View form = users.mLv.getAdapter().getView(1, null, users.mLv);
        form.findViewById(R.id.tv_check).performClick();
        // The form checks the name before the birth time, so the first tap must report the missing
        // name and the second the missing time.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_input_name)).setText("孙七");
        form.findViewById(R.id.tv_check).performClick();
        assertEquals("请选择出生时辰", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tv_input_time).performClick();
        // pick fills the picker's number wheels in order with 1985, 11, 2 and 23 and presses its
        // confirm button.
        HomeFragmentTest.pick(ShadowDialog.getLatestDialog(), 1985, 11, 2, 23);
        form.findViewById(R.id.tv_check).performClick();

        // Creating the order is asynchronous, so the test waits for the activity to finish before
        // reading the toast and result.
        TestUtil.waitFor(() -> users.isFinishing());
        assertEquals("订单创建成功", ShadowToast.getTextOfLatestToast());
        // The new person travels back in the result intent's user extra and is already stored as
        // the selected person.
        final User user = (User) shadowOf(users).getResultIntent().getSerializableExtra("user");
        assertEquals("孙七", user.getUsername());
        assertTrue(SqlUtil.queryUser(user.getId()).isSelected());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        // Waits for both the name label and the reading fetched for the new person to be stored,
        // since the tab content is filled from that reading.
        TestUtil.waitFor(() -> "姓名: 孙七".contentEquals(homeName.getText()) && SqlUtil.queryUser(user.getId()).getCsData() != null);
        TextView content = (TextView) home.getView().findViewById(R.id.viewPager).findViewById(R.id.tv_tab_content);
        assertTrue(content.getText().toString().startsWith("孙七"));
    }
}
