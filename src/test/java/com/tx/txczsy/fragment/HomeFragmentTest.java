/*
 * Checks home's reading tabs, the new-reading form and the unlock controls through Robolectric,
 * reading HomeFragment and its tab fragments' fields directly. The static helpers are shared:
 * startHome waits for the name label and the first tab, tab finds a pager page by the tag
 * FragmentPagerAdapter gives it, and showTab pages to it. pick also drives the birth-time dialog
 * for UserCreateActivityTest. People are saved straight through SqlUtil, with readings taken from
 * the bundled sample asset, before home is started, because home reads the selected person when it
 * starts.
 */
package com.tx.txczsy.fragment;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.dh.commonutilslib.AssetsUtil;
import com.tx.standin.StandInServer;
import com.tx.txczsy.MyApplication;
import com.tx.txczsy.R;
import com.tx.txczsy.TestUtil;
import com.tx.txczsy.activity.MainActivity;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.enums.Gender;
import com.tx.txczsy.utils.SqlUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home: the sample reading with nobody saved, a new reading from the form, and the
 * unlock controls per tab and pay status.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    static HomeFragment startHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Waiting for tab 0 as well as the name ensures the pager has created its first page
        // before tests read tab fields.
        TestUtil.waitFor(() -> home.mTvUsername.getText().length() > 0 && tab(home, 0) != null);
        return home;
    }

    static BaseHomeFragment tab(HomeFragment home, int position) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // returns null until the pager has created that page.
        return (BaseHomeFragment) home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /**
     * Pages to the tab and returns it once its view shows.
     */
    static BaseHomeFragment showTab(final HomeFragment home, final int position) {
        home.mViewPager.setCurrentItem(position, false);
        TestUtil.waitFor(() -> tab(home, position) != null && tab(home, position).mTvContent != null);
        return tab(home, position);
    }

    static String readingJson() throws Exception {
        // The sample reading asset wraps the reading under data, which is what gets stored as a
        // person's csData.
        byte[] bytes = AssetsUtil.readAssets(MyApplication.getContext(), "czsy_default_info.json");
        return new JSONObject(new String(bytes, "utf-8")).getJSONObject("data").toString();
    }

    static User savedPerson(String name, int status, String csData) {
        User user = new User();
        user.setUsername(name);
        user.setGender(Gender.MALE.getType());
        user.setTime(645408000000L);
        user.setOrder_sn("sn-" + name);
        user.setStatus(status);
        user.setCsData(csData);
        SqlUtil.saveUser(user);
        return user;
    }

    private static void click(HomeFragment home, int id) {
        home.getView().findViewById(id).performClick();
        // Runs pending main-looper work once so toasts and dialogs raised by the click exist
        // before assertions.
        TestUtil.waitFor(() -> true);
    }

    /**
     * Sets number pickers in the order collect finds them, so for 1992, 3, 15, 9 the first picker
     * gets 1992; extra pickers keep their values and extra values are ignored, then every 确定
     * button is clicked.
     */
    public static void pick(Dialog dialog, int... values) {
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int i = 0;
        for (View view : views) {
            if (view instanceof NumberPicker && i < values.length) {
                ((NumberPicker) view).setValue(values[i++]);
            }
        }
        for (View view : views) {
            if (view instanceof Button && "确定".contentEquals(((Button) view).getText())) {
                view.performClick();
            }
        }
    }

    /**
     * Pre-order walk: each view is added before its children, which fixes the picker order pick
     * relies on.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    @Test
    public void sampleReadingFillsTheSevenTabsWithNobodySaved() {
        HomeFragment home = startHome();
        assertEquals("姓名: 李明", home.mTvUsername.getText().toString());
        assertEquals(7, home.mViewPager.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            BaseHomeFragment tab = showTab(home, i);
            String text = tab.mTvContent.getText().toString();
            // Tab 6 starts with the five-element count, e.g. 金: 2 from the sample; the other six
            // tabs start with the sample prefix.
            assertTrue(i + ": " + text, i == 6 ? text.startsWith("五行个数\n金: 2") : text.startsWith("示例："));
            assertEquals(View.GONE, tab.mTvLock.getVisibility());
            assertEquals(View.GONE, home.mTvUnlock.getVisibility());
            assertEquals(View.GONE, home.mLayoutUnlock.getVisibility());
        }
    }

    @Test
    public void newReadingFromNameGenderAndBirthTime() {
        final HomeFragment home = startHome();
        click(home, R.id.tv_check);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        home.mEtName.setText("王芳");
        click(home, R.id.tv_check);
        assertEquals("请选择出生时辰", ShadowToast.getTextOfLatestToast());

        // Female is chosen before the time so the stored gender can be checked as FEMALE
        // afterwards.
        click(home, R.id.layout_female);
        click(home, R.id.tv_input_time);
        pick(ShadowDialog.getLatestDialog(), 1992, 3, 15, 9);
        // The picked values appear unchanged in the label: 1992, 3, 15 and 9 give 1992年3月15日 9时.
        assertEquals("1992年3月15日 9时", home.mTvTime.getText().toString());
        click(home, R.id.tv_check);

        // The reading arrives asynchronously, so the wait covers the saved row, its stored reading
        // and tab 0 showing the new name.
        TestUtil.waitFor(() -> SqlUtil.queryUser().size() == 1 && SqlUtil.queryUser().get(0).getCsData() != null
                && showTab(home, 0).mTvContent.getText().toString().startsWith("王芳"));
        User user = SqlUtil.queryUser().get(0);
        assertEquals("王芳", user.getUsername());
        assertEquals(Gender.FEMALE.getType(), user.getGender());
        assertTrue(user.isSelected());
        assertFalse(user.getOrder_sn().isEmpty());
        // A new order starts at status 0, unpaid, which is why tab 1 shows its lock below.
        assertEquals(0, user.getStatus());
        assertEquals("姓名: 王芳", home.mTvUsername.getText().toString());
        assertEquals("性别: 女", home.mTvGender.getText().toString());
        // Advances the main looper by 500 ms before checking that the input panel has been hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, home.mLayoutInputInfo.getVisibility());
        assertTrue(showTab(home, 0).mTvContent.getText().toString().startsWith("王芳"));
        assertEquals(View.VISIBLE, showTab(home, 1).mTvLock.getVisibility());

        // switched back to from the orders once paid, the saved copy takes the server's status
        StandInServer.markOrderPaid(user.getOrder_sn());
        ((MainActivity) home.getActivity()).switchUser(user.getOrder_sn(), "王芳", user.getGender(), user.getTime(), 0);
        // Only the status in the database is awaited; switchUser has to fetch the order and store
        // the paid status.
        TestUtil.waitFor(() -> SqlUtil.queryUser(user.getId()).getStatus() == 1);
    }

    /**
     * Unpaid: tab 0 free, tabs 1-3 the unlock button, tabs 4-6 the unlock panel, and each locked
     * tab its hint; paid: nothing locked.
     */
    @Test
    public void unlockControlsFollowTabAndStatus() throws Exception {
        String reading = readingJson();
        for (int status = 0; status <= 1; status++) {
            // The second round saves 赵1 next to 赵0 and expects home to show 赵1 when it starts.
            savedPerson("赵" + status, status, reading);
            HomeFragment home = startHome();
            assertEquals("姓名: 赵" + status, home.mTvUsername.getText().toString());
            // Tab 0 comes last so the controls must hide again when paging back from the locked
            // tabs.
            for (int i : new int[]{1, 2, 3, 4, 5, 6, 0}) {
                BaseHomeFragment tab = showTab(home, i);
                boolean locked = status == 0;
                // Example for tab 2 at status 0: the unlock button shows, the unlock panel stays
                // hidden and the tab's lock hint shows; at status 1 all three stay hidden.
                assertEquals(i + "/" + status, locked && i >= 1 && i <= 3, home.mTvUnlock.getVisibility() == View.VISIBLE);
                assertEquals(i + "/" + status, locked && i >= 4, home.mLayoutUnlock.getVisibility() == View.VISIBLE);
                assertEquals(i + "/" + status, locked && i > 0, tab.mTvLock.getVisibility() == View.VISIBLE);
            }
        }
    }
}
