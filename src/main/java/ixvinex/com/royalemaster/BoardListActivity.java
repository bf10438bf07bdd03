/*
 * Shows a paged list of board posts loaded from board_list.jsp, filtered by the mode, category,
 * sub-category and sort read from the launching Intent, plus an optional search term. onCreate
 * reads those extras, initActionBar picks a title from them, and initLayout wires the sort tabs,
 * write button, search bar and list callbacks, then makes the first request through initData. Each
 * row is drawn in onCustomGetView from the parser's array item at its position. It stores a
 * four-element String[] tag on the row view, which the click and long-click handlers read back.
 * The fields m_szSort, m_szSearch and m_szSearchMode are shared between the UI handlers and
 * initData, which builds the request URL from them on every load.
 */
package ixvinex.com.royalemaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ixvinex.com.control.ImageTagEditText;
import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;
import ixvinex.com.listview.PagingListView;
import ixvinex.com.parser.BaseParser;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ConvertUtility;
import ixvinex.com.utility.ParserUtility;

/**
 * Inflates its own layout into the container supplied by BaseActivity and relies on that base for
 * the action bar, ad, and loading dialog helpers.
 */
public class BoardListActivity extends BaseActivity {
    /**
     * Mode values compared against m_szMode. MY, ALL and FAVORITE each select an action-bar title;
     * MY and FAVORITE also keep the sort tab hidden; ALL adds a category prefix to titles. NORMAL
     * is only the field's initial value, because onCreate replaces it with the Intent extra.
     */
    public static final String MODE_NORMAL = "normal";
    public static final String MODE_ALL = "all";
    public static final String MODE_MY = "my";
    public static final String MODE_FAVORITE = "favorite";

    /**
     * Compared against m_szSubCategory in initActionBar, so a deck board whose sub-category equals
     * this value gets its own title.
     */
    public static final String MODE_DECK_FUNNY = "funny";
    public static final String MODE_DECK_STANDARD = "standard";

    /**
     * Intent extra keys read in onCreate. The category and sub-category keys are written as
     * literals instead, both here and when opening the write and detail screens.
     */
    public static final String EDATA_MODE = "edata_mode";
    public static final String EDATA_SORT = "edata_sort";

    /**
     * Sort values sent as the sort parameter. The selected one also decides which bottom tab is
     * highlighted.
     */
    public static final String SORT_RECENT = "recent";
    public static final String SORT_POPULAR = "popular";
    /**
     * Sent as searchMode with every request, not only searches. The search-mode dialog switches
     * between these two values.
     */
    public static final String SEARCH_MODE_TITLE= "title";
    public static final String SEARCH_MODE_NICKNAME= "nickname";

    /**
     * May become null once onCreate copies the Intent extra, so every comparison against it is
     * guarded by BaseUtility.isEmpty first.
     */
    private String m_szMode = MODE_NORMAL;
    /**
     * Falls back to SORT_RECENT in onCreate when the extra is missing or empty, so the sort tab
     * handlers always find a non-empty value.
     */
    private String m_szSort = SORT_RECENT;
    /**
     * Both category fields come straight from the Intent and are not changed afterwards. They
     * shape the title, the tab visibility, the write button target and every request URL.
     */
    private String m_szCategory = "";
    private String m_szSubCategory = "";
    /**
     * Holds the last submitted search text. initData(false) clears it, so it only affects requests
     * made right after a search.
     */
    private String m_szSearch = "";
    /**
     * Persists across loads until the user picks another entry in the search-mode dialog.
     */
    private String m_szSearchMode= SEARCH_MODE_TITLE;

