/*
 * Drives MainActivity's JieYi tab under Robolectric against the StandInServer, which
 * TestUtil.server starts once for the class. The first test checks the two filled lists and the
 * person header, then that tapping an article starts WebActivity carrying its title. It then hands
 * MainActivity a new person and checks the tab shows that person after being hidden and shown
 * again. The second test queues a server failure before the activity is built, so the tab's very
 * first load fails and its message must surface as a toast. Every assertion reads views of the
 * fragment that open returns, so open runs first in each test.
 */
package com.tx.txczsy.fragment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tx.standin.StandInServer;
import com.tx.txczsy.R;
import com.tx.txczsy.TestUtil;
import com.tx.txczsy.activity.MainActivity;
import com.tx.txczsy.activity.WebActivity;
import com.tx.txczsy.bean.BaseCSItem;
import com.tx.txczsy.bean.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JieYiFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    /**
     * Taps the JieYi guide button and waits until the container holds a fragment and the manager
     * lists more than the home fragment. It then returns the first JieYiFragment found, or fails
     * the test with an AssertionError if none exists.
     */
    private static JieYiFragment open(MainActivity main) {
        main.findViewById(R.id.guide_jieyi).performClick();
        TestUtil.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.layout_container) != null
                && main.getSupportFragmentManager().getFragments().size() > 1);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof JieYiFragment) {
                return (JieYiFragment) f;
            }
        }
        throw new AssertionError("no JieYiFragment");
    }

    /**
     * Assumes the fragment's view exists and that id names a TextView; otherwise it throws a
     * NullPointerException or a ClassCastException.
     */
    private static String text(JieYiFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void listsArticlesOpensOneAndFollowsTheSwitchedPerson() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final JieYiFragment jieYi = open(main);
        final ListView list = jieYi.getView().findViewById(R.id.listView);
        final ListView sub = jieYi.getView().findViewById(R.id.lv_sub);
        // Waits for the lists and the header together, because the test waits on all three before
        // reading any of them; 5 articles in the main list and 3 in the sub list are what the
        // server answers.
        TestUtil.waitFor(() -> list.getAdapter().getCount() == 5 && sub.getAdapter().getCount() == 3
                && text(jieYi, R.id.tv_item_username).length() > 0);
        assertEquals("姓名: 李明", text(jieYi, R.id.tv_item_username));

        BaseCSItem item = (BaseCSItem) list.getAdapter().getItem(1);
        assertEquals("五行相生相克", item.getTitle());
        // Passes a freshly built row view for position 1 with id 1, so the click listener receives
        // the same item that getItem(1) returned above.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("五行相生相克", web.getStringExtra("headerTitle"));
        assertEquals("五行相生相克", web.getStringExtra("subtitle"));

        // Gender 1 is expected to show as "性别: 女" once the header is redrawn.
        User user = new User();
        user.setUsername("王五");
        user.setGender(1);
        user.setTime(0);
        main.createUserUpdateOtherFragmentHeader(user);
        // Leaving for home and tapping JieYi again makes the fragment show once more; the header
        // is only checked after this re-show.
        main.findViewById(R.id.guide_home).performClick();
        TestUtil.waitFor(() -> true);
        main.findViewById(R.id.guide_jieyi).performClick();
        TestUtil.waitFor(() -> "姓名: 王五".equals(text(jieYi, R.id.tv_item_username)));
        assertEquals("性别: 女", text(jieYi, R.id.tv_item_gender));
    }

    @Test
    public void failedLoadShowsTheServerMessage() {
        // Arms a failure for the next request to app.datablock/getdata before the activity exists,
        // so the tab's first load receives the error and its message.
        StandInServer.failNext("app.datablock/getdata", 0, 0, "数据块不存在");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main);
        TestUtil.waitFor(() -> ShadowToast.showedToast("数据块不存在"));
    }
}
