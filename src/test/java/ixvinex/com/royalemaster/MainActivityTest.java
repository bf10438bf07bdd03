/*
 * Drives MainActivity, the home screen, under Robolectric against the test backend. Each test
 * starts the launcher activity and waits until one of three things happens: its content shows, the
 * activity finishes, or an alert dialog appears. It then checks what the home screen shows and
 * which Intent a click starts. Server settings set before the start (stopApp, alertMsg,
 * minVersionCode, endPopup) decide which dialog that start produces. Some tests start the activity
 * twice in one method and reset ShadowAlertDialog in between, so getLatestAlertDialog returns only
 * the second run's dialog.
 */
package ixvinex.com.royalemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ixvinex.com.data.ProjectData;

public class MainActivityTest extends AppTestBase {
    /**
     * Uses the package's launch Intent rather than a bare class Intent, so home starts the way the
     * launcher would start it. The wait accepts three outcomes because on the lock, update and
     * no-network paths the container never becomes visible, and a wait on visibility alone would
     * not end there.
     */
    private MainActivity startHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = start(MainActivity.class, launch);
        waitFor(() -> activity.getContainer().getVisibility() == View.VISIBLE || activity.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    @Test
    public void homeShowsSeededSectionsAndOpensPosts() {
        MainActivity activity = startHome();
        LinearLayout llRecentBoard = activity.findViewById(R.id.llRecentBoard);
        String szRecent = texts(llRecentBoard).toString();
        // The joined row texts are checked as a prefix, so extra recent rows after these three
        // don't break the test. The message argument prints the whole list if the check fails.
        assertTrue(szRecent, szRecent.startsWith("[[F] 두 번째 자유글, [Q] 아레나 3 덱 추천해주세요, [T] 엘릭서 관리 팁"));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.llStandardDeck)).getChildCount());
        assertTrue(texts(activity.findViewById(R.id.llPopularImage)).contains(activity.getString(R.string.forums_21)));

        // A recent-post row opens BoardDetailActivity with the post's idx as a String extra, here
        // "11" for the first row.
        llRecentBoard.getChildAt(0).findViewById(R.id.llBoard).performClick();
        Intent intent = nextStarted();
        assertEquals(BoardDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("11", intent.getStringExtra("edata_board_idx"));

        // The funny-deck tab swaps which deck list is visible in place, hiding the standard list,
        // rather than opening another screen.
        activity.findViewById(R.id.tvFunnyDeck).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llFunnyDeck).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llStandardDeck).getVisibility());
        // Expects version 1.0 within a float tolerance of 0.001.
        assertEquals(0.0f + 1.0f, ProjectData.getVersion(app), 0.001f);
    }

    @Test
    public void stopAppLocksAndMinVersionAsksForUpdate() throws Exception {
        // The dialog's text comes from alertMsg. It can't be cancelled, so the positive button is
        // the only way out, and that button both finishes home and sets the app-wide m_isFinishApp
        // flag.
        server.setSetting("stopApp", "Y");
        server.setSetting("alertMsg", "점검 중");
        MainActivity activity = startHome();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("점검 중", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(BaseActivity.m_isFinishApp);

        // Clears the lock dialog so that getLatestAlertDialog below can only return the update
        // prompt.
        ShadowAlertDialog.reset();
        server.setSetting("stopApp", "N");
        // A minVersionCode of 99 makes home ask for an update. Its positive button starts an
        // ACTION_VIEW intent and finishes home, and the container stays INVISIBLE throughout.
        server.setSetting("minVersionCode", "99");
        activity = startHome();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertTrue(activity.isFinishing());
        assertEquals(View.INVISIBLE, activity.getContainer().getVisibility());
    }

    @Test
    public void noNetworkOrFailedResultEndsTheApp() {
        // With the backend stopped, the start-up request fails, and a failed result ends the app
        // the same way the lock does, setting m_isFinishApp.
        server.stop();
        MainActivity activity = startHome();
        assertTrue(activity.isFinishing());
        assertTrue(BaseActivity.m_isFinishApp);

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, home shows the not_network_services toast and finishes. start is
        // used here without startHome's wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = start(MainActivity.class);
        assertEquals(app.getString(R.string.not_network_services), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionNoticeStaysUntilConfirmedWithTheBoxTicked() {
        // permissionYn false in the app's preferences makes the permission notice appear when home
        // starts.
        app.getSharedPreferences(ProjectData.PREF_NAME, 0).edit().putBoolean("permissionYn", false).commit();
        MainActivity activity = startHome();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming without ticking the box leaves permissionYn false, so the test starts home
        // again to get a fresh notice.
        dialog.findViewById(R.id.tvPremiConfirm).performClick();
        assertFalse(ProjectData.getPermissionYn(app));

        ShadowAlertDialog.reset();
        activity = startHome();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // llPremiRetry ticks the box. After that, confirming stores permissionYn true and
        // dismisses the dialog.
        dialog.findViewById(R.id.llPremiRetry).performClick();
        dialog.findViewById(R.id.tvPremiConfirm).performClick();
        assertTrue(ProjectData.getPermissionYn(app));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void drawerAndShortcutsOpenTheirScreens() {
        MainActivity activity = startHome();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is already open when the call
        // returns.
        drawer.openDrawer(GravityCompat.START, false);

        // While logged out, the my-board entry leads to AddMoreInfoActivity with a non-empty id
        // extra. The login that follows makes the favorite entry open the list in favorite mode
        // instead.
        activity.findViewById(R.id.llMyBoard).performClick();
        Intent intent = nextStarted();
        assertEquals(AddMoreInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(AddMoreInfoActivity.EDATA_ID).length() > 0);

        login("m-alice", "앨리스");
        activity.findViewById(R.id.llFavorite).performClick();
        assertEquals("favorite", nextStarted().getStringExtra("edata_mode"));

        activity.findViewById(R.id.llBoard09).performClick();
        assertEquals("image", nextStarted().getStringExtra("edata_board_category"));

        activity.findViewById(R.id.llAppRating).performClick();
        assertEquals("market://details?id=ixvinex.com.royalemaster", nextStarted().getDataString());

        // tvMainTop03 shows a dialog of deck kinds. Its funny choice opens the deck category with
        // sub-category funny.
        activity.findViewById(R.id.tvMainTop03).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvFunnyDeck2).performClick();
        intent = nextStarted();
        assertEquals("deck", intent.getStringExtra("edata_board_category"));
        assertEquals("funny", intent.getStringExtra("edata_board_sub_category"));

        // The options menu's two items open the alert history and the settings screens.
        shadowOf(activity).clickMenuItem(R.id.action_alert);
        assertEquals(AlertActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_main);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerThenExitsOnTheSecondPress() throws Exception {
        // A BoardListActivity is set up and stopped first, so it stands for a screen below home
        // that will come back after home exits.
        org.robolectric.android.controller.ActivityController<BoardListActivity> other = org.robolectric.Robolectric.buildActivity(BoardListActivity.class).setup().pause().stop();
        MainActivity activity = startHome();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it: no toast appears and home keeps running.
        activity.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);

        // The first back with the drawer closed shows the appFinish toast and keeps home. The
        // second press finishes it.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.appFinish), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // the exit unwinds: a screen below finishes itself when it comes back
        assertTrue(other.restart().start().resume().get().isFinishing());
    }

    @Test
    public void endPopupShowsTheDefaultClosePopup() throws Exception {
        // With endPopup Y, back shows a dialog carrying the appFinish message instead of the
        // toast, and its negative button finishes home.
        server.setSetting("endPopup", "Y");
        MainActivity activity = startHome();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.appFinish), shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moderatorOpensReportListsFromHome() throws Exception {
        // The report on post 2 is filed as m-bob through call() before home starts, so the
        // moderator's report list has a row for that post.
        call("board_report.jsp", "idx=2&contents=%EC%8A%A4%ED%8C%B8%EC%9E%85%EB%8B%88%EB%8B%A4&userId=m-bob", null);
        login("m-admin", "운영자");
        MainActivity activity = startHome();
        // The moderator box is shown only for a login the backend reports as min "Y", which
        // m-admin is here.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAdnBoader01).getVisibility());
        activity.findViewById(R.id.llAdn01).performClick();
        Intent intent = nextStarted();
        assertEquals(BoardReportListActivity.class.getName(), intent.getComponent().getClassName());

        // nextStarted only records the Intent, so the report list is started by hand to inspect
        // its rows.
        BoardReportListActivity reports = start(BoardReportListActivity.class);
        android.widget.ListView lv = reports.findViewById(R.id.lvBoardReport);
        waitFor(() -> lv.getVisibility() == View.VISIBLE);
        // getView builds row 0 straight from the adapter, so no layout pass is needed to read its
        // texts.
        View row = lv.getAdapter().getView(0, null, lv);
        assertTrue(texts(row).toString(), texts(row).toString().contains("신고한 이유 : 스팸입니다"));
        // A report row opens the reported post, idx "2", in BoardDetailActivity.
        row.findViewById(R.id.llBoard).performClick();
        assertEquals("2", nextStarted().getStringExtra("edata_board_idx"));

        // The second moderator entry opens the comment report list.
        activity.findViewById(R.id.llAdn02).performClick();
        assertEquals(BoardCommentReportListActivty.class.getName(), nextStarted().getComponent().getClassName());
    }
}
