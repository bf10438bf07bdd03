/*
 * Drives the board list screen under Robolectric. Each test starts the screen with category and
 * mode extras, waits for the list view to become visible, and then checks rows, sorting, search,
 * paging, the write button and moderator actions. Rows are read back through the list adapter.
 * Screens that actions open are checked through the intents that nextStarted returns. Server state
 * is seeded or verified with call, whose response text is matched with contains.
 */
package ixvinex.com.royalemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class BoardListTest extends AppTestBase {
    /**
     * Builds the launch intent with the category and mode extras, starts the screen and blocks
     * until the first load has shown the list, so callers can read rows right away.
     */
    private BoardListActivity open(String szCategory, String szMode) {
        Intent intent = new Intent(app, BoardListActivity.class);
        intent.putExtra("edata_board_category", szCategory);
        intent.putExtra("edata_mode", szMode);
        BoardListActivity activity = start(BoardListActivity.class, intent);
        waitLoaded(activity);
        return activity;
    }

    /**
     * List visibility serves as the loaded signal. Callers repeat it after each search, sort or
     * refresh; otherwise rows would be read before the new data arrives.
     */
    private static void waitLoaded(BoardListActivity activity) {
        ListView lv = activity.findViewById(R.id.lvBoard);
        waitFor(() -> lv.getVisibility() == View.VISIBLE);
    }

    /**
     * Inflates each adapter position with no convert view, so rows off screen are counted too.
     * Header and footer positions are skipped, and only the trimmed titles of data rows are kept.
     */
    private static List<String> titles(BoardListActivity activity) {
        ListView lv = activity.findViewById(R.id.lvBoard);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItemViewType(i) != AbsListView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                View row = lv.getAdapter().getView(i, null, lv);
                list.add(((android.widget.TextView) row.findViewById(R.id.tvTitle)).getText().toString().trim());
            }
        }
        return list;
    }

    @Test
    public void categoryListSortsSearchesAndOpensPosts() {
        // The default order lists the second post above the first one. The popular tab reverses
        // the pair, which shows that the two sorts differ.
        BoardListActivity activity = open("free", "normal");
        assertEquals(activity.getString(R.string.main_22), activity.getSupportActionBar().getTitle());
        assertEquals("[두 번째 자유글, 첫 글입니다]", titles(activity).toString());

        activity.findViewById(R.id.tvPopular).performClick();
        waitLoaded(activity);
        assertEquals("[첫 글입니다, 두 번째 자유글]", titles(activity).toString());

        shadowOf(activity).clickMenuItem(R.id.action_search);
        // Searching with an empty field must only produce the card_search_59 toast.
        activity.findViewById(R.id.tvSearch).performClick();
        assertEquals(app.getString(R.string.card_search_59), ShadowToast.getTextOfLatestToast());
        // Picks item 1 in the search-mode dialog. Under that mode the first term matches no post
        // and the second term matches both posts.
        activity.findViewById(R.id.tvSearchMode).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("밥");
        activity.findViewById(R.id.tvSearch).performClick();
        waitLoaded(activity);
        assertEquals("[]", titles(activity).toString());
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("앨리");
        activity.findViewById(R.id.tvSearch).performClick();
        waitLoaded(activity);
        assertEquals("[두 번째 자유글, 첫 글입니다]", titles(activity).toString());

        // After a refresh, tapping position 0 must open the detail screen with that post's index,
        // 2.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitLoaded(activity);
        ListView lv = activity.findViewById(R.id.lvBoard);
        View row = lv.getAdapter().getView(0, null, lv);
        lv.performItemClick(row, 0, 0);
        Intent intent = nextStarted();
        assertEquals(BoardDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("edata_board_idx"));
    }

    @Test
    public void pagingLoadsTheNextPageAtTheListEnd() throws Exception {
        // Twenty-five seeded clan posts overflow the first page, which holds the 20 rows asserted
        // after opening.
        for (int i = 0; i < 25; i++) {
            call("board_write.jsp", "category=clan&userId=m-bob", "{\"title\":\"clan" + i + "\",\"contents\":\"c\"}");
        }
        BoardListActivity activity = open("clan", "normal");
        ListView lv = activity.findViewById(R.id.lvBoard);
        assertEquals(20, titles(activity).size());

        // First visible 15 plus 6 visible equals the total count of 21, so this scroll reports the
        // end of the list. The idle state that follows loads the next page. The 26 titles are the
        // 25 seeded posts plus the clan post that was already there, which sorts last.
        shadowOf(lv).getOnScrollListener().onScroll(lv, 15, 6, 21);
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> titles(activity).size() == 26);
        assertEquals("클랜원 모집합니다", titles(activity).get(25));
    }

    @Test
    public void writeButtonOpensTheWriterOrTheDeckBuilder() {
        // The tip category opens the writer and passes the category on. The deck category opens
        // the deck builder instead.
        BoardListActivity activity = open("tip", "normal");
        activity.findViewById(R.id.ivWrite).performClick();
        Intent intent = nextStarted();
        assertEquals(BoardWriteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tip", intent.getStringExtra("edata_board_category"));

        activity = open("deck", "normal");
        activity.findViewById(R.id.ivWrite).performClick();
        assertEquals(DeckBuilderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void moderatorDeletesPostsAndBansAuthors() throws Exception {
        login("m-admin", "운영자");
        BoardListActivity activity = open("question", "normal");
        ListView lv = activity.findViewById(R.id.lvBoard);
        // A long press as moderator must show a dialog and must not start a screen.
        longPress(lv, 0, 0);
        assertNull(nextStarted());
        // The row view is kept so the second long press below can reuse it.
        View row = lv.getAdapter().getView(0, null, lv);
        // Item 1 bans the post's author. After the toast, that member's write to the free board
        // must return result code 5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "영구정지했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("board_write.jsp", "category=free&userId=m-bob", "{\"title\":\"t\",\"contents\":\"c\"}").contains("\"resultCode\":\"5\""));

        // Item 0 deletes the post behind a confirmation, and here the negative button is the one
        // that confirms. Afterwards the detail endpoint answers result code 2 for index 4.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> app.getString(R.string.forums_22).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("board_detail.jsp", "idx=4", null).contains("\"resultCode\":\"2\""));
    }
}
