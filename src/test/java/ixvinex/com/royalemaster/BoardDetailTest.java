/*
 * Drives BoardDetailActivity against the backend replacement. Each test opens a post by its idx
 * extra and inspects the adapter's header and comment rows. Actions go through view clicks, long
 * clicks and dialog presses. Their effects are checked on screen, through toasts, texts and
 * started intents, and on the server by calling backend pages directly.
 */
package ixvinex.com.royalemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ixvinex.com.data.ProjectData;

public class BoardDetailTest extends AppTestBase {
    private BoardDetailActivity open(String szIdx) {
        BoardDetailActivity activity = start(BoardDetailActivity.class, new Intent(app, BoardDetailActivity.class).putExtra("edata_board_idx", szIdx));
        // The wait also ends on finishing, because an unknown idx ends with the activity closing
        // rather than showing its container.
        waitFor(() -> activity.getContainer().getVisibility() == View.VISIBLE || activity.isFinishing());
        return activity;
    }

    private static ListView list(BoardDetailActivity activity) {
        return activity.findViewById(R.id.lvBoardDetail);
    }

    private static View header(BoardDetailActivity activity) {
        // Position 0 of the adapter is taken as the post header.
        return list(activity).getAdapter().getView(0, null, list(activity));
    }

    @Test
    public void showsThePostWithTagsVideosAndComments() {
        BoardDetailActivity activity = open("3");
        View header = header(activity);
        assertEquals("엘릭서 관리 팁", ((TextView) header.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) header.findViewById(R.id.tvAuthor)).getText().toString().contains("밥"));
        TextView tvContents = header.findViewById(R.id.tvContents);
        // The contents are expected as spanned text that holds exactly one inline image.
        assertEquals(1, ((Spanned) tvContents.getText()).getSpans(0, tvContents.length(), ImageSpan.class).length);
        assertEquals(View.GONE, header.findViewById(R.id.tvLink).getVisibility());

        activity = open("5");
        LinearLayout llVideos = header(activity).findViewById(R.id.llVideos);
        llVideos.getChildAt(0).performClick();
        // Clicking the first video row starts an activity that carries the id under the extra name
        // YoutubeViewActivity reads.
        assertEquals("vid01", nextStarted().getStringExtra("edata_youtobe_id"));

        activity = open("2");
        ListView lv = list(activity);
        // The comment rows arrive after the screen opens, so the count is awaited rather than read
        // at once.
        waitFor(() -> lv.getAdapter().getCount() == 4);
        assertTrue(((TextView) header(activity).findViewById(R.id.tvCommentCount)).getText().toString().contains("2"));

