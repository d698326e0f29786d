/*
 * Exercises CookieUtil.getCookie against CookieManager, Utils.getJumpUrl's spread handling, and
 * AvatarUtil's caching against StandInServer.
 */
package com.dh.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.dh.commonlibrary.utils.Utils;
import com.dh.commonutilslib.CookieUtil;
import com.tx.standin.StandInServer;
import com.tx.txczsy.TestUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Library calls: cookie values, the spread parameter of jump URLs, and the avatar cache.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    @Test
    public void cookieValueKeepsItsEqualsSignsAndMayBeEmpty() {
        String url = StandInServer.BASE;
        // A value with trailing '=' checks that only the first '=' separates name from value.
        CookieManager.getInstance().setCookie(url, "token=YWJjZA==");
        CookieManager.getInstance().setCookie(url, "empty=");
        assertEquals("YWJjZA==", CookieUtil.getCookie(url, "token"));
        // An empty value gives "" rather than null.
        assertEquals("", CookieUtil.getCookie(url, "empty"));
    }

    @Test
    public void jumpUrlGetsItsSpreadReplacedOrAppended() {
        Context context = RuntimeEnvironment.getApplication();
        // An existing spread value s1 is kept after "@", and the other parameters stay in place.
        assertEquals("http://h.example/a?spread=czsyczsyapp@s1&b=1", Utils.getJumpUrl(context, "http://h.example/a?spread=s1&b=1", 22));
        // Without a spread, the parameter is appended with "&".
        assertEquals("http://h.example/a?b=1&spread=czsyczsyapp", Utils.getJumpUrl(context, "http://h.example/a?b=1", 22));
    }

    @Test
    public void eachAvatarUrlKeepsItsOwnCachedCopy() {
        Context context = RuntimeEnvironment.getApplication();
        String first = StandInServer.BASE + "avatar/first.png";
        for (String url : new String[]{first, StandInServer.BASE + "avatar/second.png"}) {
            ImageView view = new ImageView(context);
            // Each load waits until the image is shown, so both downloads finish before the cache
            // check.
            AvatarUtil.getInstance().displayAvatar(context, view, url, false);
            TestUtil.waitFor(() -> view.getDrawable() != null);
        }
        ImageView again = new ImageView(context);
        // Showing the second avatar must not have replaced the first in the cache.
        AvatarUtil.getInstance().displayAvatar(context, again, first, false);
        // from the cache at once, not downloaded again
        assertNotNull(again.getDrawable());
    }
}
