package com.fenvidex.tohitapu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: a fresh database and store for each test, and ways to reach the app's
 * views as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    SharedPreferences prefs;
    DatabaseAccess db;

    @Before
    public void freshDatabase() throws Exception {
        // DatabaseAccess keeps one instance for the life of the process; each test has a new app.
        Field instance = DatabaseAccess.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void unpaidStore() {
        BillingClient.storeResponse = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        BillingClient.storeProducts.clear();
        BillingClient.storePurchases.clear();
    }

    /**
     * Robolectric runs a frame's animations at once; paused, frames come only as the test moves
     * the clock, so that a verse fade (0.3 s delay, 1.2 s long) can be seen under way.
     */
    static void framesOnTheTestsClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** Moves the clock 0.8 s, frame by frame. */
    static void fadeUnderWay() {
        for (int frame = 0; frame < 16; frame++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity startReader() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Runs what the main thread has to do now; a verse fade takes 1.5 s more. */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The verse view of a page: its tag is page * 1000 + the 0-based verse index. */
    static TextView verse(Activity activity, int page, int index) {
        return activity.getWindow().getDecorView().findViewWithTag(page * 1000 + index);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /**
     * Scrolls the verse's page so that the verse is at the top. A device tells the scroll
     * listeners on its next frame; Robolectric draws no frames, so this tells them as that frame
     * would.
     */
    static void scrollTo(TextView verse) throws Exception {
        ScrollView scroll = (ScrollView) verse.getParent().getParent();
        scroll.scrollTo(0, verse.getTop());
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(scroll.getViewTreeObserver());
        idle();
    }
}