        BoardDetailActivity missing = open("999");
        // For an idx the backend doesn't have, the activity closes itself.
        assertTrue(missing.isFinishing());
    }

    @Test
    public void commentsObeyTheRepeatLimitAndTagNicknames() throws Exception {
        // Logging in before open lets the screen start as this member.
        login("m-alice", "앨리스");
        BoardDetailActivity activity = open("2");
        ListView lv = list(activity);
        waitFor(() -> lv.getAdapter().getCount() == 4);

        View row = lv.getAdapter().getView(1, null, lv);
        row.findViewById(R.id.tvCommentNickname).performClick();
        EditText edtComment = activity.findViewById(R.id.edtComment);
        // Clicking a commenter's nickname prefills the comment box with a tag for that member, and
        // the assertion compares only this prefix.
        assertTrue(edtComment.getText().toString(), edtComment.getText().toString().startsWith("<@#tAg!='nick:~:m-bob:~:'@#tAg!>nick:~:m-bob:~:밥:~:board</@#tAg!>"));
        edtComment.append("고마워요");
        activity.findViewById(R.id.tvCommentSend).performClick();
        // A successful send adds one row and clears the box; the backend's comment list confirms
        // that the text was stored.
        waitFor(() -> lv.getAdapter().getCount() == 5);
        assertEquals("", edtComment.getText().toString());
        assertTrue(call("comment_list.jsp", "foreignIdx=2&category=BOARD", null).contains("고마워요"));

        edtComment.setText("또 씁니다");
        activity.findViewById(R.id.tvCommentSend).performClick();
        // The toast is read without waiting, so the refusal of an immediate second comment happens
        // before any request.
        assertEquals(app.getString(R.string.board_detail_05), ShadowToast.getTextOfLatestToast());

        // The stored repeat value is set to 0 and m-admin blocks m-alice through block_info.jsp.
        // The next send as m-alice is then expected to end in the forums_54 toast.
        ProjectData.setRepeatComment(app, 0);
        login("m-admin", "운영자");
        call("block_info.jsp", "authorId=m-alice&userId=m-admin", null);
        login("m-alice", "앨리스");
        activity.findViewById(R.id.tvCommentSend).performClick();
        waitFor(() -> app.getString(R.string.forums_54).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void favoriteShareAndReportThePost() throws Exception {
        login("m-bob", "밥");
        BoardDetailActivity activity = open("2");
        View header = header(activity);
        TextView tvFavorite = header.findViewById(R.id.tvFavorite);
        tvFavorite.performClick();
        // The first click marks the post as a favorite, which the label and the favorite list on
        // the backend both show. A second click undoes it, leaving totalCount at 0.
        waitFor(() -> app.getString(R.string.board_detail_03).equals(tvFavorite.getText().toString()));
        assertTrue(call("board_list.jsp", "mode=favorite&userId=m-bob", null).contains("\"idx\":\"2\""));
        tvFavorite.performClick();
        waitFor(() -> app.getString(R.string.board_detail_02).equals(tvFavorite.getText().toString()));
        assertTrue(call("board_list.jsp", "mode=favorite&userId=m-bob", null).contains("\"totalCount\":\"0\""));

        header.findViewById(R.id.tvShare).performClick();
        Intent share = nextStarted();
        // Sharing goes through a chooser, whose wrapped intent carries the post title as its
        // subject.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("첫 글입니다", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

        header.findViewById(R.id.tvReport).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("부적절한 글입니다");
        // The reason is typed into the EditText that is the first child of the dialog's layout,
        // and BUTTON_NEGATIVE submits it.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> app.getString(R.string.board_14).equals(ShadowToast.getTextOfLatestToast()));
        header.findViewById(R.id.tvReport).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("부적절한 글입니다");
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // A second report of the same post is expected to give card_info_detail_22 instead of
        // board_14.
        waitFor(() -> app.getString(R.string.card_info_detail_22).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void moderatorDeletesAComment() throws Exception {
        login("m-admin", "운영자");
        BoardDetailActivity activity = open("2");
        ListView lv = list(activity);
        waitFor(() -> lv.getAdapter().getCount() == 4);
        // As moderator, a long press on a comment's features opens an item list. Item 0, followed
        // by BUTTON_NEGATIVE on the next dialog, removes the comment, so the count goes from 4 to
        // 3.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvCommentFeatures).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertTrue(!call("comment_list.jsp", "foreignIdx=2&category=BOARD", null).contains("환영합니다"));

        // the reload after a delete finds no server: the old rows leave the screen all the same
        List<Thread> requests = new ArrayList<>();
        // Each AsyncTask runs on its own thread. The server is stopped just as the second task is
        // submitted, so the first request succeeds and the second fails.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (requests.size() == 1) {
                server.stop();
            }
            requests.add(new Thread(task));
            requests.get(requests.size() - 1).start();
        });
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvCommentFeatures).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The wait ends once the failed request's thread has died.
        waitFor(() -> requests.size() == 2 && !requests.get(1).isAlive());
        // Equal counts show the list was laid out from the adapter's current data after the failed
        // request.
        assertEquals(lv.getAdapter().getCount(), lv.getChildCount());
    }
}
