/*
 * Covers the card screens: the card list in info and select modes, the deck builder, the card
 * detail view with its stats table, counters and video, and the comments under a card. Screens
 * start through startLoaded, which waits for the base container to show. Grids are read by
 * inflating each adapter position. Comment tests seed rows through the comment endpoint with call,
 * then check paging, posting with a card tag, reporting, deleting and a moderator ban.
 */
package ixvinex.com.royalemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardTest extends AppTestBase {
    /**
     * The grid has no id of its own; it is taken as child 0 of the llListBoader container.
     */
    private static GridView grid(Activity activity) {
        return (GridView) ((LinearLayout) activity.findViewById(R.id.llListBoader)).getChildAt(0);
    }

    /**
     * Inflates every grid position and reads its name label, so the list follows the adapter order
     * after each sort.
     */
    private static List<String> names(GridView grid) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            list.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvName)).getText().toString());
        }
        return list;
    }

    /**
     * Passes the position both as the position and as the row id when firing the click.
     */
    private static void tap(GridView grid, int nPosition) {
        grid.performItemClick(grid.getAdapter().getView(nPosition, null, grid), nPosition, nPosition);
    }

    /**
     * Works only for screens extending BaseActivity; any other class fails the cast inside the
     * wait.
     */
    private <T extends Activity> T startLoaded(Class<T> cls, Intent intent) {
        T activity = start(cls, intent);
        waitFor(() -> ((BaseActivity) activity).getContainer().getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void cardInfoSortsAndOpensOrSelectsCards() {
        CardInfoActivity activity = startLoaded(CardInfoActivity.class, new Intent(app, CardInfoActivity.class).putExtra("edata_mode", "mode_info"));
        GridView grid = grid(activity);
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("궁수", names(grid).get(0));

        // The first elixir tap must end the grid with one of two cards whose relative order may
        // vary. A second tap must put first an item whose value parses to at least 8.
        activity.findViewById(R.id.llSortElixir).performClick();
        waitFor(() -> "자이언트".equals(names(grid).get(9)) || "마녀".equals(names(grid).get(9)));
        activity.findViewById(R.id.llSortElixir).performClick();
        waitFor(() -> Integer.parseInt(String.valueOf(grid.getAdapter().getItem(0))) >= 8);
        // The arena sort ends with the ice wizard card. Tapping position 9 in info mode then opens
        // the detail screen with index 9.
        activity.findViewById(R.id.llSortArena).performClick();
        waitFor(() -> "아이스 위자드".equals(names(grid).get(9)));

        tap(grid, 9);
        Intent intent = nextStarted();
        assertEquals(CardDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("9", intent.getStringExtra(CardInfoActivity.EDATA_IDX));

        // In select mode a tap finishes the screen instead. It returns the card's index, name and
        // image code as the result extras that the writer and comment pickers consume.
        CardInfoActivity select = startLoaded(CardInfoActivity.class, new Intent(app, CardInfoActivity.class).putExtra("edata_mode", "mode_select"));
        tap(grid(select), 0);
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("2", result.getStringExtra("edata_idx"));
        assertEquals("궁수", result.getStringExtra("edata_name"));
        assertEquals("0002", result.getStringExtra("edata_img_url"));
    }

    @Test
    public void deckBuilderLimitsCardsAndLevelsThenCompletes() {
        DeckBuilderActivity activity = startLoaded(DeckBuilderActivity.class, new Intent(app, DeckBuilderActivity.class));
        GridView grid = grid(activity);
        TextView tvCardsCount = activity.findViewById(R.id.tvCardsCount);
        LinearLayout llSelectCards = activity.findViewById(R.id.llSelectCards);
        // Nine taps on different cards stop at 8 selected, so the ninth card is refused.
        for (int i = 0; i < 9; i++) {
            tap(grid, i);
        }
        assertEquals("8 / 8", tvCardsCount.getText().toString());
        assertEquals(8, llSelectCards.getChildCount());

        // Tapping a card already in the deck raises its level. One tap gives LEVEL 2, and 20 more
        // would reach 22, but the level stops at 15.
        tap(grid, 0);
        TextView tvLevel = llSelectCards.getChildAt(0).findViewById(R.id.tvName);
        assertEquals("LEVEL 2", tvLevel.getText().toString());
        for (int i = 0; i < 20; i++) {
            tap(grid, 0);
        }
        assertEquals("LEVEL 15", tvLevel.getText().toString());

        // Tapping a chosen card removes it, leaving 7, and complete then gives card_13. Tapping
        // card 8 refills the deck and updates the average elixir line.
        llSelectCards.getChildAt(1).performClick();
        assertEquals("7 / 8", tvCardsCount.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_comp);
        assertEquals(app.getString(R.string.card_13), ShadowToast.getTextOfLatestToast());
        tap(grid, 8);
        String szAverage = ((TextView) activity.findViewById(R.id.tvTotElixir)).getText().toString();
        assertTrue(szAverage, szAverage.startsWith(app.getString(R.string.card_11)));

        // With 8 cards, complete still fails first on the arena (card_14) and then on the deck
        // type (card_15). Arena position 4 is sent as arena 3, and deck type position 2 is sent as
        // sub-category funny.
        shadowOf(activity).clickMenuItem(R.id.action_comp);
        assertEquals(app.getString(R.string.card_14), ShadowToast.getTextOfLatestToast());
        ((Spinner) activity.findViewById(R.id.spnArena)).setSelection(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_comp);
        assertEquals(app.getString(R.string.card_15), ShadowToast.getTextOfLatestToast());
        ((Spinner) activity.findViewById(R.id.spnDeckType)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_comp);

        Intent intent = nextStarted();
        assertEquals(BoardWriteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("arena", -1));
        assertEquals("funny", intent.getStringExtra("edata_board_sub_category"));
        ArrayList<?> cards = (ArrayList<?>) intent.getSerializableExtra("selectedCards");
        assertEquals(8, cards.size());
        // The capped level travels in the card map as the string 15.
        assertEquals("15", ((HashMap<?, ?>) cards.get(0)).get("level"));
    }

    private CardDetailActivity openCard(String szIdx) {
        return startLoaded(CardDetailActivity.class, new Intent(app, CardDetailActivity.class).putExtra(CardDetailActivity.EDATA_IDX, szIdx));
    }

    @Test
    public void cardDetailShowsStatsTableCountersAndVideo() {
        // Card 1 fills its name, arena and both info blocks. The stats table is polled because it
        // fills after the rest, and it ends with 5 children.
        CardDetailActivity activity = openCard("1");
        assertEquals("기사", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("훈련캠프", ((TextView) activity.findViewById(R.id.tvArena)).getText().toString());
        assertTrue(texts(activity.findViewById(R.id.llCardInfo01)).toString().contains("공격 속도"));
        assertTrue(texts(activity.findViewById(R.id.llCardInfo02)).toString().contains("공격 대상"));
        waitFor(() -> ((LinearLayout) activity.findViewById(R.id.llCardTableBoader)).getChildCount() == 5);
        assertEquals("체력", ((TextView) activity.findViewById(R.id.tvType1)).getText().toString());

        // Two counter cards are shown, and the first one opens card 5.
        LinearLayout llCounterCard = activity.findViewById(R.id.llCounterCard);
        assertEquals(2, llCounterCard.getChildCount());
        llCounterCard.getChildAt(0).performClick();
        assertEquals("5", nextStarted().getStringExtra(CardDetailActivity.EDATA_IDX));

        ListView lv = activity.findViewById(R.id.lvCardDetail);
        // The video thumbnail lives in the list header at adapter position 0. It opens the video
        // screen with the video id, while the mid ad area stays gone.
        View header = ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv);
        header.findViewById(R.id.ivVideoThumbnail).performClick();
        Intent video = nextStarted();
        assertEquals(YoutubeViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("vid01", video.getStringExtra("edata_youtobe_id"));
        assertEquals(View.GONE, activity.findViewById(R.id.llMidAdBoader).getVisibility());
    }

    /**
     * Converts a comment index into an adapter position by skipping the header views.
     */
    private static View commentRow(ListView lv, int nPosition) {
        return lv.getAdapter().getView(nPosition + lv.getHeaderViewsCount(), null, lv);
    }

    @Test
    public void cardCommentsPageAddDeleteAndReport() throws Exception {
        // Eleven seeded comments make the first load show 12 adapter items. The previous-comments
        // link in the header then adds one more and brings the oldest, c0, to the top.
        for (int i = 0; i < 11; i++) {
            call("comment_insert.jsp", "foreignIdx=2&category=CARD&userId=m-bob", "{\"contents\":\"c" + i + "\"}");
        }
        CardDetailActivity activity = openCard("2");
        ListView lv = activity.findViewById(R.id.lvCardDetail);
        waitFor(() -> lv.getAdapter().getCount() == 12);
        View header = lv.getAdapter().getView(0, null, lv);
        header.findViewById(R.id.llPrefComment).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 13);
        assertEquals("c0", ((TextView) commentRow(lv, 0).findViewById(R.id.tvCommentContents)).getText().toString());

        // Sending while logged out goes to the extra-info screen. After login, sending with no
        // text gives the board_06 toast.
        activity.findViewById(R.id.tvCommentSend).performClick();
        assertEquals(AddMoreInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        login("m-alice", "앨리스");
        activity.findViewById(R.id.tvCommentSend).performClick();
        assertEquals(app.getString(R.string.board_06), ShadowToast.getTextOfLatestToast());

        // a card tag in a comment links to that card's screen
        activity.findViewById(R.id.tvLinkTag).performClick();
        // Answers the card picker so the comment carries a card tag. The posted comment, at index
        // 11, renders that tag as a URL span, and clicking the span opens that card's detail.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("edata_idx", "8").putExtra("edata_name", "자이언트").putExtra("edata_img_url", "0008"));
        activity.findViewById(R.id.tvCommentSend).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 14);
        TextView tvContents = commentRow(lv, 11).findViewById(R.id.tvCommentContents);
        URLSpan[] links = ((Spanned) tvContents.getText()).getSpans(0, tvContents.length(), URLSpan.class);
        links[0].onClick(tvContents);
        Intent tag = nextStarted();
        CardDetailActivity tagged = startLoaded(CardDetailActivity.class, tag);
        assertEquals("자이언트", ((TextView) tagged.findViewById(R.id.tvName)).getText().toString());

        // report someone else's comment: the reason needs 5 characters
        commentRow(lv, 10).findViewById(R.id.tvCommentFeatures).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edtReason = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        edtReason.setText("욕");
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.forums_75), ShadowToast.getTextOfLatestToast());
        commentRow(lv, 10).findViewById(R.id.tvCommentFeatures).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("광고 댓글입니다");
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> app.getString(R.string.board_14).equals(ShadowToast.getTextOfLatestToast()));
        login("m-admin", "운영자");
        assertTrue(call("comment_report_list.jsp", "userId=m-admin", null).contains("광고 댓글입니다"));

        // delete the own comment
        login("m-alice", "앨리스");
        commentRow(lv, 11).findViewById(R.id.tvCommentFeatures).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> lv.getAdapter().getCount() == 13);
        assertEquals(app.getString(R.string.board_11), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moderatorBansACardCommenter() throws Exception {
        // As moderator, a long press on the first comment row opens a menu whose item 1 bans the
        // author. Afterwards that member's next comment returns result code 4.
        login("m-admin", "운영자");
        CardDetailActivity activity = openCard("1");
        ListView lv = activity.findViewById(R.id.lvCardDetail);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        longPress(lv, lv.getHeaderViewsCount(), R.id.tvCommentFeatures);
        assertEquals("작성자 영구정지", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getItem(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "영구정지했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("comment_insert.jsp", "foreignIdx=1&category=CARD&userId=m-alice", "{\"contents\":\"x\"}").contains("\"resultCode\":\"4\""));
    }
}
