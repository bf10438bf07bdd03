/*
 * Shows one card's detail screen and its comment thread, all loaded from server pages that are
 * resolved through ProjectData.getBaseUrl. onCreate takes the card index from a deep-link URI or
 * an intent extra, creates the empty comment list, and calls initData. When the card_detail
 * response succeeds, initData builds a list view whose header holds the card's stats, level table,
 * counter cards, ad slot and video thumbnail, whose rows are comments and whose footer is a
 * comment input. It then starts three more steps: the first comment page, the header fill from the
 * same response, and a separate table request. The comment list m_arComment is shared by the
 * loaders, the insert and delete callbacks and the adapter, and every change to it is followed by
 * notifyDataSetChanged. The content container stays hidden until the first comment response
 * arrives.
 */
package ixvinex.com.royalemaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import ixvinex.com.control.ImageTagEditText;
import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;
import ixvinex.com.layout.PatchedTextView;
import ixvinex.com.listview.BaseListView;
import ixvinex.com.parser.BaseParser;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ConvertUtility;
import ixvinex.com.utility.ParserUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single card; the card index in m_szIdx drives every request it makes, and the
 * comment list, header and footer are shared by the nested adapter and the network callbacks.
 */
public class CardDetailActivity extends BaseActivity {
    /**
     * Intent extra key for the card index. The counter-card taps below reuse it to open another
     * instance of this screen for a different card.
     */
    public static final String EDATA_IDX = "edata_idx";
    /**
     * Request code for the card picker opened from the footer's tag link; onActivityResult only
     * reacts to results that carry this code.
     */
    public static final int REQUEST_CODE_CARD_TAG = 3745;
    /**
     * Comment input inside the footer. It stays null until the card_detail request succeeds, so
     * onActivityResult checks it before adding a tag.
     */
    private ImageTagEditText m_edtComment;
    /**
     * Card index, sent as idx or foreignIdx in every request this screen makes.
     */
    private String m_szIdx = "";
    /**
     * Flag read from the card_detail response. The value "Y" turns on the long-press moderation
     * menu on comments, and the flag is also forwarded as the min parameter on moderator delete
     * and block requests.
     */
    private String m_szMin = null;
    /**
     * List header inflated in the card_detail callback. initComment and insertComment do nothing
     * while it is still null.
     */
    private LinearLayout m_llHeader = null;
    /**
     * List footer with the comment input, send button and tag link. It is assigned before
     * initHeader runs, because initHeader wires the tag link inside it.
     */
    private LinearLayout m_llFooter = null;
    /**
     * Adapter over m_arComment. It is null until the list is built, and notifyDataSetChanged skips
     * its work until then.
     */
    private BoardDetailAdapter m_adapter = null;
    /**
     * Backing list for the comment rows. Each older page from initComment is placed in front of
     * it, and comments returned by insertComment are appended at its end.
     */
    private ArrayList<CommentVo> m_arComment = null;
    /**
     * Sent as the authorId query parameter on comment insertion.
     */
    private String m_szAuthorId = null;
    /**
     * commentIdx of the last row returned by page 1. Once set, it is appended as lastIdx to every
     * later comment_list request, so further pages are tied to that first load.
     */
    private String m_szLastCommentIdx = null;
    /**
     * Total comment count shown in the header. It is taken from the server's totalCount on each
     * load or insert and lowered by one locally after each successful deletion.
     */
    private int m_nCommentCount = 0;
    /**
     * Number of table rows processed so far, the title row included. Its parity picks the
     * background color of the next appended row.
     */
    private int m_nCardTableCount = 0;
    /**
     * Number of stat cells placed so far. Its parity picks which of the two header columns
     * receives the next cell.
     */
    private int m_nCardInfoCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first so the base activity sets up the container that getContainer returns.
        super.onCreate(savedInstanceState);

