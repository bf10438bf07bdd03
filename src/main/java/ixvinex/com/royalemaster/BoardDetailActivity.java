/*
 * Loads a post from board_detail.jsp, then builds the screen in a fixed order. initList creates
 * the list, header and comment footer, initHeader fills the header from the response, and
 * initComment(1) loads the newest comments. The container stays invisible until this succeeds, and
 * a failed load closes the activity. Every GET goes through request, which shows a loading dialog
 * around the call. Comments live in m_arComment, which CommentAdapter renders; paging, posting and
 * deleting all change that list and then call showCommentCount. The member id and the server's
 * "min" flag decide which delete, modify and moderator actions are offered.
 */
package ixvinex.com.royalemaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import ixvinex.com.control.ImageTagEditText;
import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;
import ixvinex.com.layout.PatchedTextView;
import ixvinex.com.listview.BaseListView;
import ixvinex.com.parser.BaseParser;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ConvertUtility;
import ixvinex.com.utility.ParserUtility;
import ixvinex.com.utility.ShareUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post view: the post (author line, tagged contents, deck cards, images, videos, link and
 * its actions) is the list header, its comments are the rows and the comment input the footer.
 */
public class BoardDetailActivity extends BaseActivity {
    /**
     * Request code for CardInfoActivity opened in select mode; onActivityResult turns the picked
     * card into a tag in the comment box.
     */
    public static final int REQUEST_CODE_CARD_TAG = 3745;
    /**
     * Fields copied from each comment row of comment_list.jsp or comment_insert.jsp into a map;
     * CommentAdapter and the delete and report actions read these keys.
     */
    private static final String[] COMMENT_KEYS = {"commentIdx", "id", "nickname", "contents", "created", "reportCount", "experience"};

    /**
     * Post index and category come from the intent extras; initData replaces the category with the
     * server's value once the post has loaded.
     */
    private String m_szIdx = "";
    private String m_szCategory = "";
    /**
     * "Y" when the server marks the viewer as an operator, and null until board_detail.jsp
     * answers. It is also sent back as the min parameter of moderator requests.
     */
    private String m_szMin = null;
    private String m_szAuthorId = null;
    /**
     * Index of the newest comment at the time page 1 was loaded. It is sent as lastIdx so that
     * later pages stay anchored while new comments are posted, and it is reset to null when a
     * comment is deleted.
     */
    private String m_szLastCommentIdx = null;
    private LinearLayout m_llHeader = null;
    private ImageTagEditText m_edtComment;
    private CommentAdapter m_adapter = null;
    /**
     * Comments, oldest first: older pages are inserted at the front, and newly posted comments are
     * appended at the end.
     */
    private final ArrayList<HashMap<String, String>> m_arComment = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContainer().addView(LayoutInflater.from(this).inflate(R.layout.activity_board_detail, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Stays hidden until initData has built the header and list, so a half-filled screen is
        // never shown.
        getContainer().setVisibility(View.INVISIBLE);

        showAd();

        m_szIdx = BaseUtility.isNull(getIntent().getStringExtra("edata_board_idx"));
        m_szCategory = BaseUtility.isNull(getIntent().getStringExtra("edata_board_category"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.board_detail_01));

        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores cancelled picks and any result that arrives before initList has created the
        // comment box.
        if (requestCode == REQUEST_CODE_CARD_TAG && resultCode == RESULT_OK && data != null && m_edtComment != null) {
            // The tag uses type "card" with the picked card's name, index and image url.
            m_edtComment.addImageTag(BaseUtility.isNull(data.getStringExtra("edata_name")),
                    BaseUtility.isNull(data.getStringExtra("edata_idx")),
                    "card", BaseUtility.isNull(data.getStringExtra("edata_img_url")), "board");
        }
    }

    /**
     * Sends one GET request with the loading dialog shown; the dialog closes before the listener
     * runs.
     */
    private void request(String szPage, String szParams, final BaseParser.onParserListener listener) {
        // Each call shows one dialog, and the wrapped listener hides it before the caller's
        // listener runs, whether or not the request succeeded.
        showLoadingDialog(this);
        BaseParser parser = ParserUtility.getParser();
        parser.setOnParserListener(new BaseParser.onParserListener() {
            @Override
            public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                hiddenLoadingDialog();
                listener.onRequestDataComplete(nErrCode, parser);
            }
        });
        // getBaseUrl appends the member id as userId, so every request tells the server who is
        // asking.
        parser.requestData(ProjectData.getBaseUrl(this, szPage, szParams));
    }

