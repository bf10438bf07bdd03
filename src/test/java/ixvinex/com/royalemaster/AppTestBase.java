package ixvinex.com.royalemaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;

/**
 * Starts the backend replacement on a free port, points the app's settings at it and gives the
 * device a Wi-Fi connection; helpers drive the main looper until the app's requests finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public abstract class AppTestBase {
    protected Application app;
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BackendServer(0);
        String szBase = "http://localhost:" + server.getPort() + "/";
        app.getSharedPreferences(ProjectData.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(ProjectData.KEY_BASE_URL, szBase)
                .putString(ProjectData.KEY_YOUTUBE_SEARCH_URL, szBase + "youtube/v3/search?")
                .putBoolean("permissionYn", true)
                .commit();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c6b");
        BaseActivity.m_isFinishApp = false;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Calls a backend page directly (POST with a JSON body when given), as another client would. */
    protected String call(String szPage, String szParams, String szJson) throws Exception {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL("http://localhost:" + server.getPort() + "/" + szPage + "?" + szParams).openConnection();
        conn.setRequestMethod("POST");
        if (szJson != null) {
            conn.setDoOutput(true);
            conn.getOutputStream().write(szJson.getBytes("UTF-8"));
        }
        return new String(conn.getInputStream().readAllBytes(), "UTF-8");
    }

    protected void login(String szId, String szNickname) {
        MemberData.setMemberData(app, szId, szNickname, "N");
    }

    /** Runs the main looper until the condition holds (background requests finish meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        long lEnd = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > lEnd) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger held past the long-press timeout, then lifted, on the list's row at nPosition, or
     * on that row's view nViewId when it isn't 0.
     */
    public static void longPress(ListView lv, int nPosition, int nViewId) {
        // lays the rows out as the next frame would, so that the list's children are its rows
        View root = lv.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        View view = lv.getChildAt(nPosition - lv.getFirstVisiblePosition());
        view = nViewId == 0 ? view : view.findViewById(nViewId);
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long lTime = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        lTime = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a dialog button; the dialog delivers the click through the main looper. */
    public static void press(android.app.AlertDialog dialog, int nWhich) {
        dialog.getButton(nWhich).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Every visible text under root, in order. */
    public static List<String> texts(View root) {
        List<String> list = new ArrayList<>();
        collect(root, list);
        return list;
    }

    private static void collect(View view, List<String> list) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), list);
            }
        }
    }
}
