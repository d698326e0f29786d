/*
 * Tests PayActivity from two sides. The first is the full route from the home screen's unlock
 * page, through Alipay and WeChat, to the server's paid state. The second is how the pay-type list
 * is filtered. newPerson creates an order on the server and stores the matching local User the way
 * home does. TestUtil.waitFor runs only tasks that are already due, while waitRunning also moves
 * the looper clock forward; the WeChat status polling needs the latter.
 */
package com.tx.txczsy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.commonlibrary.net.IResponseCallback2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tx.standin.StandInServer;
import com.tx.txczsy.R;
import com.tx.txczsy.TestUtil;
import com.tx.txczsy.bean.BaseCSItem;
import com.tx.txczsy.bean.OrderInfo;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.fragment.HomeFragment;
import com.tx.txczsy.net.HttpManager;
import com.tx.txczsy.utils.SqlUtil;
import com.tx.txczsy.wxapi.WXPayEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    /**
     * Saves a selected person with an order on the stand-in, as home does after creating one.
     */
    public static User newPerson(String name, int gender, String birthday, String hour, boolean withReading) {
        // Answer turns the callback into a blocking value; an error reply fails the test inside
        // await.
        Answer order = new Answer();
        HttpManager.createOrder(name, String.valueOf(gender), birthday, hour, order);
        OrderInfo info = new Gson().fromJson(order.await(), OrderInfo.class);
        User user = new User();
        user.setUsername(info.getOrder_info().getUsername());
        user.setGender(info.getOrder_info().getGender());
        // The order's birthday is in seconds; multiplying by the long 1000L gives milliseconds
        // without int overflow.
        user.setTime(info.getOrder_info().getBirthday() * 1000L);
        user.setOrder_sn(info.getOrder_sn());
        user.setOrder_title(info.getOrder_title());
        user.setBusiness_types(info.getBusiness_types());
        user.setMoney(info.getMoney());
        user.setRelation(info.getRelation());
        // When withReading is set, the reading for the order is fetched too and kept on the user
        // as csData.
        if (withReading) {
            Answer reading = new Answer();
            HttpManager.getCzsyData(info.getOrder_sn(), reading);
            user.setCsData(reading.await());
        }
        // Saved locally so home and PayActivity find the person; later checks read it back by id.
        SqlUtil.saveUser(user);
        return user;
    }

    /** Idles the main looper with its clock running until the condition holds. */
    public static void waitRunning(Callable<Boolean> condition) throws Exception {
        // Unlike TestUtil.waitFor, each round advances the looper clock by 100 ms, so delayed
        // posts such as status polling and countdowns get to run; a condition that already holds
        // returns without idling, and the ten-second limit is real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void paysFromHomeAndUnlocksIt() throws Exception {
        User user = newPerson("张三", 1, "1990-05-20", "10", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Home shows the saved person first; only then is the pager moved to page 4, where the
        // unlock layout appears.
        TestUtil.waitFor(() -> "姓名: 张三".equals(((TextView) home.getView().findViewById(R.id.tv_item_username)).getText().toString()));
        final android.support.v4.view.ViewPager pager = home.getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(4);
        TestUtil.waitFor(() -> home.getView().findViewById(R.id.layout_unlock).getVisibility() == View.VISIBLE);

        home.jump2PayActivity();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Home starts PayActivity with request code 12; the same intent builds the activity and
        // later relays its result.
        assertEquals(12, started.requestCode);
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        final ListView types = pay.findViewById(R.id.listView);
        // The two pay types must arrive from the server before the order details are checked.
        TestUtil.waitFor(() -> types.getAdapter().getCount() == 2);
        assertEquals("命主姓名: 张三", text(pay, R.id.tv_username));
        assertEquals("命主性别: 女", text(pay, R.id.tv_gender));
        assertEquals("新历: 1990年05月20日 10时", text(pay, R.id.tv_xinli));
        assertEquals("农历: 庚午年四月廿六 巳时", text(pay, R.id.tv_lunar));
        assertEquals(user.getOrder_sn(), text(pay, R.id.tv_order_number));
        assertEquals("38.8", text(pay, R.id.tv_price));
        assertTrue(text(pay, R.id.tv_time_down).startsWith("优惠倒计时: "));

        // Alipay (preselected) answers unpaid here.
        pay.findViewById(R.id.tv_pay).performClick();
        TestUtil.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // WeChat is not installed.
        View wxCheck = types.getAdapter().getView(1, null, types).findViewById(R.id.iv_check_alipay);
        wxCheck.performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        TestUtil.waitFor(() -> "您还没有安装微信".equals(ShadowToast.getTextOfLatestToast()));

        // WeChat's replies: a cancel only toasts; a success with the order still unpaid polls six
        // times, then toasts.
        TestUtil.wxReply(WXPayEntryActivity.class, wxResult(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(pay.getString(R.string.s_pay_cancel), ShadowToast.getTextOfLatestToast());
        TestUtil.wxReply(WXPayEntryActivity.class, wxResult(BaseResp.ErrCode.ERR_OK));
        // The polling is spread out over time, so waitRunning is needed here; afterwards the
        // progress dialog is closed, the screen stays open and the local status is still 0.
        waitRunning(() -> "订单支付状态确认失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!pay.isFinishing());
        assertEquals(0, SqlUtil.queryUser(user.getId()).getStatus());

        // Once the server reports the order as paid, the same success reply finishes the screen
        // with RESULT_OK, the local user's id as localUserId, and status 1.
        StandInServer.markOrderPaid(user.getOrder_sn());
        TestUtil.wxReply(WXPayEntryActivity.class, wxResult(BaseResp.ErrCode.ERR_OK));
        waitRunning(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Intent result = shadowOf(pay).getResultIntent();
        assertEquals(user.getId(), result.getIntExtra("localUserId", 0));
        assertEquals(1, SqlUtil.queryUser(user.getId()).getStatus());

        // Relaying the result to MainActivity makes home hide the unlock layout.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        TestUtil.waitFor(() -> home.getView().findViewById(R.id.layout_unlock).getVisibility() == View.GONE);
    }

    @Test
    public void keepsOnlyShownPayTypesThisVersionSupports() {
        // a is hidden (isshow 0) and b carries versioncode 2, so only c and d stay, in their given
        // order, and the first one kept is preselected.
        User user = newPerson("李四", 0, "2000-01-01", "0", false);
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrder_sn(user.getOrder_sn());
        Intent intent = new Intent().putExtra("orderInfo", orderInfo).putExtra("time", user.getTime());
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        PayActivity pay = controller.get();
        ArrayList<BaseCSItem> list = new Gson().fromJson("[{\"paytype\":\"a\",\"isshow\":\"0\",\"versioncode\":\"1\"},"
                + "{\"paytype\":\"b\",\"isshow\":\"1\",\"versioncode\":\"2\"},{\"paytype\":\"c\",\"isshow\":\"1\",\"versioncode\":\"1\"},"
                + "{\"paytype\":\"d\",\"isshow\":\"1\",\"versioncode\":\"0\"}]", new TypeToken<ArrayList<BaseCSItem>>() {
        }.getType());
        pay.showPayTypeResult(list);
        ListView types = pay.findViewById(R.id.listView);
        assertEquals(2, types.getAdapter().getCount());
        BaseCSItem first = (BaseCSItem) types.getAdapter().getItem(0);
        assertEquals("c", first.getPaytype());
        assertTrue(first.isSelected());
        assertEquals("d", ((BaseCSItem) types.getAdapter().getItem(1)).getPaytype());
        // Leaves EventBus, so the other test's wallet results reach only its own screen.
        controller.destroy();
    }

    private static PayResp wxResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    static class Answer implements IResponseCallback2<String> {
        /**
         * volatile because onNext may run on another thread while await reads the value on the
         * test thread; error replies carry the prefix that await checks for.
         */
        private volatile String value;

        String await() {
            TestUtil.waitFor(() -> value != null);
            assertTrue(value, !value.startsWith("error "));
            return value;
        }

        @Override
        public void onNext(String s) {
            value = s;
        }

        @Override
        public void onError(int resultCode, String errorMsg) {
            value = "error " + errorMsg;
        }

        @Override
        public void onCompleted() {
        }
    }
}
