/*
 * Exercises the post writer with a member signed in before each test. It covers formatting buttons
 * that insert tags at the cursor, card, video and image attachments, validation toasts, draft
 * handling on back, and editing both plain and deck posts. Pickers are answered by feeding a
 * RESULT_OK intent back into the pending startActivityForResult. The saved post is checked by
 * querying the detail endpoint with call. The last test follows the edit path from the detail
 * screen, through the deck builder, back into the writer.
 */
package ixvinex.com.royalemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;

public class BoardWriteTest extends AppTestBase {
    /**
     * Every test writes as the same member, so this login has to run before any screen starts.
     */
    @Before
    public void loginAlice() {
        login("m-alice", "앨리스");
    }

    /**
     * The writer is used right after start, without the visibility wait the list and card screens
     * need.
     */
    private BoardWriteActivity openWriter(String szCategory) {
        Intent intent = new Intent(app, BoardWriteActivity.class);
        intent.putExtra("edata_board_category", szCategory);
        return start(BoardWriteActivity.class, intent);
    }

    /**
     * Reads the body field as plain text, including any tags the buttons inserted.
     */
    private static String contents(Activity activity) {
        return ((EditText) activity.findViewById(R.id.edtContents)).getText().toString();
    }

    /** Answers the screen's last startActivityForResult with RESULT_OK and the given extras. */
    private static void answer(Activity activity, Intent data) {
        // Takes the pending request off the shadow queue, so each call consumes one picker launch.
        // With nothing pending the field access throws a NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void writesAPostWithTagsImageAndVideoThenOpensIt() throws Exception {
        BoardWriteActivity activity = openWriter("tip");
        ((EditText) activity.findViewById(R.id.edtTitle)).setText("새 팁");
        EditText edtContents = activity.findViewById(R.id.edtContents);
        edtContents.setText("본문 ");
        // Puts the cursor at the end so the inserted tags land after the text, which the endsWith
        // check relies on.
        edtContents.setSelection(edtContents.length());

        // Each format button inserts an empty tag pair and leaves the cursor between the two tags.
        // The final detail check proves this: the font pair sits inside the big pair, and the card
        // tag sits inside the font pair.
        activity.findViewById(R.id.llBigFont).performClick();
        assertTrue(contents(activity).endsWith("<big></big>"));
        activity.findViewById(R.id.llColorFont).performClick();
        // The positive button of the color dialog accepts the default white.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(contents(activity), contents(activity).contains("<font color='#FFFFFF'></font>"));

        // The card picker result (index 8, name, image code 0008) becomes a tag that repeats the
        // index and image code, followed by the card name.
        activity.findViewById(R.id.llLinkTag).performClick();
        answer(activity, new Intent().putExtra("edata_idx", "8").putExtra("edata_name", "자이언트").putExtra("edata_img_url", "0008"));
        assertTrue(contents(activity).contains("<@#tAg!='card:~:8:~:0008'@#tAg!>card:~:8:~:0008</@#tAg!> 자이언트"));

        // Child 0 of each attachment strip is its add button, so one returned video makes 2
        // children.
        LinearLayout llAddVideo = activity.findViewById(R.id.llAddVideo);
        llAddVideo.getChildAt(0).performClick();
        answer(activity, new Intent().putExtra("edata_board_video_id", "vid03").putExtra("edata_board_video_thumbnail_url", "http://t/3.jpg"));
        assertEquals(2, llAddVideo.getChildCount());

        Uri uri = Uri.parse("content://gallery.local/images/7");
        // Records every thread that reads the image bytes, so the test can prove the read never
        // runs on the main looper thread.
        List<Thread> readers = new ArrayList<>();
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                readers.add(Thread.currentThread());
                return super.read(b, off, len);
            }
        });
        LinearLayout llAddImage = activity.findViewById(R.id.llAddBoardImage);
        llAddImage.getChildAt(0).performClick();
        answer(activity, new Intent().setData(uri));
        // The image is handled asynchronously, so the strip is polled until the new thumbnail
        // appears.
        waitFor(() -> llAddImage.getChildCount() == 2);
        assertFalse(readers.contains(Looper.getMainLooper().getThread()));

        // Confirm posts the draft, finishes the writer and opens the new post. Its detail must
        // hold the title, the video id, an uploaded image URL and the nested tags in insertion
        // order.
        activity.findViewById(R.id.llConfirm).performClick();
        waitFor(() -> activity.isFinishing());
        Intent opened = nextStarted();
        assertEquals(BoardDetailActivity.class.getName(), opened.getComponent().getClassName());
        String szPost = call("board_detail.jsp", "idx=" + opened.getStringExtra("edata_board_idx"), null);
        assertTrue(szPost, szPost.contains("\"title\":\"새 팁\"") && szPost.contains("\"video_id\":\"vid03\"")
                && szPost.contains("https:\\/\\/storage.example\\/sample-bucket\\/royalemaster\\/board\\/") && szPost.contains("<big><font color='#FFFFFF'><@#tAg!='card:~:8:~:0008'"));
        // A successful post stamps the repeat-post time that the one-minute check in the rules
        // test reads.
        assertTrue(ProjectData.getRepeatBoard(app) > 0);
    }

    @Test
    public void anImageTheDecoderCannotReadFailsItsUpload() {
        // With invalid image data refused, decoding the four bytes fails. The latest dialog closes
        // and no thumbnail is added, leaving only the add button.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        BoardWriteActivity activity = openWriter("free");
        Uri uri = Uri.parse("content://gallery.local/images/8");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        LinearLayout llAddImage = activity.findViewById(R.id.llAddBoardImage);
        llAddImage.getChildAt(0).performClick();
        answer(activity, new Intent().setData(uri));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, llAddImage.getChildCount());
    }

    @Test
    public void checksEveryRuleBeforePosting() {
        BoardWriteActivity activity = openWriter("free");
        View llConfirm = activity.findViewById(R.id.llConfirm);
        llConfirm.performClick();
        assertEquals(app.getString(R.string.forums_05), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edtTitle)).setText("제목");
        llConfirm.performClick();
        assertEquals(app.getString(R.string.forums_06), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edtContents)).setText("내용");

        Spinner spnCategory = activity.findViewById(R.id.spnCategory);
        spnCategory.setSelection(2);
        // A spinner selection only reaches the screen once the main looper runs its posted
        // callback, so each change is followed by idle.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        llConfirm.performClick();
        assertEquals(app.getString(R.string.forums_39), ShadowToast.getTextOfLatestToast());
        spnCategory.setSelection(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        llConfirm.performClick();
        assertEquals(app.getString(R.string.forums_64), ShadowToast.getTextOfLatestToast());

        spnCategory.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A repeat-post time one minute ago still blocks posting. Setting it to 0 clears the
        // block, as the next check gets past it.
        ProjectData.setRepeatBoard(app, System.currentTimeMillis() - 60 * 1000);
        llConfirm.performClick();
        assertEquals(app.getString(R.string.forums_50), ShadowToast.getTextOfLatestToast());

        ProjectData.setRepeatBoard(app, 0);
        // Once logged out, confirm sends the user to the extra-info screen instead of posting.
        MemberData.startLogout(app);
        llConfirm.performClick();
        assertEquals(AddMoreInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A deck post needs the selectedCards and arena extras that the deck builder passes on.
        // One card map is enough to reach the forums_49 rule.
        ArrayList<java.util.HashMap<String, String>> cards = new ArrayList<>();
        java.util.HashMap<String, String> card = new java.util.HashMap<>();
        card.put("idx", "1"); card.put("elixir", "3"); card.put("img", "0001"); card.put("level", "9"); card.put("rarity", "일반"); card.put("name", "기사");
        cards.add(card);
        Intent intent = new Intent(app, BoardWriteActivity.class).putExtra("edata_board_category", "deck").putExtra("selectedCards", cards).putExtra("arena", 2);
        activity = start(BoardWriteActivity.class, intent);
        ((EditText) activity.findViewById(R.id.edtTitle)).setText("덱");
        ((EditText) activity.findViewById(R.id.edtContents)).setText("짧은 설명");
        activity.findViewById(R.id.llConfirm).performClick();
        assertEquals(app.getString(R.string.forums_49), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeepsOrDiscardsTheDraft() {
        BoardWriteActivity activity = openWriter("free");
        ((EditText) activity.findViewById(R.id.edtContents)).setText("쓰다 만 글");
        // The neutral button keeps the draft and closes the screen, and reopening the writer
        // restores the text. On the second back, the negative button discards the draft and leaves
        // the saved draft empty.
        activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());

        activity = openWriter("free");
        assertEquals("쓰다 만 글", contents(activity));
        activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", ProjectData.getTempSave(app));
    }

    @Test
    public void authorEditsAPostAndADeckPost() throws Exception {
        // Post 2 must show the modify button to the signed-in member. The button opens the writer
        // in update mode.
        BoardDetailActivity detail = start(BoardDetailActivity.class, new Intent(app, BoardDetailActivity.class).putExtra("edata_board_idx", "2"));
        waitFor(() -> detail.getContainer().getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvModify).getVisibility());
        detail.findViewById(R.id.tvModify).performClick();
        Intent edit = nextStarted();
        assertEquals("update", edit.getStringExtra("edata_board_mode"));

        BoardWriteActivity writer = start(BoardWriteActivity.class, edit);
        EditText edtTitle = writer.findViewById(R.id.edtTitle);
        assertEquals("첫 글입니다", edtTitle.getText().toString());
        // In update mode the title is prefilled and the confirm label becomes forums_37. Saving
        // must reopen the same post index and store the new title.
        assertEquals(app.getString(R.string.forums_37), ((TextView) writer.findViewById(R.id.tvConfirm)).getText().toString());
        edtTitle.setText("고친 제목");
        writer.findViewById(R.id.llConfirm).performClick();
        waitFor(() -> writer.isFinishing());
        assertEquals("2", nextStarted().getStringExtra("edata_board_idx"));
        assertTrue(call("board_detail.jsp", "idx=2", null).contains("\"title\":\"고친 제목\""));

        // Post 9 is a deck post, so modify goes to the deck builder with its 8 cards. The
        // builder's complete action passes index 9 on to the writer. Saving without changes leaves
        // the post reporting arena 3.
        BoardDetailActivity deck = start(BoardDetailActivity.class, new Intent(app, BoardDetailActivity.class).putExtra("edata_board_idx", "9"));
        waitFor(() -> deck.getContainer().getVisibility() == View.VISIBLE);
        deck.findViewById(R.id.tvModify).performClick();
        edit = nextStarted();
        assertEquals(DeckBuilderActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(8, ((ArrayList<?>) edit.getSerializableExtra("selectedCards")).size());
        DeckBuilderActivity builder = start(DeckBuilderActivity.class, edit);
        waitFor(() -> builder.getContainer().getVisibility() == View.VISIBLE);
        assertEquals("8 / 8", ((TextView) builder.findViewById(R.id.tvCardsCount)).getText().toString());
        shadowOf(builder).clickMenuItem(R.id.action_comp);
        Intent deckWrite = nextStarted();
        assertEquals("9", deckWrite.getStringExtra("edata_board_idx"));
        BoardWriteActivity deckWriter = start(BoardWriteActivity.class, deckWrite);
        deckWriter.findViewById(R.id.llConfirm).performClick();
        waitFor(() -> deckWriter.isFinishing());
        assertTrue(call("board_detail.jsp", "idx=9", null).contains("\"arena\":\"3\""));
    }
}