        // The activity's own layout is inflated into the base container at full size instead of
        // being set as the content view.
        getContainer().addView(LayoutInflater.from(CardDetailActivity.this).inflate(R.layout.activity_card_detail, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Kept invisible so a half-built screen is not shown. Only the comment-list callback makes
        // it visible again.
        getContainer().setVisibility(View.INVISIBLE);

        showAd();

        // A deep-link launch carries a URI, while an in-app launch such as a counter-card tap
        // carries the EDATA_IDX extra.
        Uri data = getIntent().getData();
        if (data != null) {
            // The index is the second field of the ":~:"-separated "values" query parameter. For
            // example, "x:~:42" splits into ["x","42"] and yields "42".
            m_szIdx = data.getQueryParameter("values").split(":~:")[1];
        } else {
            m_szIdx = getIntent().getStringExtra(EDATA_IDX);
        }

        // Order matters: initLayout creates m_arComment before initData's callback attaches the
        // adapter, whose getCount reads the list without a null check.
        initActionBar();
        initLayout();
        initData();
    }

    /**
     * Loads the card itself. On success it builds the list, header and footer and wires the send
     * button, then starts the comment load, the header fill and the table request. On failure it
     * closes the screen.
     */
    private void initData() {
        // The dialog is hidden by the later table or comment callbacks, or by the failure branch
        // below.
        showLoadingDialog(this);

        String szUrl = ProjectData.getBaseUrl(this, "card_detail.jsp", "idx=" + m_szIdx);
        BaseParser parser = ParserUtility.getParser();
        parser.requestData(szUrl);

        parser.setOnParserListener(new BaseParser.onParserListener() {
            @Override
            public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                // Everything below depends on a good card_detail response. Without it, no list is
                // built and the activity ends.
                if (ParserUtility.isResultOk(nErrCode, parser)) {
                    // Stored before any comment row is bound, because the adapter reads this flag
                    // to decide whether the moderation menu is attached.
                    m_szMin = BaseUtility.isNull(parser.getItemValue("min"));

                    BaseListView lvBoardDetail = (BaseListView) findViewById(R.id.lvCardDetail);

                    // The header is built here rather than in initLayout, which is why the comment
                    // methods check m_llHeader for null.
                    m_llHeader = (LinearLayout) LayoutInflater.from(CardDetailActivity.this).inflate(R.layout.layout_header_card_detail, null);
                    // A null listener still marks the header view clickable. Taps on the header
                    // are then consumed by the header itself rather than treated as list-item
                    // taps.
                    m_llHeader.setOnClickListener(null);

                    m_adapter = new BoardDetailAdapter();
                    m_llFooter = (LinearLayout) LayoutInflater.from(CardDetailActivity.this).inflate(R.layout.layout_comment_input, null);

                    // Rows are drawn without dividers, and the transparent selector removes the
                    // pressed highlight on rows.
                    lvBoardDetail.setDivider(null);
                    lvBoardDetail.setDividerHeight(0);
                    // Header and footer are added before setAdapter because older Android versions
                    // reject addHeaderView once an adapter is set.
                    lvBoardDetail.addHeaderView(m_llHeader);
                    lvBoardDetail.addFooterView(m_llFooter);
                    lvBoardDetail.setFooterDividersEnabled(false);
                    lvBoardDetail.setSelector(android.R.color.transparent);
                    lvBoardDetail.setAdapter(m_adapter);

                    m_edtComment = (ImageTagEditText) m_llFooter.findViewById(R.id.edtComment);
                    // The same string resource serves as the input hint and, in insertComment, as
                    // the toast text shown for an empty comment.
                    m_edtComment.setHint(getString(R.string.board_06));
                    TextView tvCommentSend = (TextView) m_llFooter.findViewById(R.id.tvCommentSend);
                    tvCommentSend.setText(getString(R.string.board_07));
                    // Sending needs a logged-in member. Otherwise the login screen is started and
                    // the typed text stays in the field.
                    tvCommentSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!MemberData.isLogin(CardDetailActivity.this)) {
                                MemberData.startLogin(CardDetailActivity.this, true);
                            } else {
                                insertComment(m_edtComment);
                            }
                        }
                    });

                    // The three calls run in this order because initComment and initHeader need
                    // m_llHeader and m_llFooter, which were just assigned above. Each step issues
                    // its own request or reads the response it was given.
                    initComment(1);
                    initHeader(parser);
                    initCardTable();
                } else {
                    // A failed load hides the dialog and ends the activity, so no partial screen
                    // is ever shown.
                    hiddenLoadingDialog();
                    finish();
                }
            }
        });
    }

    /**
     * Fetches the card's level table and fills it row by row. A row whose level field equals the
     * title marker fills the static header cells already in the layout, and every other row is
     * inflated and appended below them.
     */
    private void initCardTable() {
        String szUrl = ProjectData.getBaseUrl(this, "card_detail_table.jsp", "idx=" + m_szIdx);
        BaseParser parser = ParserUtility.getParser();
        parser.requestData(szUrl);

        parser.setOnParserListener(new BaseParser.onParserListener() {
            @Override
            public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                // The dialog is hidden before the result is checked, so it also goes away when the
                // table request fails.
                hiddenLoadingDialog();

                if (ParserUtility.isResultOk(nErrCode, parser)) {
                    LinearLayout llCardTableBoader = (LinearLayout) findViewById(R.id.llCardTableBoader);

                    // totalCount is parsed again on each pass, with 0 given as the fallback. If
                    // the value is missing, no rows are added.
                    for (int nIdx = 0; nIdx < ConvertUtility.parseIntEx(parser.getItemValue("totalCount"), 0); nIdx++) {
                        String szLv = BaseUtility.isNull(parser.getArrayItemValue(nIdx, "level"));
                        String szType1 = BaseUtility.isNull(parser.getArrayItemValue(nIdx, "type1"));
                        String szType2 = BaseUtility.isNull(parser.getArrayItemValue(nIdx, "type2"));
                        String szType3 = BaseUtility.isNull(parser.getArrayItemValue(nIdx, "type3"));
                        String szType4 = BaseUtility.isNull(parser.getArrayItemValue(nIdx, "type4"));

                        // The title row fills the existing table header; other rows are appended
                        if (szLv.equals("레벨")) {
                            TextView tvLv = (TextView) findViewById(R.id.tvLv);
                            tvLv.setText(szLv);

                            TextView tvType1 = (TextView) findViewById(R.id.tvType1);
                            // Empty type columns are hidden rather than left blank, so the title
                            // row shows only the columns that have values.
                            if (BaseUtility.isEmpty(szType1)) {
                                tvType1.setVisibility(View.GONE);
                            } else {
                                tvType1.setVisibility(View.VISIBLE);
                                tvType1.setText(szType1);
                            }

                            TextView tvType2 = (TextView) findViewById(R.id.tvType2);
                            if (BaseUtility.isEmpty(szType2)) {
                                tvType2.setVisibility(View.GONE);
                            } else {
                                tvType2.setVisibility(View.VISIBLE);
                                tvType2.setText(szType2);
                            }

                            TextView tvType3 = (TextView) findViewById(R.id.tvType3);
                            if (BaseUtility.isEmpty(szType3)) {
                                tvType3.setVisibility(View.GONE);
                            } else {
                                tvType3.setVisibility(View.VISIBLE);
                                tvType3.setText(szType3);
                            }

                            TextView tvType4 = (TextView) findViewById(R.id.tvType4);
                            if (BaseUtility.isEmpty(szType4)) {
                                tvType4.setVisibility(View.GONE);
                            } else {
                                tvType4.setVisibility(View.VISIBLE);
                                tvType4.setText(szType4);
                            }
                        } else {
                            llCardTableBoader.addView(addCardTableInfo(szLv, szType1, szType2, szType3, szType4));
                        }
                        // The counter also counts the title row. If the title row comes first, it
                        // moves the counter to 1, so the first data row gets the white background
                        // and the second gets the tinted one.
                        m_nCardTableCount++;
                    }
                }
            }
        });
    }

    /**
     * Inflates one data row of the level table. Blank type cells are hidden, and the background is
     * chosen from the row counter as it stands before the caller increments it.
     */
    private LinearLayout addCardTableInfo(String szLv, String szType1, String szType2, String szType3, String szType4) {
        LinearLayout llCardTable = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_card_table, null);

        TextView tvLv = (TextView) llCardTable.findViewById(R.id.tvLv);
        tvLv.setText(szLv);

        TextView tvType1 = (TextView) llCardTable.findViewById(R.id.tvType1);
        // Same rule as the title row: a missing value removes the cell instead of leaving an empty
        // column.
        if (BaseUtility.isEmpty(szType1)) {
            tvType1.setVisibility(View.GONE);
        } else {
            tvType1.setVisibility(View.VISIBLE);
            tvType1.setText(szType1);
        }

        TextView tvType2 = (TextView) llCardTable.findViewById(R.id.tvType2);
        if (BaseUtility.isEmpty(szType2)) {
            tvType2.setVisibility(View.GONE);
        } else {
            tvType2.setVisibility(View.VISIBLE);
            tvType2.setText(szType2);
        }

        TextView tvType3 = (TextView) llCardTable.findViewById(R.id.tvType3);
        if (BaseUtility.isEmpty(szType3)) {
            tvType3.setVisibility(View.GONE);
        } else {
            tvType3.setVisibility(View.VISIBLE);
            tvType3.setText(szType3);
        }

        TextView tvType4 = (TextView) llCardTable.findViewById(R.id.tvType4);
        if (BaseUtility.isEmpty(szType4)) {
            tvType4.setVisibility(View.GONE);
        } else {
            tvType4.setVisibility(View.VISIBLE);
            tvType4.setText(szType4);
        }

        // Alternate row background colors
        LinearLayout llTableBoader = (LinearLayout) llCardTable.findViewById(R.id.llTableBoader);
        // Even counts give the tinted color and odd counts give white. For example, a count of 2
        // gives #f3f9eb and a count of 3 gives #ffffff.
        if (m_nCardTableCount % 2 == 0) {
            llTableBoader.setBackgroundColor(Color.parseColor("#f3f9eb"));
        } else {
            llTableBoader.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        return llCardTable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only picker results are handled, and only once the footer's input exists. Cancelled
        // picks and results without data leave the comment text unchanged.
        if (requestCode == REQUEST_CODE_CARD_TAG && m_edtComment != null) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Adds a tag to the comment input built from the picked card's name, index and
                    // image URL. The literal "card" is passed for the two remaining arguments.
                    m_edtComment.addImageTag(
                            BaseUtility.isNull(data.getStringExtra("edata_name")),
                            BaseUtility.isNull(data.getStringExtra("edata_idx")),
                            "card", BaseUtility.isNull(data.getStringExtra("edata_img_url")), "card");
                }
            }
        }
    }

    /**
     * Inflates one label/value cell for the stats grid. Null title or contents pass through
     * BaseUtility.isNull before being displayed.
     */
    private LinearLayout addCardInfo(String szTitle, String szContents) {
        LinearLayout llCardInfo = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_card_info, null);

        TextView tvTitle = (TextView) llCardInfo.findViewById(R.id.tvTitle);
        tvTitle.setText(BaseUtility.isNull(szTitle));

        TextView tvContents = (TextView) llCardInfo.findViewById(R.id.tvContents);
        tvContents.setText(BaseUtility.isNull(szContents));

        return llCardInfo;
    }

    /**
     * Fills the header from the card_detail response: stat cells, name, image, background text,
     * elixir, rarity and type icons, unlock label, counter cards, the tag link, the middle ad and
     * the video thumbnail.
     */
    private void initHeader(BaseParser parser) {
        // Card stats are distributed alternately between the two columns
        LinearLayout llCardInfo01 = (LinearLayout) findViewById(R.id.llCardInfo01);
        LinearLayout llCardInfo02 = (LinearLayout) findViewById(R.id.llCardInfo02);

        // Each stat is placed only when present, and the cell goes to the column given by the
        // counter's parity, so missing stats leave no gaps. For example, with hit_speed, speed and
        // range present and targets missing, hit_speed goes to column one (count 0), speed to
        // column two (count 1) and range to column one (count 2).
        if (!BaseUtility.isEmpty(parser.getItemValue("hit_speed"))) {
            if (m_nCardInfoCount % 2 == 0) {
                llCardInfo01.addView(addCardInfo("공격 속도", parser.getItemValue("hit_speed")));
            } else {
                llCardInfo02.addView(addCardInfo("공격 속도", parser.getItemValue("hit_speed")));
            }
            m_nCardInfoCount++;
        }

        if (!BaseUtility.isEmpty(parser.getItemValue("targets"))) {
            if (m_nCardInfoCount % 2 == 0) {
                llCardInfo01.addView(addCardInfo("공격 대상", parser.getItemValue("targets")));
            } else {
                llCardInfo02.addView(addCardInfo("공격 대상", parser.getItemValue("targets")));
            }
            m_nCardInfoCount++;
        }

        if (!BaseUtility.isEmpty(parser.getItemValue("speed"))) {
            if (m_nCardInfoCount % 2 == 0) {
                llCardInfo01.addView(addCardInfo("속도", parser.getItemValue("speed")));
            } else {
                llCardInfo02.addView(addCardInfo("속도", parser.getItemValue("speed")));
            }
            m_nCardInfoCount++;
        }

        if (!BaseUtility.isEmpty(parser.getItemValue("range"))) {
            if (m_nCardInfoCount % 2 == 0) {
                llCardInfo01.addView(addCardInfo("사정거리", parser.getItemValue("range")));
            } else {
                llCardInfo02.addView(addCardInfo("사정거리", parser.getItemValue("range")));
            }
            m_nCardInfoCount++;
        }

        if (!BaseUtility.isEmpty(parser.getItemValue("deploy_time"))) {
            if (m_nCardInfoCount % 2 == 0) {
                llCardInfo01.addView(addCardInfo("배치 시간", parser.getItemValue("deploy_time")));
            } else {
                llCardInfo02.addView(addCardInfo("배치 시간", parser.getItemValue("deploy_time")));
            }
            m_nCardInfoCount++;
        }

        if (!BaseUtility.isEmpty(parser.getItemValue("count"))) {
            if (m_nCardInfoCount % 2 == 0) {
                llCardInfo01.addView(addCardInfo("유닛수", parser.getItemValue("count")));
            } else {
                llCardInfo02.addView(addCardInfo("유닛수", parser.getItemValue("count")));
            }
            m_nCardInfoCount++;
        }

        if (!BaseUtility.isEmpty(parser.getItemValue("spawn_speed"))) {
            if (m_nCardInfoCount % 2 == 0) {
                // Spawn speed, production speed, lifetime and duration get a unit suffix appended
                // to the raw value. The other seven stats are shown exactly as received.
                llCardInfo01.addView(addCardInfo("생성 속도", parser.getItemValue("spawn_speed") + "초"));
            } else {
                llCardInfo02.addView(addCardInfo("생성 속도", parser.getItemValue("spawn_speed") + "초"));
            }
            m_nCardInfoCount++;
        }

        if (!BaseUtility.isEmpty(parser.getItemValue("production_speed"))) {
            if (m_nCardInfoCount % 2 == 0) {
                llCardInfo01.addView(addCardInfo("생산 속도", parser.getItemValue("production_speed") + "초"));
            } else {
                llCardInfo02.addView(addCardInfo("생산 속도", parser.getItemValue("production_speed") + "초"));
            }
            m_nCardInfoCount++;
        }

        if (!BaseUtility.isEmpty(parser.getItemValue("lifetime"))) {
            if (m_nCardInfoCount % 2 == 0) {
                llCardInfo01.addView(addCardInfo("수명", parser.getItemValue("lifetime") + "초"));
            } else {
                llCardInfo02.addView(addCardInfo("수명", parser.getItemValue("lifetime") + "초"));
            }
            m_nCardInfoCount++;
        }

        if (!BaseUtility.isEmpty(parser.getItemValue("radius"))) {
            if (m_nCardInfoCount % 2 == 0) {
                llCardInfo01.addView(addCardInfo("효과 범위", parser.getItemValue("radius")));
            } else {
                llCardInfo02.addView(addCardInfo("효과 범위", parser.getItemValue("radius")));
            }
            m_nCardInfoCount++;
        }

        if (!BaseUtility.isEmpty(parser.getItemValue("duration"))) {
            if (m_nCardInfoCount % 2 == 0) {
                llCardInfo01.addView(addCardInfo("지속 시간", parser.getItemValue("duration") + "초"));
            } else {
                llCardInfo02.addView(addCardInfo("지속 시간", parser.getItemValue("duration") + "초"));
            }
            m_nCardInfoCount++;
        }

        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(BaseUtility.isNull(parser.getItemValue("name")));

        ImageView ivImg = (ImageView) findViewById(R.id.ivImg);
        // getCardImage turns the response's img value into a loadable source, and Glide loads it
        // with the project's shared disk-cache strategy.
        Glide.with(this).load(getCardImage(this, parser.getItemValue("img"))).diskCacheStrategy(ProjectData.CASHE).into(ivImg);

        TextView tvBackground = (TextView) findViewById(R.id.tvBackground);
        tvBackground.setText(BaseUtility.isNull(parser.getItemValue("background")));

        ImageView ivElixir = (ImageView) findViewById(R.id.ivElixir);
        String szElixir = BaseUtility.isNull(parser.getItemValue("elixir"));
        // Elixir values "1" to "10" pick the matching drawable and "?" picks elix00. Any other
        // value, including an empty one, leaves the image as the layout defines it.
        switch (szElixir) {
            case "1":
                ivElixir.setImageResource(R.drawable.elix01);
                break;

            case "2":
                ivElixir.setImageResource(R.drawable.elix02);
                break;

            case "3":
                ivElixir.setImageResource(R.drawable.elix03);
                break;

            case "4":
                ivElixir.setImageResource(R.drawable.elix04);
                break;

            case "5":
                ivElixir.setImageResource(R.drawable.elix05);
                break;

            case "6":
                ivElixir.setImageResource(R.drawable.elix06);
                break;

            case "7":
                ivElixir.setImageResource(R.drawable.elix07);
                break;

            case "8":
                ivElixir.setImageResource(R.drawable.elix08);
                break;

            case "9":
                ivElixir.setImageResource(R.drawable.elix09);
                break;

            case "10":
                ivElixir.setImageResource(R.drawable.elix10);
                break;

            case "?":
                ivElixir.setImageResource(R.drawable.elix00);
                break;
        }

        ImageView ivRarity = (ImageView) findViewById(R.id.ivRarity);
        String szRarity = BaseUtility.isNull(parser.getItemValue("rarity"));
        // Only these four rarity values set an icon. Any other value leaves the ImageView
        // unchanged.
        switch (szRarity) {
            case "일반":
                ivRarity.setImageResource(R.drawable.ic_grade_norm);
                break;

            case "희귀":
                ivRarity.setImageResource(R.drawable.ic_grade_rare);
                break;

            case "영웅":
                ivRarity.setImageResource(R.drawable.ic_grade_epic);
                break;

            case "전설":
                ivRarity.setImageResource(R.drawable.ic_grade_rege);
                break;
        }

        ImageView ivType = (ImageView) findViewById(R.id.ivType);
        String szType = BaseUtility.isNull(parser.getItemValue("type"));
        // Only these three type values set an icon. Any other value leaves the ImageView
        // unchanged.
        switch (szType) {
            case "유닛":
                ivType.setImageResource(R.drawable.ic_type_t);
                break;

            case "건물":
                ivType.setImageResource(R.drawable.ic_type_b);
                break;

            case "마법":
                ivType.setImageResource(R.drawable.ic_type_m);
                break;
        }

        TextView tvArena = (TextView) findViewById(R.id.tvArena);
        String szArena = BaseUtility.isNull(parser.getItemValue("unlock"));
        // An unlock value of "0" gets a fixed label. Any other value, empty included, is shown
        // after the arena prefix, so "5" becomes the prefix followed by 5.
        switch (szArena) {
            case "0":
                tvArena.setText("훈련캠프");
                break;

            default:
                tvArena.setText("아레나 " + szArena);
                break;
        }

        LinearLayout llCounterCardBoarder = (LinearLayout) findViewById(R.id.llCounterCardBoarder);
        LinearLayout llCounterCard = (LinearLayout) findViewById(R.id.llCounterCard);

        // Counter-card count from the same response, with 0 as the fallback. The section is made
        // visible only when at least one counter card exists; otherwise it keeps the visibility
        // set in the layout.
        int nCounterCardCount = ConvertUtility.parseIntEx(parser.getItemValue("counterCardCount"), 0);

        if(nCounterCardCount > 0) {
            llCounterCardBoarder.setVisibility(View.VISIBLE);

            for (int nIdx = 0; nIdx < nCounterCardCount; nIdx++) {
                // Each counter card reuses the card-list cell layout, with its arena label hidden
                // and its frame set to 60×75 dp.
                LinearLayout llCard = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_cell_card, null);

                RelativeLayout rlBoader = (RelativeLayout) llCard.findViewById(R.id.rlBoader);
                final TextView _tvArena = (TextView) llCard.findViewById(R.id.tvArena);
                _tvArena.setVisibility(View.GONE);

                // The resize happens only when the frame already has layout params. Otherwise the
                // cell keeps its inflated size.
                if (rlBoader.getLayoutParams() != null) {
                    rlBoader.getLayoutParams().width = ConvertUtility.convertDpToPixcel(this, 60);
                    rlBoader.getLayoutParams().height = ConvertUtility.convertDpToPixcel(this, 75);
                }

                ImageView ivCard = (ImageView) llCard.findViewById(R.id.ivCard);
                // Counter cards are the array items of this card_detail response. This is a
                // different array from the table rows that initCardTable reads from its own
                // response.
                Glide.with(this).load(getCardImage(this, parser.getArrayItemValue(nIdx, "img"))).diskCacheStrategy(ProjectData.CASHE).into(ivCard);

                // The index is captured in a final local so each click listener opens its own
                // card. Each tap starts a new instance of this activity on top of the current one.
                final String szCardIdx = parser.getArrayItemValue(nIdx, "idx");
                llCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CardDetailActivity.this, CardDetailActivity.class);
                        intent.putExtra(CardDetailActivity.EDATA_IDX, szCardIdx);
                        startActivity(intent);
                    }
                });

                llCounterCard.addView(llCard);
            }
        }

        // The tag link lives in the footer and opens the card list in select mode. The picked card
        // comes back through onActivityResult under REQUEST_CODE_CARD_TAG.
        TextView tvLinkTag = (TextView) m_llFooter.findViewById(R.id.tvLinkTag);
        tvLinkTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardDetailActivity.this, CardInfoActivity.class);
                intent.putExtra("edata_mode", "mode_select");
                startActivityForResult(intent, REQUEST_CODE_CARD_TAG);
            }
        });

        final LinearLayout llMidAdBoader = (LinearLayout) findViewById(R.id.llMidAdBoader);

        // When the remove-ad flag is set, the middle slot is removed from the layout. Otherwise a
        // banner is built in code and added to the slot.
        if (ProjectData.getRemoveAd(this)) {
            llMidAdBoader.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_ad_mid_unit_id));
            adView.setAdSize(AdSize.BANNER);
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // A failed load collapses the slot so no empty band is left in the header.
                    llMidAdBoader.setVisibility(View.GONE);
                }
            });
            llMidAdBoader.addView(adView);
        }

        RelativeLayout rlVideoThumbnail = (RelativeLayout) m_llHeader.findViewById(R.id.rlVideoThumbnail);
        // Without a thumbnail URL the whole video frame is hidden, and no click handler is
        // attached.
        if (BaseUtility.isEmpty(parser.getItemValue("video_thumbnail_url"))) {
            rlVideoThumbnail.setVisibility(View.GONE);
        } else {
            // Size the thumbnail to screen width minus margins, at a 16:9 ratio
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The frame fills the screen width minus 20 dp at 16:9. For example, 1080 px wide at
            // density 3 gives 1080 - 60 = 1020 px, and the height is 1020 * 9 / 16 = 573 px after
            // integer division.
            int nVideoWidth = displayMetrics.widthPixels - ConvertUtility.convertDpToPixcel(CardDetailActivity.this, 20);
            int nVideoHeight = nVideoWidth * 9 / 16;
            // Both the frame and the image get the same size so the thumbnail fills the frame
            // exactly. Each view is resized only if it already has layout params.
            if (rlVideoThumbnail.getLayoutParams() != null) {
                rlVideoThumbnail.getLayoutParams().width = nVideoWidth;
                rlVideoThumbnail.getLayoutParams().height = nVideoHeight;
            }

            ImageView ivVideoThumbnail = (ImageView) m_llHeader.findViewById(R.id.ivVideoThumbnail);
            if (ivVideoThumbnail.getLayoutParams() != null) {
                ivVideoThumbnail.getLayoutParams().width = nVideoWidth;
                ivVideoThumbnail.getLayoutParams().height = nVideoHeight;
            }
            Glide.with(this).load(BaseUtility.isNull(parser.getItemValue("video_thumbnail_url"))).diskCacheStrategy(ProjectData.CASHE).into(ivVideoThumbnail);

            ivVideoThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads video_id from the same response, which the listener keeps
                    // through the initHeader parameter.
                    BaseUtility.watchYoutubeVideo(CardDetailActivity.this, BaseUtility.isNull(parser.getItemValue("video_id")));
                }
            });
        }
    }

    private void initLayout() {
        // Creates the empty comment list. It must exist before the adapter is attached because
        // BoardDetailAdapter.getCount reads it without a null check.
        m_arComment = new ArrayList<>();
    }

    /**
     * Posts the typed comment. The request asks the server for the comments after the last one
     * already shown, and the returned rows are appended at the end of the list.
     */
    protected void insertComment(final ImageTagEditText edtComment) {
        // The text is trimmed first, so input made only of whitespace counts as empty and is
        // rejected without a request.
        String szContents = BaseUtility.isNull(edtComment.getText().toString().trim());

        if (BaseUtility.isEmpty(szContents)) {
            BaseUtility.showToast(this, getString(R.string.board_06));
            return;
        }

        // Before the header exists there are no comment views to update, so the call does nothing
        // at all.
        if (m_llHeader != null) {
            final LinearLayout llNoComment = (LinearLayout) m_llHeader.findViewById(R.id.llNoComment);
            final LinearLayout llPrefComment = (LinearLayout) m_llHeader.findViewById(R.id.llPrefComment);
            final LinearLayout llCommentCount = (LinearLayout) m_llHeader.findViewById(R.id.llCommentCount);

            showLoadingDialog(this);

            JSONObject joItem = new JSONObject();
            try {
                // The contents go URL-encoded inside the JSON body. A JSONException is swallowed,
                // which leaves the body without a contents field.
                joItem.put("contents", ParserUtility.urlEncodeUTF8(BaseUtility.isNull(szContents)));
            } catch (JSONException e) {
            }

            String szUrl = ProjectData.getBaseUrl(this, "comment_insert.jsp", String.format("foreignIdx=%s&authorId=%s&category=CARD",
                    BaseUtility.isNull(m_szIdx), BaseUtility.isNull(m_szAuthorId)));
            // Ask only for comments newer than the last one already shown
            if (m_arComment != null && m_arComment.size() > 0) {
                szUrl += "&lastIdx=" + m_arComment.get(m_arComment.size() - 1).getCommentIdx();
            }

            // A POST parser is used so the JSON body carries the comment text, while the other
            // values travel in the query string.
            BaseParser parser = ParserUtility.getPostParser();
            parser.requestData(szUrl, joItem);

            parser.setOnParserListener(new BaseParser.onParserListener() {
                @Override
                public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                    hiddenLoadingDialog();

                    if (ParserUtility.isResultOk(nErrCode, parser)) {
                        // The response lists the new comments, not the whole thread. Each one is
                        // appended, and totalCount replaces the header count.
                        int nCommentCount = parser.getArrayItemCount();

                        if (nCommentCount > 0) {
                            llNoComment.setVisibility(View.GONE);
                            llCommentCount.setVisibility(View.VISIBLE);

                            m_nCommentCount = ConvertUtility.parseInt(parser.getItemValue("totalCount"));

                            TextView tvCommentCount = (TextView) m_llHeader.findViewById(R.id.tvCommentCount);
                            tvCommentCount.setText(String.format(getString(R.string.board_08), String.valueOf(m_nCommentCount)));

                            for (int nIdx = 0; nIdx < nCommentCount; nIdx++) {
                                CommentVo vo = new CommentVo(
                                        parser.getArrayItemValue(nIdx, "commentIdx"),
                                        parser.getArrayItemValue(nIdx, "id"),
                                        parser.getArrayItemValue(nIdx, "nickname"),
                                        parser.getArrayItemValue(nIdx, "contents"),
                                        parser.getArrayItemValue(nIdx, "created"),
                                        parser.getArrayItemValue(nIdx, "reportCount"),
                                        parser.getArrayItemValue(nIdx, "experience")
                                );
                                m_arComment.add(vo);
                            }

                            // The input is cleared only when the server returned at least one
                            // comment. Otherwise the typed text stays in the field.
                            edtComment.setText("");
                            notifyDataSetChanged();
                        } else {
                            // An empty result switches the header to its no-comment state and
                            // hides both the count and the older-comments control.
                            llNoComment.setVisibility(View.VISIBLE);
                            llPrefComment.setVisibility(View.GONE);
                            llCommentCount.setVisibility(View.GONE);
                        }
                    } else {
                        // Only result code 4 produces a message. Any other failure closes the
                        // dialog silently.
                        if (parser.getItemValue("resultCode").equals("4")) {
                            BaseUtility.showToast(CardDetailActivity.this, getString(R.string.forums_54));
                        }
                    }
                }
            });
        }
    }

    private void initActionBar() {
        // Shows the up arrow, which onOptionsItemSelected handles as finish, and sets the screen
        // title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.card_04));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen. Every other menu item is left to the base class.
        boolean bRtn = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                bRtn = true;
                break;

            default:
                bRtn = super.onOptionsItemSelected(item);
                break;
        }
        return bRtn;
    }

    /**
     * Loads one page of comments and places it in front of the rows already held. Page 1 runs when
     * the screen opens and again when deletions empty the list; higher pages are loaded from the
     * older-comments control in the header.
     */
    private void initComment(final int nPage) {
        if (m_llHeader != null) {
            final LinearLayout llNoComment = (LinearLayout) m_llHeader.findViewById(R.id.llNoComment);
            final LinearLayout llPrefComment = (LinearLayout) m_llHeader.findViewById(R.id.llPrefComment);
            final LinearLayout llCommentCount = (LinearLayout) m_llHeader.findViewById(R.id.llCommentCount);

            showLoadingDialog(this);

            // The page number goes in the query, and lastIdx is added once page 1 has recorded it.
            // A page-1 reload after deletions therefore carries the old lastIdx too.
            String szUrl = ProjectData.getBaseUrl(this, "comment_list.jsp", String.format("foreignIdx=%s&category=CARD&page=%s", m_szIdx, String.valueOf(nPage)));

            if (m_szLastCommentIdx != null) {
                szUrl += "&lastIdx=" + m_szLastCommentIdx;
            }

            BaseParser parserComment = ParserUtility.getParser();
            parserComment.requestData(szUrl);

            parserComment.setOnParserListener(new BaseParser.onParserListener() {
                @Override
                public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                    hiddenLoadingDialog();
                    if (ParserUtility.isResultOk(nErrCode, parser)) {
                        if (m_arComment != null) {
                            int nCommentCount = parser.getArrayItemCount();
                            if (nCommentCount > 0) {
                                llNoComment.setVisibility(View.GONE);
                                llCommentCount.setVisibility(View.VISIBLE);

                                String szNextPage = parser.getItemValue("nextPage");
                                // nextPage equal to "Y" shows the older-comments control. Each
                                // response installs a new click listener with nPage + 1, so page
                                // 2's response makes the next tap load page 3.
                                if (!BaseUtility.isEmpty(szNextPage) && szNextPage.equals("Y")) {
                                    llPrefComment.setVisibility(View.VISIBLE);
                                    llPrefComment.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            initComment(nPage + 1);
                                        }
                                    });
                                } else {
                                    llPrefComment.setVisibility(View.GONE);
                                }

                                // totalCount from each page replaces the header count, so the
                                // header follows the server's figure rather than the number of
                                // rows held.
                                m_nCommentCount = ConvertUtility.parseInt(parser.getItemValue("totalCount"));

                                TextView tvCommentCount = (TextView) m_llHeader.findViewById(R.id.tvCommentCount);
                                tvCommentCount.setText(String.format(getString(R.string.board_08), String.valueOf(m_nCommentCount)));

                                ArrayList<CommentVo> arComment = new ArrayList<CommentVo>();

                                for (int nIdx = 0; nIdx < nCommentCount; nIdx++) {
                                    CommentVo vo = new CommentVo(
                                            parser.getArrayItemValue(nIdx, "commentIdx"),
                                            parser.getArrayItemValue(nIdx, "id"),
                                            parser.getArrayItemValue(nIdx, "nickname"),
                                            parser.getArrayItemValue(nIdx, "contents"),
                                            parser.getArrayItemValue(nIdx, "created"),
                                            parser.getArrayItemValue(nIdx, "reportCount"),
                                            parser.getArrayItemValue(nIdx, "experience")
                                    );
                                    arComment.add(vo);

                                    // Only page 1 records the anchor, and it takes the last row of
                                    // that page, so later pages do not move it.
                                    if (nPage == 1 && ((nCommentCount - 1) == nIdx)) {
                                        m_szLastCommentIdx = parser.getArrayItemValue(nIdx, "commentIdx");
                                    }
                                }

                                // Older pages are placed before the comments already loaded
                                if (arComment.size() > 0) {
                                    arComment.addAll(m_arComment);
                                    m_arComment.clear();
                                    m_arComment.addAll(arComment);
                                }

                                notifyDataSetChanged();
                            } else {
                                llNoComment.setVisibility(View.VISIBLE);
                                llPrefComment.setVisibility(View.GONE);
                                llCommentCount.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Result code 2 is treated as "no comments", but only on page 1. A later
                        // page returning it leaves the list as it is.
                        if (parser.getItemValue("resultCode").equals("2")) {
                            if (nPage == 1) {
                                llNoComment.setVisibility(View.VISIBLE);
                                llPrefComment.setVisibility(View.GONE);
                                llCommentCount.setVisibility(View.GONE);

                                notifyDataSetChanged();
                            }
                        }
                    }

                    // Runs after every comment response, success or failure, so the first one
                    // always reveals the screen that onCreate hid.
                    getContainer().setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Holds one comment exactly as the server sent it, every field a string. The adapter parses
     * the report count and level when it draws the row.
     */
    public class CommentVo {
        private String m_szCommentIdx = null;
        private String m_szId = null;
        private String m_szNickname = null;
        private String m_szContents = null;
        private String m_szCreated = null;
        private String m_szReportCount = null;
        private String m_szExperience = null;

        public CommentVo(String szCommentIdx, String szId, String szNickname, String szContents,
                         String szCreated, String szReportCount, String szExperience) {
            m_szCommentIdx = szCommentIdx;
            m_szId = szId;
            m_szNickname = szNickname;
            m_szContents = szContents;
            m_szCreated = szCreated;
            m_szReportCount = szReportCount;
            m_szExperience = szExperience;
        }

        public String getCommentIdx() {
            return m_szCommentIdx;
        }

        public String getId() {
            return m_szId;
        }

        public String getNickname() {
            return m_szNickname;
        }

        public String getContents() {
            return m_szContents;
        }

        public String getCreated() {
            return m_szCreated;
        }

        public String getReportCount() {
            return m_szReportCount;
        }

        public String getExperience() {
            return m_szExperience;
        }
    }

    /**
     * Wraps the adapter refresh in runOnUiThread, because it is called from parser callbacks.
     * runOnUiThread runs the refresh at once when already on the UI thread and posts it otherwise.
     */
    public void notifyDataSetChanged() {
        if (m_adapter != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    m_adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Rows read m_arComment directly by position, so any change to that list must be followed by
     * notifyDataSetChanged before the list redraws.
     */
    private class BoardDetailAdapter extends BaseAdapter {
        private LayoutInflater m_inflater = null;

        private BoardDetailAdapter() {
            m_inflater = LayoutInflater.from(CardDetailActivity.this);
        }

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
            // The position doubles as the item id, so ids shift whenever comments are prepended or
            // removed.
            return position;
        }

        @Override
        public View getView(final int nPosition, View convertView, ViewGroup parent) {
            // Recycled cells are reused, which is why every text and click listener below is set
            // again on each bind.
            if (convertView == null)
                convertView = m_inflater.inflate(R.layout.list_cell_comment, null);

            // With an empty list nothing is bound and the cell is returned as it is.
            if (m_arComment != null && m_arComment.size() != 0) {
                String szNicknameColor = "#00746b";

                // A specific account's nickname is highlighted in a different color
                if (BaseUtility.isNull(m_arComment.get(nPosition).getId()).equals("100000000000000000001")) {
                    szNicknameColor = "#ff971d";
                }

                TextView tvCommentNickname = (TextView) convertView.findViewById(R.id.tvCommentNickname);
                // The level and nickname are built as HTML with two colors. The level color comes
                // from getExperienceColor, and both values are HTML-encoded so characters such as
                // < in a nickname are displayed literally instead of being read as markup.
                tvCommentNickname.setText(Html.fromHtml("<font color = '" + getExperienceColor(BaseUtility.isNull(m_arComment.get(nPosition).getExperience())) + "'>Lv" + TextUtils.htmlEncode(BaseUtility.isNull(m_arComment.get(nPosition).getExperience())) + "</font> <font color = '" + szNicknameColor + "'> " + TextUtils.htmlEncode(BaseUtility.isNull(m_arComment.get(nPosition).getNickname())) + "</font>"));

                tvCommentNickname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a nickname only shows a toast. No profile screen is opened.
                        BaseUtility.showToast(CardDetailActivity.this, getString(R.string.card_06));
                    }
                });

                TextView tvCommentCreated = (TextView) convertView.findViewById(R.id.tvCommentCreated);
                // The created value is passed through convertLocalDate before display.
                tvCommentCreated.setText(ConvertUtility.convertLocalDate(CardDetailActivity.this, BaseUtility.isNull(m_arComment.get(nPosition).getCreated())));

                final int nReportCount = ConvertUtility.parseInt(m_arComment.get(nPosition).getReportCount());

                // Comments reported 7 or more times are hidden
                PatchedTextView tvCommentContents = (PatchedTextView) convertView.findViewById(R.id.tvCommentContents);
                // Threshold is inclusive: a count of 6 still shows the text, while 7 replaces it
                // with the fixed hidden-comment string.
                if (nReportCount >= 7) {
                    tvCommentContents.setText(BaseUtility.isNull(getString(R.string.board_09)));
                } else {
                    // Contents are handed to ImageTagEditText.setImageTagFeature for display, so
                    // tags inserted through the card picker are rendered the same way they were
                    // entered.
                    ImageTagEditText.setImageTagFeature(CardDetailActivity.this, tvCommentContents, BaseUtility.isNull(m_arComment.get(nPosition).getContents()));
                }

                TextView tvCommentFeatures = (TextView) convertView.findViewById(R.id.tvCommentFeatures);

                // The action link has three modes. The author of the comment sees delete, another
                // logged-in member sees report, and a logged-out viewer is sent to login.
                if (MemberData.isLogin(CardDetailActivity.this)) {
                    if (MemberData.getId(CardDetailActivity.this).equals(m_arComment.get(nPosition).getId())) {
                        tvCommentFeatures.setText(BaseUtility.isNull(getString(R.string.card_info_detail_20)));
                        tvCommentFeatures.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (m_arComment != null && m_arComment.size() != 0) {
                                    AlertDialog.Builder adb = new AlertDialog.Builder(CardDetailActivity.this);
                                    adb.setTitle(getString(R.string.card_info_detail_20));
                                    adb.setMessage(getString(R.string.board_10));
                                    // The "yes" label sits on the negative button and "no" on the
                                    // positive one, so the button roles are the reverse of their
                                    // labels.
                                    adb.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showLoadingDialog(CardDetailActivity.this);

                                            // The delete request carries only the comment index;
                                            // the moderator path below also sends the min flag.
                                            String szUrl = ProjectData.getBaseUrl(CardDetailActivity.this, "comment_delete.jsp", String.format("idx=%s", m_arComment.get(nPosition).getCommentIdx()));
                                            BaseParser parser = ParserUtility.getParser();
                                            parser.requestData(szUrl);
                                            parser.setOnParserListener(new BaseParser.onParserListener() {
                                                @Override
                                                public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                                                    hiddenLoadingDialog();

                                                    if (ParserUtility.isResultOk(nErrCode, parser)) {
                                                        BaseUtility.showToast(CardDetailActivity.this, getString(R.string.board_11));

                                                        if (m_arComment != null) {
                                                            // On success the row at the bound position is
                                                            // removed. If rows remain, the header count drops by
                                                            // one; if the list becomes empty, page 1 is fetched
                                                            // again so the header reflects the server's state.
                                                            m_arComment.remove(nPosition);
                                                        }
                                                        if (m_arComment != null && m_arComment.size() > 0) {
                                                            if (m_llHeader != null) {
                                                                m_nCommentCount = m_nCommentCount - 1;
                                                                TextView tvCommentCount = (TextView) m_llHeader.findViewById(R.id.tvCommentCount);
                                                                tvCommentCount.setText(String.format(getString(R.string.board_08), String.valueOf(m_nCommentCount)));
                                                            }
                                                            notifyDataSetChanged();
                                                        } else if (m_arComment != null && m_arComment.size() == 0) {
                                                            initComment(1);
                                                        }
                                                    } else {
                                                        BaseUtility.showToast(CardDetailActivity.this, getString(R.string.board_12));
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    adb.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    adb.show();
                                }
                            }
                        });
                    } else {
                        tvCommentFeatures.setText(BaseUtility.isNull(getString(R.string.card_info_detail_19)));
                        tvCommentFeatures.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The report dialog contains a padded EditText for the reason,
                                // styled with its own background and text color.
                                final int nPadding = ConvertUtility.convertDpToPixcel(CardDetailActivity.this, 15);

                                LinearLayout llBoader = new LinearLayout(CardDetailActivity.this);
                                llBoader.setPadding(nPadding, nPadding, nPadding, nPadding);

                                final EditText edtContents = new EditText(CardDetailActivity.this);
                                edtContents.setBackgroundResource(R.drawable.edt_report);
                                edtContents.setPadding(nPadding, nPadding, nPadding, nPadding);
                                edtContents.setTextColor(Color.parseColor("#171717"));
                                edtContents.setHint(getString(R.string.forums_73));
                                llBoader.addView(edtContents, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                AlertDialog.Builder adb = new AlertDialog.Builder(CardDetailActivity.this);
                                adb.setTitle(getString(R.string.card_info_detail_19));
                                adb.setView(llBoader);
                                adb.setMessage(getString(R.string.board_13));
                                adb.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A reason shorter than 5 characters is rejected with a
                                        // toast, and the dialog still closes because AlertDialog
                                        // buttons dismiss it by default.
                                        if (edtContents.getText().toString().length() < 5) {
                                            BaseUtility.showToast(CardDetailActivity.this, getString(R.string.forums_75));
                                        } else {
                                            showLoadingDialog(CardDetailActivity.this);

                                            // The reason is URL-encoded into the query string,
                                            // unlike comment insertion, which sends its text in a
                                            // POST body.
                                            String szUrl = ProjectData.getBaseUrl(CardDetailActivity.this, "comment_report.jsp", String.format("idx=%s&category=CARD&contents=%s", m_arComment.get(nPosition).getCommentIdx(), ParserUtility.urlEncodeUTF8(BaseUtility.isNull(edtContents.getText().toString()))));
                                            BaseParser parser = ParserUtility.getParser();
                                            parser.requestData(szUrl);
                                            parser.setOnParserListener(new BaseParser.onParserListener() {
                                                @Override
                                                public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                                                    hiddenLoadingDialog();

                                                    if (ParserUtility.isResultOk(nErrCode, parser)) {
                                                        BaseUtility.showToast(CardDetailActivity.this, getString(R.string.board_14));
                                                    } else {
                                                        // Result code 3 gets its own message. Any other
                                                        // failure closes the dialog silently.
                                                        if (parser.getItemValue("resultCode").equals("3")) {
                                                            BaseUtility.showToast(CardDetailActivity.this, getString(R.string.card_info_detail_22));
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                adb.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                adb.show();
                            }
                        });
                    }
                } else {
                    tvCommentFeatures.setText(BaseUtility.isNull(getString(R.string.card_info_detail_19)));
                    tvCommentFeatures.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A logged-out viewer's tap only opens the login screen; nothing is
                            // reported.
                            MemberData.startLogin(CardDetailActivity.this, true);
                        }
                    });
                }

                // Moderators get a long-press menu to delete the comment or ban its author
                if (MemberData.isLogin(CardDetailActivity.this)) {
                    // The long-press menu is attached only when the member is logged in and the
                    // card_detail response set the min flag to "Y". It is added on top of the
                    // normal click on the same action link.
                    if (!BaseUtility.isEmpty(m_szMin) && m_szMin.equals("Y")) {
                        tvCommentFeatures.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // A two-item list dialog: index 0 is the comment-delete entry and
                                // index 1 is the author-block entry, matching the switch cases
                                // below.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CardDetailActivity.this, android.R.layout.select_dialog_item);
                                adapter.add("댓글 삭제");
                                adapter.add("작성자 영구정지");

                                AlertDialog.Builder adb = new AlertDialog.Builder(CardDetailActivity.this);
                                adb.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                adb.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                if (m_arComment != null && m_arComment.size() != 0) {
                                                    AlertDialog.Builder adb = new AlertDialog.Builder(CardDetailActivity.this);
                                                    adb.setTitle(getString(R.string.card_info_detail_20));
                                                    adb.setMessage(getString(R.string.board_10));
                                                    adb.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            showLoadingDialog(CardDetailActivity.this);

                                                            // Same delete flow as the author's, with the min
                                                            // flag added to the request. The success handling
                                                            // removes the row, adjusts the count or reloads page
                                                            // 1 in the same way.
                                                            String szUrl = ProjectData.getBaseUrl(CardDetailActivity.this, "comment_delete.jsp", String.format("idx=%s&min=%s", m_arComment.get(nPosition).getCommentIdx(), BaseUtility.isNull(m_szMin)));
                                                            BaseParser parser = ParserUtility.getParser();
                                                            parser.requestData(szUrl);
                                                            parser.setOnParserListener(new BaseParser.onParserListener() {
                                                                @Override
                                                                public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                                                                    hiddenLoadingDialog();

                                                                    if (ParserUtility.isResultOk(nErrCode, parser)) {
                                                                        BaseUtility.showToast(CardDetailActivity.this, getString(R.string.board_11));

                                                                        if (m_arComment != null) {
                                                                            m_arComment.remove(nPosition);
                                                                        }
                                                                        if (m_arComment != null && m_arComment.size() > 0) {
                                                                            if (m_llHeader != null) {
                                                                                m_nCommentCount = m_nCommentCount - 1;
                                                                                TextView tvCommentCount = (TextView) m_llHeader.findViewById(R.id.tvCommentCount);
                                                                                tvCommentCount.setText(String.format(getString(R.string.board_08), String.valueOf(m_nCommentCount)));
                                                                            }
                                                                            notifyDataSetChanged();
                                                                        } else if (m_arComment != null && m_arComment.size() == 0) {
                                                                            initComment(1);
                                                                        }
                                                                    } else {
                                                                        BaseUtility.showToast(CardDetailActivity.this, getString(R.string.board_12));
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                                    adb.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    adb.show();
                                                }
                                                break;

                                            case 1:
                                                // The block action runs straight away, without a
                                                // confirmation dialog.
                                                showLoadingDialog(CardDetailActivity.this);

                                                String szUrl = ProjectData.getBaseUrl(CardDetailActivity.this, "block_info.jsp", String.format("authorId=%s&min=%s", BaseUtility.isNull(m_arComment.get(nPosition).getId()), BaseUtility.isNull(m_szMin)));
                                                BaseParser parser = ParserUtility.getParser();
                                                parser.requestData(szUrl);
                                                parser.setOnParserListener(new BaseParser.onParserListener() {
                                                    @Override
                                                    public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                                                        hiddenLoadingDialog();

                                                        // Result code 3 is checked before the general
                                                        // success test and shows a different message. Any
                                                        // other outcome closes the dialog without a message.
                                                        if (parser.getItemValue("resultCode").equals("3")) {
                                                            BaseUtility.showToast(CardDetailActivity.this, "영구정지를 해제했습니다.");
                                                        } else if (ParserUtility.isResultOk(nErrCode, parser)) {
                                                            BaseUtility.showToast(CardDetailActivity.this, "영구정지했습니다.");
                                                        }
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                });
                                adb.show();

                                return true;
                            }
                        });
                    }
                }
            }
            // Cells returned from an empty list keep whatever a previous bind or the fresh
            // inflation left in them.
            return convertView;
        }
    }
}
