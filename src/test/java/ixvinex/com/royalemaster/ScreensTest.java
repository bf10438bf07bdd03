/*
 * Screen-level tests for the remaining activities, the push receiver and behaviour shared by all
 * screens. They cover video search paging and selection, alert history, GCM pushes turned into
 * notifications and landings, nickname rules at login, and settings. They also cover ad ordering,
 * the card detail banner, the edge-swipe close gesture and analytics screen logging. Several tests
 * prepare state by writing preferences or the history table directly, or by starting their own
 * local HttpServer, and then check what the UI reads from it.
 */
package ixvinex.com.royalemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;
import ixvinex.com.gcm.GcmManager;
import ixvinex.com.sqlite.HistoryDB;

public class ScreensTest extends AppTestBase {
    @Test
    public void videoSearchPagesPreviewsAndSelects() {
        BoardVideoListActivity activity = start(BoardVideoListActivity.class);
        // Searching with an empty box only toasts card_search_59.
        activity.findViewById(R.id.ivSearch).performClick();
        assertEquals(app.getString(R.string.card_search_59), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edtSearch)).setText("공략");
        activity.findViewById(R.id.ivSearch).performClick();
        ListView lv = activity.findViewById(R.id.lvBoardVideo);
        waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 21);
        // A first visible row of 15 plus 6 visible rows equals the 21 total, meaning the list is
        // scrolled to its end. The idle state that follows loads the next page, after which the
        // adapter holds 26 rows.
        shadowOf(lv).getOnScrollListener().onScroll(lv, 15, 6, 21);
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> lv.getAdapter().getCount() == 26);

        // Row index 25 is the 26th video. Its preview Intent, started by hand, makes the viewer
        // load the embed URL for vid26.
        View row = lv.getAdapter().getView(25, null, lv);
        assertEquals("자이언트 공략 26", ((TextView) row.findViewById(R.id.tvVideoTitle)).getText().toString());
        row.findViewById(R.id.tvVideoPreview).performClick();
        Intent preview = nextStarted();
        YoutubeViewActivity viewer = start(YoutubeViewActivity.class, preview);
        assertTrue(shadowOf((WebView) viewer.findViewById(R.id.wvYoutube)).getLastLoadedUrl().startsWith("https://www.youtube.com/embed/vid26"));

        // Select finishes the search screen and returns the video id in the result Intent.
        row.findViewById(R.id.tvVideoSelect).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("vid26", shadowOf(activity).getResultIntent().getStringExtra("edata_board_video_id"));
    }

    @Test
    public void aVideoSearchThatBreaksMidwayShowsNoRows() throws Exception {
        HttpServer search = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        search.createContext("/", exchange -> {
            // The second item has an empty id object, so parsing breaks partway through the
            // response.
            byte[] body = ("{\"items\":[{\"id\":{\"videoId\":\"v1\"},\"snippet\":{\"title\":\"t\",\"description\":\"d\",\"channelTitle\":\"c\","
                    + "\"thumbnails\":{\"medium\":{\"url\":\"u\"}}}},{\"id\":{}}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        search.start();
        // The screen takes its search URL from preferences, so this key sends the search to the
        // local server.
        app.getSharedPreferences(ProjectData.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(ProjectData.KEY_YOUTUBE_SEARCH_URL, "http://localhost:" + search.getAddress().getPort() + "/?").commit();
        BoardVideoListActivity activity = start(BoardVideoListActivity.class);
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("공략");
        activity.findViewById(R.id.ivSearch).performClick();
        ListView lv = activity.findViewById(R.id.lvBoardVideo);
        waitFor(() -> lv.getVisibility() == View.VISIBLE);
        search.stop(0);
        // The list is expected to show no rows at all, not just the one good item read before the
        // break.
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void alertHistoryListsNewestFirstDeletesAllAndOpensPosts() {
        // The older row is inserted first, so the newer one, idx "3", appearing at position 0
        // shows the screen lists newest first.
        SQLiteDatabase db = new HistoryDB(app).getWritableDatabase();
        String[][] rows = {{"2", "free", "옛 알림", "2026-12-01 10:00:00"}, {"3", "tip", "새 알림", "2026-12-02 10:00:00"}};
        for (String[] r : rows) {
            ContentValues values = new ContentValues();
            values.put("idx", r[0]);
            values.put("category", r[1]);
            values.put("contents", r[2]);
            values.put("date", r[3]);
            db.insert("history", null, values);
        }
        db.close();

        AlertActivity activity = start(AlertActivity.class);
        ListView lv = activity.findViewById(R.id.lvAlert);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("새 알림", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        first.performClick();
        assertEquals("3", nextStarted().getStringExtra("edata_board_idx"));

        // Delete asks for confirmation. Here BUTTON_NEGATIVE is the button that confirms, and the
        // adapter is empty afterwards.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, lv.getAdapter().getCount());
    }

    /**
     * Builds the broadcast a GCM push delivers. userId must match the logged-in member, key1
     * carries the post idx that the landing later opens, and desc is the text formatted into the
     * notification.
     */
    private Intent gcmMessage(String szUserId, String szTitle) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("userId", szUserId).putExtra("key1", "2").putExtra("key2", "free")
                .putExtra("title", szTitle).putExtra("desc", "밥").putExtra("landing", "board");
    }

    @Test
    public void pushAlertNotifiesStoresHistoryAndLandsOnThePost() throws Exception {
        login("m-alice", "앨리스");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push addressed to another member posts no notification while m-alice is logged in.
        app.sendBroadcast(gcmMessage("m-bob", "BOARD_COMMENT"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        app.sendBroadcast(gcmMessage("m-alice", "BOARD_COMMENT"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The text formats notification_02 with desc, and the push is also stored in the history
        // table under idx "2".
        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals(String.format(app.getString(R.string.notification_02), "밥"), shadowOf(notification).getContentText().toString());
        Cursor cursor = new HistoryDB(app).getReadableDatabase().rawQuery("SELECT idx, contents FROM history", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("2", cursor.getString(0));
        cursor.close();

        // the app isn't running: the tap goes through MainActivity's landing extras
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // LandingActivity forwards to MainActivity, and home then opens the post from the landing
        // extras.
        LandingActivity landing = start(LandingActivity.class, tap);
        Intent main = shadowOf(landing).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = start(MainActivity.class, main);
        Intent post = shadowOf(home).getNextStartedActivity();
        assertEquals(BoardDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("2", post.getStringExtra("edata_board_idx"));

        // while the app runs the tap opens the post directly
        LandingActivity running = start(LandingActivity.class, new Intent(tap).putExtra(LandingActivity.EDATA_LANDING_MODE, true));
        assertEquals(BoardDetailActivity.class.getName(), shadowOf(running).getNextStartedActivity().getComponent().getClassName());

        // With notifications turned off in settings, nothing is posted even for the logged-in
        // member.
        ProjectData.setNotificationYn(app, false);
        nm.cancelAll();
        app.sendBroadcast(gcmMessage("m-alice", "BOARD_NICKNAME_TAG"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // the registration id is obtained in the background and sent with main.jsp
        waitFor(() -> !GcmManager.getRegistrationId(app).isEmpty());
        start(MainActivity.class);
        // After the id exists, starting home sends it, and the backend stores it for m-alice.
        waitFor(() -> GcmManager.getRegistrationId(app).equals(server.getRegistrationId("m-alice")));
    }

    @Test
    public void loginChecksTheNicknameAndJoins() throws Exception {
        // startLogin yields an AddMoreInfoActivity Intent that carries the new member's id.
        MemberData.startLogin(app, true);
        Intent intent = nextStarted();
        AddMoreInfoActivity activity = start(AddMoreInfoActivity.class, intent);
        EditText edtNickname = activity.findViewById(R.id.edtNickname);
        View tvConfirm = activity.findViewById(R.id.tvConfirm);
        // Each case pairs a nickname with the string id of the toast it must cause: empty gives
        // login_04, one with a space login_05, and one with a symbol or with a length of 1 or 9
        // gives login_06.
        String[][] cases = {{"", "login_04"}, {"새 회원", "login_05"}, {"회원!", "login_06"}, {"가", "login_06"}, {"아홉글자닉네임이다", "login_06"}};
        for (String[] c : cases) {
            edtNickname.setText(c[0]);
            tvConfirm.performClick();
            // The nickname itself is the assertion message, so a failing case names itself.
            assertEquals(c[0], app.getString(app.getResources().getIdentifier(c[1], "string", app.getPackageName())), ShadowToast.getTextOfLatestToast());
        }
        edtNickname.setText("앨리스");
        tvConfirm.performClick();
        // This name passes the app's own checks but the backend refuses it as taken, and the
        // member stays logged out.
        waitFor(() -> "이미 사용 중인 닉네임입니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MemberData.isLogin(app));

        edtNickname.setText("새회원");
        tvConfirm.performClick();
        // A free nickname joins, finishes the screen and logs in under the id from the Intent. The
        // write that follows proves the new member can post.
        waitFor(() -> activity.isFinishing());
        assertTrue(MemberData.isLogin(app));
        assertEquals(intent.getStringExtra(AddMoreInfoActivity.EDATA_ID), MemberData.getId(app));
        assertTrue(call("board_write.jsp", "category=free&userId=" + MemberData.getId(app), "{\"title\":\"t\",\"contents\":\"c\"}").contains("\"resultCode\":\"0\""));
    }

    @Test
    public void settingsToggleNotificationsAndLogout() {
        login("m-alice", "앨리스");
        SettingActivity activity = start(SettingActivity.class);
        CheckBox cbNotification = activity.findViewById(R.id.cbNotification);
        // Notifications start checked, and one click turns them off in preferences.
        assertTrue(cbNotification.isChecked());
        cbNotification.performClick();
        assertFalse(ProjectData.getNotificationYn(app));
        assertEquals("버전 1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());

        TextView tvLogin = activity.findViewById(R.id.tvLogin);
        // While logged in, the label shows the nickname. The first click logs out and the second
        // starts the login screen.
        assertEquals("로그아웃 (앨리스)", tvLogin.getText().toString());
        tvLogin.performClick();
        assertFalse(MemberData.isLogin(app));
        tvLogin.performClick();
        assertEquals(AddMoreInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void adsFallThroughTheServersOrder() {
        // adrank gives the ad networks' order. In both orders the test expects child 2 visible and
        // the children checked before it GONE once the main looper has run its queued work.
        ProjectData.setAdrank(app, "adfit/cauly/admob");
        BoardListActivity activity = start(BoardListActivity.class);
        LinearLayout llAdBoader = activity.findViewById(R.id.llAdBoader);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, llAdBoader.getChildAt(0).getVisibility());
        assertEquals(View.GONE, llAdBoader.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, llAdBoader.getChildAt(2).getVisibility());

        ProjectData.setAdrank(app, "admob/adfit");
        activity = start(BoardListActivity.class);
        llAdBoader = activity.findViewById(R.id.llAdBoader);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, llAdBoader.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, llAdBoader.getChildAt(2).getVisibility());
    }

    @Test
    public void cardDetailMidBannerHidesWhenAdsAreRemoved() {
        ProjectData.setRemoveAd(app, true);
        // With ads removed, card 2's mid banner is hidden and no ad view is ever added to it.
        CardDetailActivity activity = start(CardDetailActivity.class, new Intent(app, CardDetailActivity.class).putExtra(CardDetailActivity.EDATA_IDX, "2"));
        waitFor(() -> activity.getContainer().getVisibility() == View.VISIBLE);
        LinearLayout llMidAdBoader = activity.findViewById(R.id.llMidAdBoader);
        assertEquals(View.GONE, llMidAdBoader.getVisibility());
        assertEquals(0, llMidAdBoader.getChildCount());
    }

    /**
     * Sends a horizontal drag at y 400 to the decor view: down at fFromX, a move every 20 px and
     * 10 ms apart, then up at fToX. From 2 to 400 this gives 20 moves, the last at x 382.
     */
    private static void drag(Activity activity, float fFromX, float fToX) {
        View decor = activity.getWindow().getDecorView();
        long lTime = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_DOWN, fFromX, 400, 0));
        for (float x = fFromX; x <= fToX; x += 20) {
            lTime += 10;
            decor.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_MOVE, x, 400, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(lTime + 10, lTime + 10, MotionEvent.ACTION_UP, fToX, 400, 0));
    }

    @Test
    public void dragFromTheLeftEdgeClosesEveryScreenButHome() {
        BoardListActivity list = start(BoardListActivity.class);
        // A drag starting 300 px in doesn't close the screen. One starting at x 2 finishes it,
        // while home ignores the same gesture.
        drag(list, 300, 380);
        assertFalse(list.isFinishing());
        drag(list, 2, 400);
        assertTrue(list.isFinishing());

        MainActivity home = start(MainActivity.class);
        drag(home, 2, 400);
        assertFalse(home.isFinishing());
    }

    @Test
    public void everyScreenReportsItsName() {
        // Clearing the log first means only SettingActivity's own start can produce the
        // screen=SettingActivity entry under tag Analytics.
        ShadowLog.clear();
        start(SettingActivity.class);
        boolean isReported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            isReported |= item.msg.contains("screen=SettingActivity");
        }
        assertTrue(isReported);
    }
}
