/*
 * Exercises the personal tab and MyOrderActivity for a logged-in account whose orders the server
 * holds, with login and createOrder borrowed from MyInfoActivityTest. The first test checks the
 * account name, the one order row with its service name and status, that tapping the row switches
 * home to that person and hides the tab, and that logout empties the tab again. The second test
 * opens the orders page from the tab and pages through it by pulling up the refresh layout. Along
 * the way it checks that a failed or empty page is asked for again on the next pull, and that a
 * tapped order comes back to MainActivity as a result that selects that person on home.
 */
package com.tx.txczsy.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tx.loginmodule.bean.UserData;
import com.tx.loginmodule.manager.LoginManager;
import com.tx.standin.StandInServer;
import com.tx.txczsy.R;
import com.tx.txczsy.TestUtil;
import com.tx.txczsy.activity.MainActivity;
import com.tx.txczsy.activity.MyOrderActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static android.app.Activity.RESULT_OK;
import static com.tx.txczsy.activity.MyInfoActivityTest.createOrder;
import static com.tx.txczsy.activity.MyInfoActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Personal tab and the orders page: account, orders with their service names,
 * logout, paging, and a tapped order switching home to that person.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PersonalFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    /**
     * LoginManager state outlives a single test, so each test starts logged out and logs in itself
     * where it needs an account.
     */
    @Before
    public void loggedOut() {
        LoginManager.getInstance().logout();
    }

    /**
     * Taps the "my" guide button, waits for a second fragment, and returns the PersonalFragment
     * among them; it fails the test if none is present.
     */
    private static PersonalFragment openTab(MainActivity main) {
        main.findViewById(R.id.guide_my).performClick();
        TestUtil.waitFor(() -> main.getSupportFragmentManager().getFragments().size() > 1);
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PersonalFragment) {
                return (PersonalFragment) fragment;
            }
        }
        throw new AssertionError("no personal tab");
    }

    @Test
    public void showsAccountAndOrdersThenLogsOut() throws Exception {
        UserData user = login();
        createOrder("张三");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersonalFragment tab = openTab(main);
        // Waits for exactly one order row, the one created for 张三 above.
        TestUtil.waitFor(() -> tab.mLayoutOrders.getChildCount() == 1);
        assertEquals(user.getNickname(), tab.mTvUsername.getText().toString());
        View order = tab.mLayoutOrders.getChildAt(0);
        assertEquals("测终生运", ((TextView) order.findViewById(R.id.tv_cs_name)).getText().toString());
        assertEquals("未完成", ((TextView) order.findViewById(R.id.tv_cs_status)).getText().toString());
        assertEquals(View.GONE, tab.mTvOrderEmpty.getVisibility());

        order.performClick();
        // Home is assumed to be the first fragment the manager lists.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Waits for both effects of the tap together: the home header names the order's person and
        // the personal tab is hidden.
        TestUtil.waitFor(() -> "姓名: 张三".equals(home.mTvUsername.getText().toString()) && tab.isHidden());

        tab.mTvLogout.performClick();
        TestUtil.waitFor(() -> "立即登录".equals(tab.mTvUsername.getText().toString()));
        assertFalse(LoginManager.getInstance().isLogin());
        // After logout the orders are removed and the empty notice is shown instead.
        assertEquals(0, tab.mLayoutOrders.getChildCount());
        assertEquals(View.VISIBLE, tab.mTvOrderEmpty.getVisibility());
        // The logout button hides itself, so it cannot be tapped a second time.
        assertEquals(View.GONE, tab.mTvLogout.getVisibility());
    }

    /**
     * Presses at y 600, drags to y 200 within 50 ms and lifts 10 ms later: a 400-pixel upward pull
     * dispatched straight to the view, which the refresh layout is expected to read as load-more.
     */
    private static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    @Test
    public void ordersPageLoadsMoreAndTapSwitchesHome() throws Exception {
        login();
        for (int i = 0; i < 12; i++) {
            createOrder("李" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersonalFragment tab = openTab(main);
        tab.getView().findViewById(R.id.layout_order).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, request).setup().get();
        ListView list = orders.findViewById(R.id.listView);
        View refresh = orders.findViewById(R.id.refreshLayout);
        // The first page has 11 rows; every later count is measured against it.
        TestUtil.waitFor(() -> list.getAdapter().getCount() == 11);

        // a failed load-more leaves its page to the next one
        StandInServer.failNext("czsy.order/records", 0, 0, "加载失败");
        pullUp(refresh);
        // The failed page shows the server's message as the latest toast and adds no rows.
        TestUtil.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        pullUp(refresh);
        // The next pull asks for the same page again and now gets rows, bringing the count to 13.
        TestUtil.waitFor(() -> list.getAdapter().getCount() == 13);
        pullUp(refresh);
        // The condition only becomes true once 1.5 s of wall-clock time has passed, so this waits
        // a fixed time; a late-arriving page would have changed the count checked next.
        long end = System.currentTimeMillis() + 1500;
        TestUtil.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(13, list.getAdapter().getCount());
        for (int i = 0; i < 9; i++) {
            createOrder("王" + i);
        }
        // the empty page stepped back: page 3 is asked again and now holds the 21st order
        pullUp(refresh);
        TestUtil.waitFor(() -> list.getAdapter().getCount() == 14);

        // Taps row 1, whose order belongs to 李11, and MyOrderActivity finishes right away.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(orders.isFinishing());
        // The two activities were built separately, so the result MyOrderActivity set is handed to
        // MainActivity with the original request intent by hand.
        shadowOf(main).receiveResult(request, RESULT_OK, shadowOf(orders).getResultIntent());
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        TestUtil.waitFor(() -> "姓名: 李11".equals(home.mTvUsername.getText().toString()));
        // Home must also be the visible tab after the result, not just carry the new name.
        assertFalse(home.isHidden());
    }
}
