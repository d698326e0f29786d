/*
 * Boots the app the way a launcher would. It checks that the application object is MyApplication,
 * resolves the launch intent to its activity class and drives that activity through setup. It then
 * waits for the first fragment and gives background work time to finish. Next it walks the decor
 * view to print every visible text and count the tab radio buttons. Finally it renders the whole
 * window into a PNG file. The server is started once for the class, before any test runs.
 */
package com.tx.txczsy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tx.txczsy.fragment.HomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The README's start command: the application class from the manifest and the launcher activity,
 * idled until the main screen settles; prints the texts the window shows and writes
 * target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        TestUtil.server();
    }

    @Test
    public void startsOnHomeWithFourTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is read from the manifest's launch intent rather than named here, so
        // the test follows whichever activity is marked as launcher; the cast below assumes that
        // activity is a FragmentActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity)
                Robolectric.buildActivity(launcher, launch).setup().get();
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 0);
        // Seeing one fragment only proves the first screen is attached; the fixed sleep lets
        // io-thread requests finish, and the following idle delivers their results to the main
        // thread before any text is read.
        Thread.sleep(500);
        TestUtil.waitFor(() -> true);

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        List<String> tabs = new ArrayList<>();
        collect(root, texts, tabs);
        System.out.println("== the window shows:");
        for (String text : texts) {
            System.out.println(text);
        }
        assertEquals(4, tabs.size());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);

        // The size comes from the qualifiers: 360×640 dp at xhdpi (2 px per dp) gives a 720×1280
        // bitmap; a root that was never laid out would have zero size and createBitmap would
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    /**
     * An invisible view is skipped together with its whole subtree; a RadioButton is also a
     * TextView, so each tab label lands in both lists, and empty texts are left out of the
     * printout.
     */
    private static void collect(View view, List<String> texts, List<String> tabs) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RadioButton) {
            tabs.add(((RadioButton) view).getText().toString());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, tabs);
            }
        }
    }
}