    /**
     * These view references are filled in initLayout. The null checks in the menu and search
     * handlers cover calls that arrive before then.
     */
    private LinearLayout m_llSearch;
    private TextView m_tvSearchMode;
    private EditText m_edtSearch;
    private PagingListView m_lvBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);

        // The layout must be added to the container before initLayout runs, because all
        // findViewById lookups there depend on it.
        getContainer().addView(inflater.inflate(R.layout.activity_board_list, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showAd();
        // Every extra is read as a string with no default, so a missing extra leaves the field
        // null rather than the initializer's value.
        m_szMode = getIntent().getStringExtra(EDATA_MODE);
        m_szCategory = getIntent().getStringExtra("edata_board_category");
        m_szSubCategory = getIntent().getStringExtra("edata_board_sub_category");
        m_szSort = getIntent().getStringExtra(EDATA_SORT);

        if(BaseUtility.isEmpty(m_szSort))
            m_szSort = SORT_RECENT;

        // Order matters: the title needs the extras read above, and initLayout ends by issuing the
        // first data request.
        initActionBar();
        initLayout();
    }

    /**
     * Mode takes precedence over category. For example, mode "my" with category "tip" shows the MY
     * title, and the category switch runs only when mode is none of MY, ALL or FAVORITE. A
     * category not listed in the switch leaves the title unchanged.
     */
    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(!BaseUtility.isEmpty(m_szMode) && m_szMode.equals(MODE_MY)) {
            getSupportActionBar().setTitle(getString(R.string.main_17));
        } else if(!BaseUtility.isEmpty(m_szMode) && m_szMode.equals(MODE_ALL)) {
            getSupportActionBar().setTitle(getString(R.string.main_33));
        } else if(!BaseUtility.isEmpty(m_szMode) && m_szMode.equals(MODE_FAVORITE)) {
            getSupportActionBar().setTitle(getString(R.string.main_64));
        } else if(!BaseUtility.isEmpty(m_szCategory)) {
            switch(m_szCategory) {
                case "deck":
                    // A deck board uses the funny-deck title only when its sub-category matches
                    // MODE_DECK_FUNNY. Any other or empty sub-category falls back to the general
                    // deck title.
                    if(!BaseUtility.isEmpty(m_szSubCategory) && m_szSubCategory.equals(MODE_DECK_FUNNY))
                        getSupportActionBar().setTitle(getString(R.string.main_79));
                    else
                        getSupportActionBar().setTitle(getString(R.string.main_54));
                    break;
                case "free":
                    getSupportActionBar().setTitle(getString(R.string.main_22));
                    break;
                case "tip":
                    getSupportActionBar().setTitle(getString(R.string.main_52));
                    break;
                case "clan":
                    getSupportActionBar().setTitle(getString(R.string.main_56));
                    break;
                case "image":
                    getSupportActionBar().setTitle(getString(R.string.main_60));
                    break;
                case "video":
                    getSupportActionBar().setTitle(getString(R.string.main_32));
                    break;
                case "notice":
                    getSupportActionBar().setTitle(getString(R.string.main_34));
                    break;
                case "question":
                    getSupportActionBar().setTitle(getString(R.string.main_74));
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                bResult = true;
                break;
            case R.id.action_refresh:
                // Refresh calls initData(false), which also closes the search bar and discards any
                // search text. The list is reloaded unfiltered with the current sort.
                initData(false);
                bResult = true;
                break;
            case R.id.action_search:
                // The search item toggles the bar. Closing it reloads the unfiltered list. Opening
                // it hides the sort tabs, since searches always sort by recent, and puts focus and
                // the keyboard on the input.
                if(m_llSearch != null && m_edtSearch != null) {
                    if(m_llSearch.getVisibility() == View.VISIBLE) {
                        m_llSearch.setVisibility(View.GONE);
                        initData(false);
                    } else {
                        m_llSearch.setVisibility(View.VISIBLE);
                        showBottomTab(false);
                        m_edtSearch.requestFocus();
                        BaseUtility.showKeyboard(this, m_edtSearch);
                    }
                }
                bResult = true;
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }

        return bResult;
    }

    /**
     * Called again from its own click handlers after the sort changes, so it reassigns both
     * listeners and restyles the tabs to match m_szSort.
     */
    private void initBottomTab() {
        TextView tvRecent = (TextView)findViewById(R.id.tvRecent);
        TextView tvPopular = (TextView)findViewById(R.id.tvPopular);

        tvRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when this sort is already active, which avoids a needless reload.
                // Otherwise it switches the field, restyles the tabs and reloads with the search
                // cleared.
                if(!BaseUtility.isEmpty(m_szSort) && !m_szSort.equals(SORT_RECENT)) {
                    m_szSort = SORT_RECENT;
                    initBottomTab();
                    initData(false);
                }
            }
        });
        tvPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BaseUtility.isEmpty(m_szSort) && !m_szSort.equals(SORT_POPULAR)) {
                    m_szSort = SORT_POPULAR;
                    initBottomTab();
                    initData(false);
                }
            }
        });

        // The active tab gets background btn_submenu_a and text #ffe88e; the other gets
        // btn_submenu_b and white text. Recent is treated as active for any value other than
        // popular.
        if(!BaseUtility.isEmpty(m_szSort) && m_szSort.equals(SORT_POPULAR)) {
            tvRecent.setBackgroundResource(R.drawable.btn_submenu_b);
            tvPopular.setBackgroundResource(R.drawable.btn_submenu_a);
            tvRecent.setTextColor(Color.parseColor("#ffffff"));
            tvPopular.setTextColor(Color.parseColor("#ffe88e"));
        } else {
            tvRecent.setBackgroundResource(R.drawable.btn_submenu_a);
            tvPopular.setBackgroundResource(R.drawable.btn_submenu_b);
            tvRecent.setTextColor(Color.parseColor("#ffe88e"));
            tvPopular.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Shows the tab only when asked to and the board is not the notice category, the mode is not
     * FAVORITE, and the mode is not MY. For example, showBottomTab(true) with mode "my" still
     * hides it.
     */
    private void showBottomTab(boolean bShow) {
        LinearLayout llBottomTab = (LinearLayout)findViewById(R.id.llBottomTab);

        if(bShow && (BaseUtility.isEmpty(m_szCategory) || !m_szCategory.equals("notice"))
                && (BaseUtility.isEmpty(m_szMode) || !m_szMode.equals(MODE_FAVORITE))
                && (BaseUtility.isEmpty(m_szMode) || !m_szMode.equals(MODE_MY)))
            llBottomTab.setVisibility(View.VISIBLE);
        else
            llBottomTab.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the refresh and search items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.board_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Wires every view once and ends with the first load. It must run after the content view is
     * inflated and after the mode, category and sort fields are set.
     */
    private void initLayout() {
        initBottomTab();

        ImageView ivWrite = (ImageView)findViewById(R.id.ivWrite);
        ivWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deck board opens the deck builder with no extras. Every other board opens
                // the write screen and passes the current category and sub-category through
                // BaseUtility.isNull.
                if(!BaseUtility.isEmpty(m_szCategory) && m_szCategory.equals("deck")) {
                    Intent intent = new Intent(BoardListActivity.this, DeckBuilderActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BoardListActivity.this, BoardWriteActivity.class);
                    intent.putExtra("edata_board_category", BaseUtility.isNull(m_szCategory));
                    intent.putExtra("edata_board_sub_category", BaseUtility.isNull(m_szSubCategory));
                    startActivity(intent);
                }
            }
        });

        m_tvSearchMode = (TextView) findViewById(R.id.tvSearchMode);
        m_tvSearchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(BoardListActivity.this);
                // The dialog index maps to the mode: 0 selects title and 1 selects nickname, so
                // the order of R.array.searth_mode_array must match. Changing the mode does not
                // reload the list; it applies to the next search.
                adb.setItems(R.array.searth_mode_array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (0 == whichButton) {
                            if (m_tvSearchMode != null)
                                m_tvSearchMode.setText(getString(R.string.forums_69));
                            m_szSearchMode = SEARCH_MODE_TITLE;
                        } else if (1 == whichButton) {
                            if (m_tvSearchMode != null)
                                m_tvSearchMode.setText(getString(R.string.forums_70));
                            m_szSearchMode = SEARCH_MODE_NICKNAME;
                        }
                    }
                });
                adb.show();
            }
        });

        m_llSearch = (LinearLayout)findViewById(R.id.llSearch);
        m_edtSearch = (EditText)findViewById(R.id.edtSearch);
        final TextView tvSearch = (TextView)findViewById(R.id.tvSearch);
        // Trims the input and refuses empty text with a toast. Otherwise it stores the text and
        // calls initData(true), which keeps the search bar open and forces recent sort.
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_edtSearch != null) {
                    String szSearch = BaseUtility.isNull(m_edtSearch.getText().toString()).trim();

                    if (BaseUtility.isEmpty(szSearch))
                        BaseUtility.showToast(BoardListActivity.this, getString(R.string.card_search_59));
                    else {
                        BaseUtility.hideKeyboard(BoardListActivity.this, m_edtSearch);
                        m_szSearch = szSearch;
                        initData(true);
                    }
                }
            }
        });
        // Any IME action, whatever its actionId, is routed to the search button. Returning true
        // consumes the event, so the keyboard's default action does not also run.
        m_edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                tvSearch.callOnClick();
                return true;
            }
        });

        // Dividers are cleared because each row's background drawable alternates to separate rows
        // visually.
        m_lvBoard = (PagingListView)findViewById(R.id.lvBoard);
        m_lvBoard.setDivider(null);
        m_lvBoard.setDividerHeight(0);

        // The long-click handler is attached only if the user is logged in when the layout is
        // built. A later login has no effect until the activity is created again.
        if(MemberData.isLogin(this)) {
            m_lvBoard.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // Reads the tag written by onCustomGetView: idx, category, author id, and the
                    // response-level min value.
                    String[] szValues = (String[])view.getTag();

                    // Moderation menu is only offered when the server marks the user as a manager
                    if (!BaseUtility.isEmpty(szValues[3]) && szValues[3].equals("Y")) {
                        // Option index 0 runs the delete-confirmation flow and index 1 runs the
                        // block request, so the order of these add calls must match the switch
                        // below.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(BoardListActivity.this, android.R.layout.select_dialog_item);
                        adapter.add("게삭");
                        adapter.add("작영");

                        AlertDialog.Builder adb = new AlertDialog.Builder(BoardListActivity.this);
                        adb.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        adb.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // In this confirmation dialog the button registered with
                                        // setNegativeButton performs the deletion. The one
                                        // registered with setPositiveButton only dismisses.
                                        AlertDialog.Builder adb = new AlertDialog.Builder(BoardListActivity.this);
                                        adb.setMessage("정말로 삭제하시겠습니까?");
                                        adb.setPositiveButton("아니오", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        adb.setNegativeButton("예", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                showLoadingDialog(BoardListActivity.this);

                                                String[] szValues = (String[])view.getTag();
                                                // Sends the row's idx and the min value to
                                                // board_delete.jsp. The tag is read again from the
                                                // captured row view at confirm time.
                                                String szUrl = ProjectData.getBaseUrl(
                                                        BoardListActivity.this,
                                                        "board_delete.jsp",
                                                        String.format(
                                                                "idx=%s&min=%s",
                                                                BaseUtility.isNull(szValues[0]),
                                                                BaseUtility.isNull(szValues[3])
                                                        )
                                                );

                                                BaseParser parser = ParserUtility.getParser();
                                                parser.requestData(szUrl);
                                                parser.setOnParserListener(new BaseParser.onParserListener() {
                                                    @Override
                                                    public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                                                        // The loading dialog is hidden whatever the outcome.
                                                        // A toast is the only feedback, and the rows stay as
                                                        // they are until the next initData call.
                                                        hiddenLoadingDialog();

                                                        if (ParserUtility.isResultOk(nErrCode, parser))
                                                            BaseUtility.showToast(BoardListActivity.this, getString(R.string.forums_22));
                                                        else
                                                            BaseUtility.showToast(BoardListActivity.this, getString(R.string.forums_23));
                                                    }
                                                });
                                            }
                                        });
                                        adb.show();
                                        break;
                                    case 1:
                                        // Shows the loading dialog without a confirmation step and
                                        // sends the author id with the min value to
                                        // block_info.jsp.
                                        showLoadingDialog(BoardListActivity.this);

                                        String[] szValues = (String[])view.getTag();
                                        String szUrl = ProjectData.getBaseUrl(
                                                BoardListActivity.this,
                                                "block_info.jsp",
                                                String.format(
                                                        "authorId=%s&min=%s",
                                                        BaseUtility.isNull(szValues[2]),
                                                        BaseUtility.isNull(szValues[3])
                                                )
                                        );

                                        BaseParser parser = ParserUtility.getParser();
                                        parser.requestData(szUrl);
                                        parser.setOnParserListener(new BaseParser.onParserListener() {
                                            @Override
                                            public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                                                hiddenLoadingDialog();

                                                // A resultCode of "3" selects the first toast.
                                                // Otherwise an OK result from
                                                // ParserUtility.isResultOk selects the second. Any
                                                // other outcome shows no message.
                                                if(parser.getItemValue("resultCode").equals("3"))
                                                    BaseUtility.showToast(BoardListActivity.this, "영구정지를 해제했습니다.");
                                                else if (ParserUtility.isResultOk(nErrCode, parser))
                                                    BaseUtility.showToast(BoardListActivity.this, "영구정지했습니다.");
                                            }
                                        });
                                        break;
                                }
                            }
                        });
                        adb.show();
                        return true;
                    }

                    return false;
                }
            });
        }

        // Opens the detail screen with the row's idx and category. Rows whose idx is empty are
        // ignored, and any exception, such as a row without a tag, is swallowed.
        m_lvBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String[] szValues = (String[]) view.getTag();

                    if (!BaseUtility.isEmpty(szValues[0])) {
                        Intent intent = new Intent(BoardListActivity.this, BoardDetailActivity.class);
                        intent.putExtra("edata_board_idx", szValues[0]);
                        intent.putExtra("edata_board_category", szValues[1]);
                        startActivity(intent);
                    }
                } catch (Exception ignore) {
                }
            }
        });
        m_lvBoard.setBaseListViewListener(new PagingListView.OnBaseListViewListener() {
            @Override
            public void onRequestDataComplete(int nErrcode, BaseParser parser) {
                // Closes the loading dialog that initData opened before each request, whether the
                // request succeeded or failed.
                hiddenLoadingDialog();
            }

            @Override
            public View onCustomGetView(int position, View convertView, ViewGroup parent, BaseParser parser) {
                if (convertView == null)
                    convertView = LayoutInflater.from(BoardListActivity.this).inflate(R.layout.list_cell_board, null);

                LinearLayout llListBoader = (LinearLayout)convertView.findViewById(R.id.llListBoader);
                // Backgrounds alternate by position parity: row 0 uses list_a, row 1 uses list_b,
                // row 2 uses list_a again.
                if(position % 2 == 0)
                    llListBoader.setBackgroundResource(R.drawable.list_a);
                else
                    llListBoader.setBackgroundResource(R.drawable.list_b);

                TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
                TextView tvContents = (TextView)convertView.findViewById(R.id.tvContents);

                RelativeLayout rlVideoThumbnail = (RelativeLayout)convertView.findViewById(R.id.rlVideoThumbnail);
                ImageView ivArena = (ImageView)convertView.findViewById(R.id.ivArena);

                // The category of the row itself, not the screen's m_szCategory, chooses the
                // layout. This matters in ALL mode, where rows from several boards are mixed.
                String szCategory = BaseUtility.isNull(parser.getArrayItemValue(position, "category"));
                try {
                    if (!BaseUtility.isEmpty(szCategory) && szCategory.equals("video")) {
                        tvTitle.setMinLines(2);

                        rlVideoThumbnail.setVisibility(View.VISIBLE);
                        ivArena.setVisibility(View.GONE);

                        // The thumbnail field may hold several URLs joined by ":~:". Only the
                        // first is loaded; for example "u1:~:u2" loads u1.
                        String[] szVideoThumbnailUrl = parser.getArrayItemValue(position, "video_thumbnail_url").split(":~:");
                        ImageView ivVideoThumbnail = (ImageView)convertView.findViewById(R.id.ivVideoThumbnail);
                        try {
                            // Clearing the image first keeps a recycled row from showing the
                            // previous post's thumbnail while Glide loads, or when this row has no
                            // URL.
                            ivVideoThumbnail.setImageDrawable(null);
                        } catch (Exception ignore) {
                        }

                        if (szVideoThumbnailUrl != null && szVideoThumbnailUrl.length > 0 && !BaseUtility.isEmpty(szVideoThumbnailUrl[0])) {
                            Glide.with(BoardListActivity.this).load(szVideoThumbnailUrl[0]).diskCacheStrategy(ProjectData.CASHE).into(ivVideoThumbnail);
                        }

                        // Counts of 5 or more are wrapped in a #e87373 font tag. For example, 4
                        // comments render plain and 5 render highlighted.
                        int nCommentCount = ConvertUtility.parseInt(parser.getArrayItemValue(position, "comment_count"));
                        String szCommentCount = "";
                        if (nCommentCount >= 5)
                            szCommentCount = "<font color='#e87373'>" + getString(R.string.board_17) + " " + String.valueOf(nCommentCount) + "</font>";
                        else
                            szCommentCount = getString(R.string.board_17) + " " + String.valueOf(nCommentCount);

                        // Views use a higher bar: 99 renders plain and 100 or more renders in
                        // #e87373.
                        int nReadNum = ConvertUtility.parseInt(parser.getArrayItemValue(position, "read_num"));
                        String szReadNum = "";
                        if (nReadNum >= 100)
                            szReadNum = "<font color='#e87373'>" + getString(R.string.deck_list_02) + " " + String.valueOf(nReadNum) + "</font>";
                        else
                            szReadNum = getString(R.string.deck_list_02) + " " + String.valueOf(nReadNum);

                        // Likes use the same threshold of 5 as comments.
                        int nGoodCount = ConvertUtility.parseInt(parser.getArrayItemValue(position, "good"));
                        String szGoodCount = "";
                        if (nGoodCount >= 5)
                            szGoodCount = "<font color='#e87373'>" + getString(R.string.forums_17) + " " + String.valueOf(nGoodCount) + "</font>";
                        else
                            szGoodCount = getString(R.string.forums_17) + " " + String.valueOf(nGoodCount);

                        // A specific account gets a highlighted nickname color
                        String szNicknameColor = "#00746b";
                        if(BaseUtility.isNull(parser.getArrayItemValue(position, "id")).equals("100000000000000000001"))
                            szNicknameColor = "#ff971d";

                        // Builds the two-line meta block: level and nickname, then the date, then,
                        // after <BR>, the counts. The nickname is HTML-escaped so its characters
                        // display literally inside the font tag, while the experience value is
                        // inserted as received.
                        String szContents = "<font color='"
                                + BaseActivity.getExperienceColor(BaseUtility.isNull(parser.getArrayItemValue(position, "experience")))
                                + "'>Lv" + BaseUtility.isNull(parser.getArrayItemValue(position, "experience")) + "</font>"
                                + " <font color='" + szNicknameColor + "'>" + TextUtils.htmlEncode(BaseUtility.isNull(parser.getArrayItemValue(position, "nickname"))) + "</font>"
                                + " | "
                                + ConvertUtility.convertLocalDate(BoardListActivity.this, parser.getArrayItemValue(position, "created"))
                                + "<BR>"
                                + szCommentCount
                                + " | "
                                + szReadNum
                                + " | "
                                + szGoodCount;

                        // Html.fromHtml turns the font and BR tags into styled text for the
                        // TextView.
                        tvContents.setText(Html.fromHtml(BaseUtility.isNull(szContents)));
                    } else if (!BaseUtility.isEmpty(szCategory) && szCategory.equals("image")) {
                        tvTitle.setMinLines(2);

                        rlVideoThumbnail.setVisibility(View.VISIBLE);
                        ivArena.setVisibility(View.GONE);

                        // Image posts reuse the video thumbnail view, taking the first
                        // ":~:"-separated entry of img_url.
                        String[] szVideoThumbnailUrl = parser.getArrayItemValue(position, "img_url").split(":~:");
                        ImageView ivVideoThumbnail = (ImageView) convertView.findViewById(R.id.ivVideoThumbnail);
                        try {
                            ivVideoThumbnail.setImageDrawable(null);
                        } catch (Exception ignore) {
                        }

                        // An image post reported 5 or more times has its thumbnail hidden.
                        // INVISIBLE keeps its space in the layout, so the row height stays the
                        // same as other image rows.
                        int nReportCount = ConvertUtility.parseIntEx(BaseUtility.isNull(parser.getArrayItemValue(position, "report_count")), 0);
                        if (nReportCount >= 5) {
                            ivVideoThumbnail.setVisibility(View.INVISIBLE);
                        } else {
                            ivVideoThumbnail.setVisibility(View.VISIBLE);
                            if (szVideoThumbnailUrl != null && szVideoThumbnailUrl.length > 0 && !BaseUtility.isEmpty(szVideoThumbnailUrl[0])) {
                                Glide.with(BoardListActivity.this).load(szVideoThumbnailUrl[0]).diskCacheStrategy(ProjectData.CASHE).into(ivVideoThumbnail);
                            }
                        }

                        // The same count, view and like highlighting as the video branch, with
                        // identical thresholds.
                        int nCommentCount = ConvertUtility.parseInt(parser.getArrayItemValue(position, "comment_count"));
                        String szCommentCount = "";
                        if (nCommentCount >= 5)
                            szCommentCount = "<font color='#e87373'>" + getString(R.string.board_17) + " " + String.valueOf(nCommentCount) + "</font>";
                        else
                            szCommentCount = getString(R.string.board_17) + " " + String.valueOf(nCommentCount);

                        int nReadNum = ConvertUtility.parseInt(parser.getArrayItemValue(position, "read_num"));
                        String szReadNum = "";
                        if (nReadNum >= 100)
                            szReadNum = "<font color='#e87373'>" + getString(R.string.deck_list_02) + " " + String.valueOf(nReadNum) + "</font>";
                        else
                            szReadNum = getString(R.string.deck_list_02) + " " + String.valueOf(nReadNum);

                        int nGoodCount = ConvertUtility.parseInt(parser.getArrayItemValue(position, "good"));
                        String szGoodCount = "";
                        if (nGoodCount >= 5)
                            szGoodCount = "<font color='#e87373'>" + getString(R.string.forums_17) + " " + String.valueOf(nGoodCount) + "</font>";
                        else
                            szGoodCount = getString(R.string.forums_17) + " " + String.valueOf(nGoodCount);

                        String szNicknameColor = "#00746b";
                        if(BaseUtility.isNull(parser.getArrayItemValue(position, "id")).equals("100000000000000000001"))
                            szNicknameColor = "#ff971d";

                        // Same layout as the video branch, with counts on a second line after
                        // <BR>.
                        String szContents = "<font color='"
                                + BaseActivity.getExperienceColor(BaseUtility.isNull(parser.getArrayItemValue(position, "experience")))
                                + "'>Lv" + BaseUtility.isNull(parser.getArrayItemValue(position, "experience")) + "</font>"
                                + " <font color='" + szNicknameColor + "'>" + TextUtils.htmlEncode(BaseUtility.isNull(parser.getArrayItemValue(position, "nickname"))) + "</font>"
                                + " | "
                                + ConvertUtility.convertLocalDate(BoardListActivity.this, parser.getArrayItemValue(position, "created"))
                                + "<BR>"
                                + szCommentCount
                                + " | "
                                + szReadNum
                                + " | "
                                + szGoodCount;

                        tvContents.setText(Html.fromHtml(BaseUtility.isNull(szContents)));
                    } else {
                        // Text-only rows use one minimum title line and hide both the thumbnail
                        // and arena views. The arena view may be shown again below for deck rows.
                        tvTitle.setMinLines(1);

                        rlVideoThumbnail.setVisibility(View.GONE);
                        ivArena.setVisibility(View.GONE);

                        int nCommentCount = ConvertUtility.parseInt(parser.getArrayItemValue(position, "comment_count"));
                        String szCommentCount = "";
                        if (nCommentCount >= 5)
                            szCommentCount = "<font color='#e87373'>" + getString(R.string.board_17) + " " + String.valueOf(nCommentCount) + "</font>";
                        else
                            szCommentCount = getString(R.string.board_17) + " " + String.valueOf(nCommentCount);

                        int nReadNum = ConvertUtility.parseInt(parser.getArrayItemValue(position, "read_num"));
                        String szReadNum = "";
                        if (nReadNum >= 100)
                            szReadNum = "<font color='#e87373'>" + getString(R.string.deck_list_02) + " " + String.valueOf(nReadNum) + "</font>";
                        else
                            szReadNum = getString(R.string.deck_list_02) + " " + String.valueOf(nReadNum);

                        int nGoodCount = ConvertUtility.parseInt(parser.getArrayItemValue(position, "good"));
                        String szGoodCount = "";
                        if (nGoodCount >= 5)
                            szGoodCount = "<font color='#e87373'>" + getString(R.string.forums_17) + " " + String.valueOf(nGoodCount) + "</font>";
                        else
                            szGoodCount = getString(R.string.forums_17) + " " + String.valueOf(nGoodCount);

                        String szNicknameColor = "#00746b";
                        if (BaseUtility.isNull(parser.getArrayItemValue(position, "id")).equals("100000000000000000001"))
                            szNicknameColor = "#ff971d";

                        // Text rows put everything on one line joined by " | ", with the post
                        // version appended below.
                        String szContents = "<font color='"
                                + BaseActivity.getExperienceColor(BaseUtility.isNull(parser.getArrayItemValue(position, "experience")))
                                + "'>Lv" + BaseUtility.isNull(parser.getArrayItemValue(position, "experience")) + "</font>"
                                + " <font color='" + szNicknameColor + "'>" + TextUtils.htmlEncode(BaseUtility.isNull(parser.getArrayItemValue(position, "nickname"))) + "</font>"
                                + " | "
                                + ConvertUtility.convertLocalDate(BoardListActivity.this, parser.getArrayItemValue(position, "created"))
                                + " | "
                                + szCommentCount
                                + " | "
                                + szReadNum
                                + " | "
                                + szGoodCount;

                        // The version is green when it is at least ProjectData.getVersion and grey
                        // otherwise. For example, 1.5 against 1.4 shows green, and 1.3 against 1.4
                        // shows grey.
                        float fVersion = ConvertUtility.parseFloat(parser.getArrayItemValue(position, "version"));
                        if (fVersion >= ProjectData.getVersion(BoardListActivity.this))
                            szContents += " | <font color='#18a42b'>v" + fVersion + "</font>";
                        else
                            szContents += " | <font color='#96ac99'>v" + fVersion + "</font>";

                        tvContents.setText(Html.fromHtml(BaseUtility.isNull(szContents)));
                    }

                    // The title is escaped before any markup is added, so user text renders
                    // literally while the category prefix added later stays markup.
                    String szTitle = TextUtils.htmlEncode(BaseUtility.isNull(parser.getArrayItemValue(position, "title")));

                    // A post reported 5 or more times shows a fixed replacement title in grey. Its
                    // real title, media flags and arena are skipped.
                    int nReportCount = ConvertUtility.parseIntEx(BaseUtility.isNull(parser.getArrayItemValue(position, "report_count")), 0);
                    if (nReportCount >= 5) {
                        tvTitle.setTextColor(Color.parseColor("#96ac99"));
                        tvTitle.setText(getString(R.string.forums_21));
                    } else {
                        // The media flags come from whether video_id and img_url are non-empty and
                        // are passed on as title markers.
                        boolean isVideo = !BaseUtility.isEmpty(parser.getArrayItemValue(position, "video_id"));
                        boolean isImage = !BaseUtility.isEmpty(parser.getArrayItemValue(position, "img_url"));

                        // Length class of the contents field: 400 or more characters gives "H",
                        // 200 to 399 gives "L", and anything shorter gives "N". For example, 250
                        // characters gives "L".
                        String szLongText = "N";
                        int nTextSize = parser.getArrayItemValue(position, "contents").length();
                        if (nTextSize >= 400)
                            szLongText = "H";
                        else if (nTextSize >= 200)
                            szLongText = "L";

                        // Only the combined ALL listing prefixes titles with a colored board tag,
                        // for free, tip and question posts. Other categories get no prefix.
                        if (!BaseUtility.isEmpty(m_szMode) && m_szMode.equals(MODE_ALL)) {
                            switch (szCategory) {
                                case "free":
                                    szTitle = "<font color='#008bc0'>[F]</font> " + szTitle;
                                    break;
                                case "tip":
                                    szTitle = "<font color='#f7751d'>[T]</font> " + szTitle;
                                    break;
                                case "question":
                                    szTitle = "<font color='#452E80'>[Q]</font> " + szTitle;
                                    break;
                            }
                        }

                        // Rows in the video category have the video flag cleared, so only posts
                        // from other categories that carry a video_id get that marker.
                        if(parser.getArrayItemValue(position, "category").equals("video"))
                            isVideo = false;

                        // For deck posts a non-empty arena value "0" to "15" selects arena_00 to
                        // arena_15. Any other non-empty value leaves the view visible with its
                        // existing drawable, and an empty one hides it.
                        if(parser.getArrayItemValue(position, "category").equals("deck")) {
                            String szArena = BaseUtility.isNull(parser.getArrayItemValue(position, "arena"));
                            if(!BaseUtility.isEmpty(szArena)) {
                                ivArena.setVisibility(View.VISIBLE);

                                switch(szArena) {
                                    case "0":
                                        ivArena.setImageResource(R.drawable.arena_00);
                                        break;
                                    case "1":
                                        ivArena.setImageResource(R.drawable.arena_01);
                                        break;
                                    case "2":
                                        ivArena.setImageResource(R.drawable.arena_02);
                                        break;
                                    case "3":
                                        ivArena.setImageResource(R.drawable.arena_03);
                                        break;
                                    case "4":
                                        ivArena.setImageResource(R.drawable.arena_04);
                                        break;
                                    case "5":
                                        ivArena.setImageResource(R.drawable.arena_05);
                                        break;
                                    case "6":
                                        ivArena.setImageResource(R.drawable.arena_06);
                                        break;
                                    case "7":
                                        ivArena.setImageResource(R.drawable.arena_07);
                                        break;
                                    case "8":
                                        ivArena.setImageResource(R.drawable.arena_08);
                                        break;
                                    case "9":
                                        ivArena.setImageResource(R.drawable.arena_09);
                                        break;
                                    case "10":
                                        ivArena.setImageResource(R.drawable.arena_10);
                                        break;
                                    case "11":
                                        ivArena.setImageResource(R.drawable.arena_11);
                                        break;
                                    case "12":
                                        ivArena.setImageResource(R.drawable.arena_12);
                                        break;
                                    case "13":
                                        ivArena.setImageResource(R.drawable.arena_13);
                                        break;
                                    case "14":
                                        ivArena.setImageResource(R.drawable.arena_14);
                                        break;
                                    case "15":
                                        ivArena.setImageResource(R.drawable.arena_15);
                                        break;
                                }
                            } else {
                                ivArena.setVisibility(View.GONE);
                            }
                        }

                        // The black color is reset here because a recycled row may still carry the
                        // grey used for reported posts.
                        tvTitle.setTextColor(Color.parseColor("#000000"));
                        // Hands the escaped title, both media flags and the length class to
                        // ImageTagEditText, which sets the title text.
                        ImageTagEditText.setBoardImageTagFeature(BoardListActivity.this, tvTitle, BaseUtility.isNull(szTitle), isImage, isVideo, szLongText);
                    }
                } catch (Exception ignore) {
                }

                // Row tag: idx, category, author id, manager flag
                String[] szValues = new String[4];
                // The tag is rebuilt for every bind so clicks on a recycled view refer to the
                // current post. Index 3 comes from the response-level item "min", so it is the
                // same for every row in one response.
                szValues[0] = parser.getArrayItemValue(position, "idx");
                szValues[1] = parser.getArrayItemValue(position, "category");
                szValues[2] = parser.getArrayItemValue(position, "id");
                szValues[3] = parser.getItemValue("min");
                
                convertView.setTag(szValues);

                return convertView;
            }
        });

        // The first load always runs as a non-search request, so it uses the sort from the Intent
        // and shows the tab where allowed.
        initData(false);
    }

    /**
     * With isSearch false it closes the search bar, clears the search text and input, shows the
     * sort tab where allowed, and uses m_szSort. With true it keeps the search and forces recent
     * sort. For example, popular sort plus a search still requests sort=recent.
     */
    private void initData(boolean isSearch) {
        // The keyboard is hidden on every load, including refresh and tab switches, not only after
        // a search.
        if(m_edtSearch != null)
            BaseUtility.hideKeyboard(this, m_edtSearch);

        String szSort = m_szSort;

        if(!isSearch && m_llSearch != null) {
            m_llSearch.setVisibility(View.GONE);
            m_szSearch = "";
            m_edtSearch.setText("");

            showBottomTab(true);
        } else {
            szSort = SORT_RECENT;
            showBottomTab(false);
        }

        // Matched by hiddenLoadingDialog in the list's onRequestDataComplete callback.
        showLoadingDialog(this);

        // Mode and search text are URL-encoded as UTF-8, so a search such as "a b" travels safely
        // inside the query. Category, sub-category, sort and search mode are inserted as they are.
        String szUrl = ProjectData.getBaseUrl(
                this,
                "board_list.jsp",
                String.format(
                        "mode=%s&search=%s&category=%s&subCategory=%s&sort=%s&searchMode=%s",
                        ParserUtility.urlEncodeUTF8(BaseUtility.isNull(m_szMode)),
                        ParserUtility.urlEncodeUTF8(BaseUtility.isNull(m_szSearch)),
                        BaseUtility.isNull(m_szCategory),
                        BaseUtility.isNull(m_szSubCategory),
                        BaseUtility.isNull(szSort),
                        BaseUtility.isNull(m_szSearchMode)
                )
        );

        // PagingListView takes over the request and paging. Each response reaches
        // onRequestDataComplete and onCustomGetView above.
        if(m_lvBoard != null)
            m_lvBoard.requestData(szUrl);
    }
}