    private void initData() {
        // On success the order matters: initList must create m_llHeader and m_adapter before
        // initHeader and initComment use them.
        request("board_detail.jsp", String.format("idx=%s&category=%s", m_szIdx, m_szCategory), new BaseParser.onParserListener() {
            @Override
            public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                if (ParserUtility.isResultOk(nErrCode, parser)) {
                    // These server values override the intent's category and set the operator flag
                    // and author id used by the later permission checks.
                    m_szMin = BaseUtility.isNull(parser.getItemValue("min"));
                    m_szAuthorId = BaseUtility.isNull(parser.getItemValue("id"));
                    m_szCategory = BaseUtility.isNull(parser.getItemValue("category"));

                    initList();
                    initHeader(parser);
                    initComment(1);
                    getContainer().setVisibility(View.VISIBLE);
                } else {
                    // Any failure, including a network error, closes the screen.
                    finish();
                }
            }
        });
    }

    private void initList() {
        BaseListView lvBoardDetail = (BaseListView) findViewById(R.id.lvBoardDetail);
        m_llHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_header_board_detail, null);
        LinearLayout llFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_comment_input, null);
        m_adapter = new CommentAdapter();

        // Removes the row dividers and the selection highlight.
        lvBoardDetail.setDivider(null);
        lvBoardDetail.setDividerHeight(0);
        lvBoardDetail.addHeaderView(m_llHeader);
        lvBoardDetail.addFooterView(llFooter);
        lvBoardDetail.setFooterDividersEnabled(false);
        lvBoardDetail.setSelector(android.R.color.transparent);
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        lvBoardDetail.setAdapter(m_adapter);

        m_edtComment = (ImageTagEditText) llFooter.findViewById(R.id.edtComment);
        m_edtComment.setHint(getString(R.string.board_06));
        TextView tvCommentSend = (TextView) llFooter.findViewById(R.id.tvCommentSend);
        tvCommentSend.setText(getString(R.string.board_07));
        tvCommentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out member is sent to nickname registration instead of posting.
                if (!MemberData.isLogin(BoardDetailActivity.this)) {
                    MemberData.startLogin(BoardDetailActivity.this, true);
                } else {
                    insertComment();
                }
            }
        });

        // Opens the card list in selection mode; the pick comes back through onActivityResult.
        TextView tvLinkTag = (TextView) llFooter.findViewById(R.id.tvLinkTag);
        tvLinkTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoardDetailActivity.this, CardInfoActivity.class);
                intent.putExtra("edata_mode", "mode_select");
                startActivityForResult(intent, REQUEST_CODE_CARD_TAG);
            }
        });
    }

    private void initHeader(final BaseParser parser) {
        final String szTitle = BaseUtility.isNull(parser.getItemValue("title"));
        // A post with report_count of 5 or more shows a placeholder title and skips its contents,
        // images and videos. The count is parsed with a fallback of 0: "7" hides the post, "3"
        // shows it.
        final boolean isHidden = ConvertUtility.parseIntEx(parser.getItemValue("report_count"), 0) >= 5;

        TextView tvTitle = (TextView) m_llHeader.findViewById(R.id.tvTitle);
        tvTitle.setText(isHidden ? getString(R.string.forums_21) : szTitle);

        // 작성자 : 운영자는 길게 눌러 게시물 삭제, 작성자 영구정지
        TextView tvAuthor = (TextView) m_llHeader.findViewById(R.id.tvAuthor);
        // Builds the author line: the level in its experience colour, the HTML-escaped nickname,
        // the local date, then the view and like counts.
        tvAuthor.setText(Html.fromHtml("<font color='" + getExperienceColor(parser.getItemValue("experience")) + "'>Lv" + BaseUtility.isNull(parser.getItemValue("experience")) + "</font>"
                + " <font color='#00746b'>" + TextUtils.htmlEncode(BaseUtility.isNull(parser.getItemValue("nickname"))) + "</font>"
                + " | " + ConvertUtility.convertLocalDate(this, parser.getItemValue("created"))
                + " | " + getString(R.string.deck_list_02) + " " + ConvertUtility.parseInt(parser.getItemValue("read_num"))
                + " | " + getString(R.string.forums_17) + " " + ConvertUtility.parseInt(parser.getItemValue("good"))));
        // Only operators get the long-press moderator menu on the post.
        if (MemberData.isLogin(this) && BaseUtility.isEqual(m_szMin, "Y")) {
            tvAuthor.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showModeratorMenu("board_delete.jsp", m_szIdx, m_szAuthorId);
                    return true;
                }
            });
        }

        // 덱 카드
        LinearLayout llDeckCards = (LinearLayout) m_llHeader.findViewById(R.id.llDeckCards);
        // The array rows of the post response are its deck cards. Each card shows its level and
        // opens CardDetailActivity with its index.
        for (int nIdx = 0; nIdx < parser.getArrayItemCount(); nIdx++) {
            LinearLayout llCard = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_cell_card, null);
            llCard.findViewById(R.id.tvArena).setVisibility(View.GONE);
            ((TextView) llCard.findViewById(R.id.tvName)).setText("LEVEL " + parser.getArrayItemValue(nIdx, "level"));
            ImageView ivCard = (ImageView) llCard.findViewById(R.id.ivCard);
            ivCard.setImageResource(getCardImage(this, parser.getArrayItemValue(nIdx, "img")));

            final String szCardIdx = parser.getArrayItemValue(nIdx, "idx");
            llCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BoardDetailActivity.this, CardDetailActivity.class);
                    intent.putExtra(CardDetailActivity.EDATA_IDX, szCardIdx);
                    startActivity(intent);
                }
            });
            llDeckCards.addView(llCard);
        }

        TextView tvContents = (TextView) m_llHeader.findViewById(R.id.tvContents);
        if (!isHidden) {
            ImageTagEditText.setImageTagFeature(this, tvContents, BaseUtility.isNull(parser.getItemValue("contents")));

            LinearLayout llImages = (LinearLayout) m_llHeader.findViewById(R.id.llImages);
            // Image urls arrive joined by ":~:", and empty pieces are skipped: "a.png:~::~:b.png"
            // gives two images.
            for (String szImgUrl : BaseUtility.isNull(parser.getItemValue("img_url")).split(":~:")) {
                if (!BaseUtility.isEmpty(szImgUrl)) {
                    ImageView ivImage = new ImageView(this);
                    ivImage.setAdjustViewBounds(true);
                    llImages.addView(ivImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Glide.with(this).load(szImgUrl).diskCacheStrategy(ProjectData.CASHE).into(ivImage);
                }
            }

            // 동영상 : 썸네일을 누르면 동영상 보기
            LinearLayout llVideos = (LinearLayout) m_llHeader.findViewById(R.id.llVideos);
            // Video ids and thumbnail urls are two parallel ":~:" lists matched by position. A
            // video with no thumbnail at its index keeps the default icon.
            String[] szVideoId = BaseUtility.isNull(parser.getItemValue("video_id")).split(":~:");
            String[] szVideoThumbnailUrl = BaseUtility.isNull(parser.getItemValue("video_thumbnail_url")).split(":~:");
            for (int nIdx = 0; nIdx < szVideoId.length; nIdx++) {
                if (!BaseUtility.isEmpty(szVideoId[nIdx])) {
                    final String szId = szVideoId[nIdx];
                    ImageView ivVideo = new ImageView(this);
                    ivVideo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivVideo.setBackgroundColor(Color.parseColor("#402c21"));
                    ivVideo.setImageResource(R.drawable.ic_fb_mov);
                    // -1 is MATCH_PARENT for the width; the height is 180dp converted to pixels.
                    llVideos.addView(ivVideo, -1, ConvertUtility.convertDpToPixcel(this, 180));
                    if (nIdx < szVideoThumbnailUrl.length && !BaseUtility.isEmpty(szVideoThumbnailUrl[nIdx])) {
                        Glide.with(this).load(szVideoThumbnailUrl[nIdx]).diskCacheStrategy(ProjectData.CASHE).into(ivVideo);
                    }
                    ivVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseUtility.watchYoutubeVideo(BoardDetailActivity.this, szId);
                        }
                    });
                }
            }
        }

        TextView tvLink = (TextView) m_llHeader.findViewById(R.id.tvLink);
        String szLink = BaseUtility.isNull(parser.getItemValue("link"));
        tvLink.setText(szLink);
        // The link line is hidden when empty; the share text still appends the link either way.
        tvLink.setVisibility(BaseUtility.isEmpty(szLink) ? View.GONE : View.VISIBLE);

        final TextView tvFavorite = (TextView) m_llHeader.findViewById(R.id.tvFavorite);
        // A "favorite" value of "Y" picks the saved-state label. board_favorite.jsp returns the
        // new state, so after each tap the label follows the server's answer rather than a local
        // toggle.
        tvFavorite.setText(getString(BaseUtility.isEqual(parser.getItemValue("favorite"), "Y") ? R.string.board_detail_03 : R.string.board_detail_02));
        tvFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MemberData.isLogin(BoardDetailActivity.this)) {
                    MemberData.startLogin(BoardDetailActivity.this, true);
                    return;
                }
                request("board_favorite.jsp", "idx=" + m_szIdx, new BaseParser.onParserListener() {
                    @Override
                    public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                        if (ParserUtility.isResultOk(nErrCode, parser)) {
                            tvFavorite.setText(getString(BaseUtility.isEqual(parser.getItemValue("favorite"), "Y") ? R.string.board_detail_03 : R.string.board_detail_02));
                        }
                    }
                });
            }
        });

        m_llHeader.findViewById(R.id.tvShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title serves as subject, title and text; the text adds the link on a second
                // line.
                ShareUtility.share(BoardDetailActivity.this, getString(R.string.board_detail_04), szTitle, szTitle,
                        szTitle + "\n" + BaseUtility.isNull(parser.getItemValue("link")));
            }
        });

        m_llHeader.findViewById(R.id.tvReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReport("board_report.jsp", "idx=" + m_szIdx);
            }
        });

        // 작성자만 수정할 수 있다
        TextView tvModify = (TextView) m_llHeader.findViewById(R.id.tvModify);
        // Modify is shown only when the logged-in member's id equals the author id from the
        // server.
        if (MemberData.isLogin(this) && MemberData.getId(this).equals(m_szAuthorId)) {
            tvModify.setVisibility(View.VISIBLE);
            tvModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startModify(parser);
                }
            });
        }
    }

    /**
     * Opens the post's editor in update mode with every field filled in: the deck builder for
     * deck posts, the writer for the others.
     */
    private void startModify(BaseParser parser) {
        // The category from the server picks the editor: DeckBuilderActivity for "deck",
        // BoardWriteActivity otherwise.
        boolean isDeck = m_szCategory.equals("deck");
        Intent intent = new Intent(this, isDeck ? DeckBuilderActivity.class : BoardWriteActivity.class);
        intent.putExtra("edata_board_mode", "update");
        intent.putExtra("edata_board_idx", m_szIdx);
        intent.putExtra("edata_board_category", m_szCategory);
        intent.putExtra("edata_board_sub_category", parser.getItemValue("sub_category"));
        intent.putExtra("edata_board_title", parser.getItemValue("title"));
        intent.putExtra("edata_board_contents", parser.getItemValue("contents"));
        intent.putExtra("edata_board_url_link", parser.getItemValue("link"));
        intent.putExtra("edata_board_img_url", parser.getItemValue("img_url"));
        intent.putExtra("edata_board_video_id", parser.getItemValue("video_id"));
        intent.putExtra("edata_board_video_thumbnail_url", parser.getItemValue("video_thumbnail_url"));

        if (isDeck) {
            // Each deck card is rebuilt as a map of six keys, kept in the server's order.
            ArrayList<HashMap<String, String>> arSelectedCards = new ArrayList<>();
            for (int nIdx = 0; nIdx < parser.getArrayItemCount(); nIdx++) {
                HashMap<String, String> map = new HashMap<>();
                for (String szKey : new String[]{"idx", "elixir", "img", "level", "rarity", "name"}) {
                    map.put(szKey, parser.getArrayItemValue(nIdx, szKey));
                }
                arSelectedCards.add(map);
            }
            intent.putExtra("selectedCards", arSelectedCards);
            intent.putExtra("arena", parser.getItemValue("arena"));
        }
        startActivity(intent);
    }

    /**
     * Asks for a report reason of at least 5 characters and sends it to szPage; resultCode "3"
     * means this member already reported it.
     */
    private void showReport(final String szPage, final String szParams) {
        if (!MemberData.isLogin(this)) {
            MemberData.startLogin(this, true);
            return;
        }
        // The same 15dp padding is used for the container and the text field.
        final int nPadding = ConvertUtility.convertDpToPixcel(this, 15);
        LinearLayout llBoader = new LinearLayout(this);
        llBoader.setPadding(nPadding, nPadding, nPadding, nPadding);
        final EditText edtContents = new EditText(this);
        edtContents.setBackgroundResource(R.drawable.edt_report);
        edtContents.setPadding(nPadding, nPadding, nPadding, nPadding);
        edtContents.setTextColor(Color.parseColor("#171717"));
        edtContents.setHint(getString(R.string.forums_73));
        llBoader.addView(edtContents, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.card_info_detail_19));
        adb.setView(llBoader);
        adb.setMessage(getString(R.string.board_13));
        adb.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String szReason = edtContents.getText().toString();
                // A reason under 5 characters gets a toast and no request: "spam" (4 characters)
                // fails and "spam!" passes. The dialog still closes, so the member must open it
                // again.
                if (szReason.length() < 5) {
                    BaseUtility.showToast(BoardDetailActivity.this, getString(R.string.forums_75));
                    return;
                }
                // The reason is URL-encoded before it is joined to the query string.
                request(szPage, szParams + "&contents=" + ParserUtility.urlEncodeUTF8(szReason), new BaseParser.onParserListener() {
                    @Override
                    public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                        if (ParserUtility.isResultOk(nErrCode, parser)) {
                            BaseUtility.showToast(BoardDetailActivity.this, getString(R.string.board_14));
                        } else if (parser.getItemValue("resultCode").equals("3")) {
                            BaseUtility.showToast(BoardDetailActivity.this, getString(R.string.card_info_detail_22));
                        }
                    }
                });
            }
        });
        adb.setPositiveButton(getString(R.string.no), null);
        adb.show();
    }

    /**
     * Moderator menu: delete the post or comment szIdx through szDeletePage, or ban/unban its author.
     */
    private void showModeratorMenu(final String szDeletePage, final String szIdx, final String szAuthorId) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        adapter.add(getString(R.string.card_info_detail_20));
        // Index 0 is delete and index 1 is ban; the click handler below relies on this order.
        adapter.add("작성자 영구정지");

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setNegativeButton("취소", null);
        adb.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Delete goes through deleteItem's confirmation and passes the operator flag
                    // as min.
                    deleteItem(szDeletePage, String.format("idx=%s&min=%s", szIdx, m_szMin));
                } else {
                    request("block_info.jsp", String.format("authorId=%s&min=%s", BaseUtility.isNull(szAuthorId), m_szMin), new BaseParser.onParserListener() {
                        @Override
                        public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                            // block_info.jsp toggles the ban: resultCode "3" means the author was
                            // unbanned and success means banned. The "3" check comes first.
                            if (parser.getItemValue("resultCode").equals("3")) {
                                BaseUtility.showToast(BoardDetailActivity.this, "영구정지를 해제했습니다.");
                            } else if (ParserUtility.isResultOk(nErrCode, parser)) {
                                BaseUtility.showToast(BoardDetailActivity.this, "영구정지했습니다.");
                            }
                        }
                    });
                }
            }
        });
        adb.show();
    }

    /**
     * Deletes after confirming. A deleted post closes the screen; a deleted comment reloads the
     * comments.
     */
    private void deleteItem(final String szPage, final String szParams) {
        // The page name alone decides between post handling and comment handling.
        final boolean isBoard = szPage.equals("board_delete.jsp");
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(getString(isBoard ? R.string.board_detail_08 : R.string.board_10));
        adb.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request(szPage, szParams, new BaseParser.onParserListener() {
                    @Override
                    public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                        boolean isOk = ParserUtility.isResultOk(nErrCode, parser);
                        if (isBoard) {
                            BaseUtility.showToast(BoardDetailActivity.this, getString(isOk ? R.string.forums_22 : R.string.forums_23));
                            if (isOk) {
                                finish();
                            }
                        } else {
                            BaseUtility.showToast(BoardDetailActivity.this, getString(isOk ? R.string.board_11 : R.string.board_12));
                            if (isOk) {
                                // After a comment is deleted, the list is emptied and reloaded
                                // from page 1 with a cleared lastIdx, because the anchor may have
                                // been the deleted comment.
                                m_arComment.clear();
                                m_adapter.notifyDataSetChanged();
                                m_szLastCommentIdx = null;
                                initComment(1);
                            }
                        }
                    }
                });
            }
        });
        adb.setPositiveButton(getString(R.string.no), null);
        adb.show();
    }

    private void showCommentCount(BaseParser parser) {
        // An empty list shows the no-comment view; otherwise the count bar is shown.
        boolean isEmpty = m_arComment.isEmpty();
        m_llHeader.findViewById(R.id.llNoComment).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        m_llHeader.findViewById(R.id.llCommentCount).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        TextView tvCommentCount = (TextView) m_llHeader.findViewById(R.id.tvCommentCount);
        // The count comes from the server's totalCount, not the list size, because older pages may
        // not be loaded yet.
        tvCommentCount.setText(String.format(getString(R.string.board_08), String.valueOf(ConvertUtility.parseInt(parser.getItemValue("totalCount")))));
        m_adapter.notifyDataSetChanged();
    }

    private ArrayList<HashMap<String, String>> readComments(BaseParser parser) {
        ArrayList<HashMap<String, String>> arComment = new ArrayList<>();
        for (int nIdx = 0; nIdx < parser.getArrayItemCount(); nIdx++) {
            HashMap<String, String> map = new HashMap<>();
            for (String szKey : COMMENT_KEYS) {
                map.put(szKey, parser.getArrayItemValue(nIdx, szKey));
            }
            arComment.add(map);
        }
        return arComment;
    }

    /**
     * Page 1 holds the newest comments and fixes lastIdx; each later page holds older comments,
     * which go in front.
     */
    private void initComment(final int nPage) {
        // The first call sends page=1 with no lastIdx; later calls send page=2, 3 and so on, with
        // the anchor as lastIdx.
        String szParams = String.format("foreignIdx=%s&category=BOARD&page=%s", m_szIdx, String.valueOf(nPage));
        if (m_szLastCommentIdx != null) {
            szParams += "&lastIdx=" + m_szLastCommentIdx;
        }
        request("comment_list.jsp", szParams, new BaseParser.onParserListener() {
            @Override
            public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                LinearLayout llPrefComment = (LinearLayout) m_llHeader.findViewById(R.id.llPrefComment);
                if (ParserUtility.isResultOk(nErrCode, parser)) {
                    ArrayList<HashMap<String, String>> arComment = readComments(parser);
                    if (nPage == 1 && !arComment.isEmpty()) {
                        // The last row of page 1 is the newest comment, and it becomes the anchor
                        // for every later page.
                        m_szLastCommentIdx = arComment.get(arComment.size() - 1).get("commentIdx");
                    }
                    // Inserting at 0 puts each older page in front of what is already shown.
                    m_arComment.addAll(0, arComment);

                    if (BaseUtility.isEqual(parser.getItemValue("nextPage"), "Y")) {
                        llPrefComment.setVisibility(View.VISIBLE);
                        // Each tap on "previous" loads the page after the one just loaded; the
                        // listener is replaced on every load so the page number moves forward.
                        llPrefComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initComment(nPage + 1);
                            }
                        });
                    } else {
                        llPrefComment.setVisibility(View.GONE);
                    }
                    showCommentCount(parser);
                } else if (parser.getItemValue("resultCode").equals("2") && nPage == 1) {
                    llPrefComment.setVisibility(View.GONE);
                    showCommentCount(parser);
                }
            }
        });
    }

    /**
     * Posts the comment (30-second repeat limit) and appends the comments newer than the last one
     * shown.
     */
    private void insertComment() {
        // The text is trimmed, so input of only spaces counts as empty and shows the hint as a
        // toast.
        String szContents = BaseUtility.isNull(m_edtComment.getText().toString().trim());
        if (BaseUtility.isEmpty(szContents)) {
            BaseUtility.showToast(this, getString(R.string.board_06));
            return;
        }
        // The repeat limit is checked before any request is sent.
        if (!BaseUtility.isCommentWriteStats(this)) {
            BaseUtility.showToast(this, getString(R.string.board_detail_05));
            return;
        }

        JSONObject joItem = new JSONObject();
        try {
            joItem.put("contents", ParserUtility.urlEncodeUTF8(szContents));
        } catch (JSONException e) {
        }

        String szUrl = ProjectData.getBaseUrl(this, "comment_insert.jsp", String.format("foreignIdx=%s&authorId=%s&category=BOARD", m_szIdx, BaseUtility.isNull(m_szAuthorId)));
        // With no comments loaded, no lastIdx is sent.
        if (!m_arComment.isEmpty()) {
            szUrl += "&lastIdx=" + m_arComment.get(m_arComment.size() - 1).get("commentIdx");
        }

        showLoadingDialog(this);
        BaseParser parser = ParserUtility.getPostParser();
        parser.setOnParserListener(new BaseParser.onParserListener() {
            @Override
            public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                hiddenLoadingDialog();
                if (ParserUtility.isResultOk(nErrCode, parser)) {
                    // The post time is stored only after success, so a failed post does not start
                    // the repeat limit.
                    ProjectData.setRepeatComment(BoardDetailActivity.this, System.currentTimeMillis());
                    m_arComment.addAll(readComments(parser));
                    // When the list was empty before posting, the anchor is taken from the rows
                    // just appended, so later paging still sends lastIdx.
                    if (m_szLastCommentIdx == null && !m_arComment.isEmpty()) {
                        m_szLastCommentIdx = m_arComment.get(m_arComment.size() - 1).get("commentIdx");
                    }
                    // The input is cleared only after success; on failure the text stays for a
                    // retry.
                    m_edtComment.setText("");
                    showCommentCount(parser);
                } else if (parser.getItemValue("resultCode").equals("4")) {
                    BaseUtility.showToast(BoardDetailActivity.this, getString(R.string.forums_54));
                }
            }
        });
        parser.requestData(szUrl, joItem);
    }

    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_arComment.size();
        }

        @Override
        public Object getItem(int position) {
            return m_arComment.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift when older pages are inserted at the
            // front.
            return position;
        }

        @Override
        public View getView(int nPosition, View convertView, ViewGroup parent) {
            // Rows are recycled; the text and click listeners below are set again for each
            // comment.
            if (convertView == null) {
                convertView = LayoutInflater.from(BoardDetailActivity.this).inflate(R.layout.list_cell_comment, null);
            }
            final HashMap<String, String> comment = m_arComment.get(nPosition);

            // 닉네임을 누르면 닉네임 태그를 넣는다
            TextView tvCommentNickname = (TextView) convertView.findViewById(R.id.tvCommentNickname);
            tvCommentNickname.setText(Html.fromHtml("<font color='" + getExperienceColor(comment.get("experience")) + "'>Lv" + TextUtils.htmlEncode(BaseUtility.isNull(comment.get("experience")))
                    + "</font> <font color='#00746b'>" + TextUtils.htmlEncode(BaseUtility.isNull(comment.get("nickname"))) + "</font>"));
            tvCommentNickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a nickname adds a "nick" tag with that commenter's id to the comment
                    // box.
                    m_edtComment.addImageTag(BaseUtility.isNull(comment.get("nickname")), BaseUtility.isNull(comment.get("id")), "nick", "", "board");
                }
            });

            TextView tvCommentCreated = (TextView) convertView.findViewById(R.id.tvCommentCreated);
            tvCommentCreated.setText(ConvertUtility.convertLocalDate(BoardDetailActivity.this, comment.get("created")));

            PatchedTextView tvCommentContents = (PatchedTextView) convertView.findViewById(R.id.tvCommentContents);
            // A comment reported 7 or more times shows a placeholder instead of its contents.
            if (ConvertUtility.parseInt(comment.get("reportCount")) >= 7) {
                tvCommentContents.setText(getString(R.string.board_09));
            } else {
                ImageTagEditText.setImageTagFeature(BoardDetailActivity.this, tvCommentContents, BaseUtility.isNull(comment.get("contents")));
            }

            // 내 댓글은 삭제, 다른 댓글은 신고
            TextView tvCommentFeatures = (TextView) convertView.findViewById(R.id.tvCommentFeatures);
            // Own comments offer delete and others offer report. Logged-out viewers always see
            // report, and showReport then sends them to login.
            final boolean isMine = MemberData.isLogin(BoardDetailActivity.this) && MemberData.getId(BoardDetailActivity.this).equals(comment.get("id"));
            tvCommentFeatures.setText(getString(isMine ? R.string.card_info_detail_20 : R.string.card_info_detail_19));
            tvCommentFeatures.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMine) {
                        deleteItem("comment_delete.jsp", "idx=" + comment.get("commentIdx"));
                    } else {
                        showReport("comment_report.jsp", String.format("idx=%s&category=BOARD", comment.get("commentIdx")));
                    }
                }
            });
            // Operators also get the moderator menu by long-pressing the same button, on every
            // comment including their own.
            if (MemberData.isLogin(BoardDetailActivity.this) && BaseUtility.isEqual(m_szMin, "Y")) {
                tvCommentFeatures.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showModeratorMenu("comment_delete.jsp", comment.get("commentIdx"), comment.get("id"));
                        return true;
                    }
                });
            }
            return convertView;
        }
    }
}
