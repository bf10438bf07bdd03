/*
 * Downloads the card catalog from the server, copies it into the local SQLite "card" table, reads
 * it back sorted and shows it in a grid, letting the user build an eight-card deck with per-card
 * levels. onCreate empties the table, builds the views and starts the request. The parser callback
 * runs the InsertDatabase task, which inserts every row in one transaction and then fills m_arCard
 * through selectCard. Its onPostExecute reveals the screen and pushes m_arCard into the grid
 * adapter. m_arSelectedCard, m_nMaxCardsCount and the views in llSelectCards are changed together
 * so the list, the "n / 8" counter, the average elixir and the selected-card strip stay in step.
 * The Done action hands the deck to BoardWriteActivity, passing the post's extras back through
 * when in update mode.
 */
package ixvinex.com.royalemaster;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ixvinex.com.data.ProjectData;
import ixvinex.com.gridview.PagingBaseAdapter;
import ixvinex.com.gridview.PagingGridView;
import ixvinex.com.parser.BaseParser;
import ixvinex.com.sqlite.CardDB;
import ixvinex.com.tools.HLog;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ConvertUtility;
import ixvinex.com.utility.ParserUtility;

public class DeckBuilderActivity extends BaseActivity {

    /**
     * Created in code in initLayout rather than from the layout, then added to llListBoader.
     */
    private PagingGridView m_gvCardInfo;
    /**
     * Only a starting value; initLayout replaces it with the number of 90dp-wide cells that fit
     * across the screen.
     */
    private int m_nColumns = 4;
    /**
     * Its contents are replaced with m_arCard by notifyItemDataSetChangedEx once the catalog has
     * been loaded.
     */
    private MyPagingAdaper m_cardAdapter = null;
    /**
     * Cell size in pixels, computed once in initLayout and applied to every grid cell in getView.
     */
    private float m_fCardImageWidth = 0;
    private float m_fCardImageHeight = 0;
    /**
     * Catalog rows from selectCard, each map holding idx, name, unlock, img, elixir and rarity as
     * strings; the same list object is cleared and refilled on each load.
     */
    private List<HashMap> m_arCard = null;
    /**
     * Deck being built, each map holding idx, img, elixir, level, rarity and name as strings; an
     * idx appears at most once because addSelectCard raises the level of a card that is already
     * present instead of adding it again.
     */
    private List<HashMap> m_arSelectedCard = null;
    /**
     * The two handles come from separate CardDB instances and are reopened by openDatabase
     * whenever they are null or closed.
     */
    private SQLiteDatabase m_dbWritable = null;
    private SQLiteDatabase m_dbReadable = null;
    /**
     * Number of cards currently in the deck, kept between 0 and 8 by addSelectCard; it is changed
     * wherever m_arSelectedCard gains or loses an entry, and Done requires it to be exactly 8.
     */
    private int m_nMaxCardsCount = 0;
    /**
     * Highest level a tap in addSelectCard can raise a card to.
     */
    private int m_nMaxLevelCount = 15;
    /**
     * Arena spinner position; 0 counts as no arena chosen and is rejected by Done, and the value
     * sent on is this position minus one.
     */
    private int m_nArena = 0;
    /**
     * Empty until the deck-type spinner selects position 1 ("standard") or 2 ("funny"); Done
     * rejects an empty value.
     */
    private String m_szDeckType = "";
    private boolean m_isSort = false; // false = asc, true = desc
    private int m_nSort = 1; // 1 = name, 2 = elixir , 3 = unlock

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's layout goes into the container supplied by BaseActivity, which stays
        // hidden until InsertDatabase.onPostExecute makes it visible.
        getContainer().addView(LayoutInflater.from(this).inflate(R.layout.activity_deck_builder, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getContainer().setVisibility(View.INVISIBLE);
        showAd();

        // Clearing the table first means the catalog is rebuilt from the fresh download each time;
        // this call also opens both handles, since onResume has not run yet.
        deleteDatabase();
        initActionBar();
        // initLayout must run before initData so the adapter exists when the loaded rows are
        // pushed into it.
        initLayout();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Right after onCreate both handles are already open, so this reopens only after they were
        // closed.
        openDatabase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here means any later openDatabase call creates new handles.
        closeDatabase();
    }

    /**
     * A handle is reopened only when it is missing or has been closed, for example by onDestroy.
     */
    private void openDatabase() {
        if (m_dbWritable == null || m_dbWritable.isOpen() == false)
            m_dbWritable = new CardDB(this).getWritableDatabase();
        if (m_dbReadable == null || m_dbReadable.isOpen() == false)
            m_dbReadable = new CardDB(this).getReadableDatabase();
    }

    /**
     * The null and isOpen checks let this be called when the handles were never opened or are
     * already closed.
     */
    private void closeDatabase() {
        if (m_dbWritable != null && m_dbWritable.isOpen())
            m_dbWritable.close();
        if (m_dbReadable != null && m_dbReadable.isOpen())
            m_dbReadable.close();
    }

    // @desc 콜렉션 데이터베이스 삭제
    private void deleteDatabase() {
        // Needed because this runs from onCreate before onResume has opened the handles.
        openDatabase();
        // A null where clause deletes every row of the table.
        m_dbWritable.delete("card", null, null);
    }

    // @desc 콜렉션 리스트 추가
    private void insertDatabase(String szIdx, String szName, String szUnlock, String szImg, String szElixir, String szRarity) {
        // Every column is stored as the string received from the parser; InsertDatabase calls this
        // inside its transaction, so m_dbWritable must already be open.
        ContentValues values = new ContentValues();
        values.put("idx", szIdx);
        values.put("name", szName);
        values.put("unlock", szUnlock);
        values.put("img", szImg);
        values.put("elixir", szElixir);
        values.put("rarity", szRarity);

        m_dbWritable.insert("card", null, values);
    }

    // @desc 콜렉션 리스트 쿼리
    private void selectCard() {
        // Runs on the InsertDatabase background thread and refills the same m_arCard instance the
        // UI later reads.
        if (m_arCard == null)
            m_arCard = new ArrayList<>();
        else
            m_arCard.clear();

        openDatabase();

        // With the defaults (m_nSort 1, m_isSort false) the full query is "SELECT * FROM card
        // ORDER BY name ASC".
        String szQuery = String.format("SELECT * FROM %s ", "card");
        String szSort = "ORDER BY ";

        // Elixir and unlock are stored as text, so they are cast to integers for sorting;
        // otherwise "10" would sort between "1" and "2".
        if (m_nSort == 1)
            szSort += "name";
        else if (m_nSort == 2)
            szSort += "CAST (elixir AS INTEGER)";
        else if (m_nSort == 3)
            szSort += "CAST (unlock AS INTEGER)";

        if (m_isSort == false)
            szSort += " ASC";
        else
            szSort += " DESC";

        szQuery += szSort;

        HLog.info("Query : " + szQuery);

        Cursor cursor = m_dbReadable.rawQuery(szQuery, null);

        // An empty table skips the loop and leaves m_arCard empty, so the grid shows nothing.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("idx", cursor.getString(cursor.getColumnIndex("idx")));
                map.put("name", cursor.getString(cursor.getColumnIndex("name")));
                map.put("unlock", cursor.getString(cursor.getColumnIndex("unlock")));
                map.put("img", cursor.getString(cursor.getColumnIndex("img")));
                map.put("elixir", cursor.getString(cursor.getColumnIndex("elixir")));
                map.put("rarity", cursor.getString(cursor.getColumnIndex("rarity")));
                m_arCard.add(map);
            } while (cursor.moveToNext());
        }
        HLog.info("Card Count : " + m_arCard.size());

        cursor.close();
    }

    public void notifyItemDataSetChangedEx() {
        // Posted to the UI thread because the adapter and the loading dialog may only be touched
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_cardAdapter != null) {
                    // Clearing before adding replaces the grid contents rather than appending a
                    // second copy of the catalog.
                    m_cardAdapter.ItemClear();
                    m_cardAdapter.addMoreItems(m_arCard);
                }
                // Hides the dialog shown in initData even when the adapter is null.
                hiddenLoadingDialog();
            }
        });
    }

    // @desc Data 가져오기
    private void initData() {
        // The dialog stays up until notifyItemDataSetChangedEx or the failure branch below hides
        // it.
        showLoadingDialog(this);

        String szUrl = ProjectData.getBaseUrl(this, "card_info.jsp", "");

        BaseParser parser = ParserUtility.getParser();
        parser.requestData(szUrl);

        parser.setOnParserListener(new BaseParser.onParserListener() {
            @Override
            public void onRequestDataComplete(int nErrCode, BaseParser parser) {
                // Only a successful result with at least one item starts the database task; any
                // other result closes the screen, since there would be no cards to choose from.
                if (ParserUtility.isResultOk(nErrCode, parser) && parser.getArrayItemCount() > 0) {
                    InsertDatabase data = new InsertDatabase();
                    data.execute(parser);
                } else {
                    hiddenLoadingDialog();
                    finish();
                }
            }
        });
    }

    // @desc Layout 가져오기
    private void initLayout() {
        // Select Card Info Set
        if (m_arSelectedCard == null)
            m_arSelectedCard = new ArrayList<>();
        else
            m_arSelectedCard.clear();

        // Columns = floor(screen width / 90dp in pixels); for example 1080 px at density 3 gives
        // 1080 / 270 = 4 columns.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int nDeviceWidth = displayMetrics.widthPixels;
        float fColumns = (float) nDeviceWidth / ConvertUtility.convertDpToPixcel(this, 90);
        m_nColumns = (int) Math.floor(fColumns);
        // The division is done in integers before being stored as a float, so 1000 px over 3
        // columns gives 333, not 333.33.
        m_fCardImageWidth = nDeviceWidth / m_nColumns;
        // Cells are 1.25 times as tall as wide; the 270 px wide cell from the example above is
        // 337.5 px tall, cast to 337 in getView.
        m_fCardImageHeight = m_fCardImageWidth * 1.25f;

        m_cardAdapter = new MyPagingAdaper();

        m_gvCardInfo = new PagingGridView(this);
        // No further pages are requested; the whole catalog arrives in one addMoreItems call.
        m_gvCardInfo.setHasMoreItems(false);
        m_gvCardInfo.setNumColumns(m_nColumns);
        m_gvCardInfo.setVerticalScrollBarEnabled(false);
        m_gvCardInfo.setAdapter(m_cardAdapter);

        // card select
        m_gvCardInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The five tags are those getView set on the cell, read in the order addSelectCard
                // expects: idx, elixir, img, rarity, name.
                addSelectCard((String) view.getTag(R.string.tag_01),
                        (String) view.getTag(R.string.tag_02),
                        (String) view.getTag(R.string.tag_03),
                        (String) view.getTag(R.string.tag_04),
                        (String) view.getTag(R.string.tag_05));
            }
        });

        LinearLayout llListBoader = (LinearLayout) findViewById(R.id.llListBoader);
        llListBoader.addView(m_gvCardInfo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Spinner spDeckType = (Spinner) findViewById(R.id.spnDeckType);
        ArrayAdapter<CharSequence> adapterDeckType = ArrayAdapter.createFromResource(this, R.array.deck_array, R.layout.layout_spn_arena);
        adapterDeckType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDeckType.setAdapter(adapterDeckType);
        spDeckType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 leaves the deck type empty, which Done refuses.
                if (position == 1)
                    m_szDeckType = "standard";
                else if (position == 2)
                    m_szDeckType = "funny";
                else
                    m_szDeckType = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Spinner Arean Type
        Spinner spnArena = (Spinner) findViewById(R.id.spnArena);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.arena_array, R.layout.layout_spn_arena);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnArena.setAdapter(adapter);
        spnArena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored as the raw position, so position 0 means no arena.
                m_nArena = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Any mode other than "update" starts with an empty deck and zeroed counters.
        if (!BaseUtility.isNull(getIntent().getStringExtra("edata_board_mode")).equals("update")) {
            TextView tvTotElixir = (TextView) findViewById(R.id.tvTotElixir);
            tvTotElixir.setText(getString(R.string.card_11) + " 0.0");

            TextView tvCardsCount = (TextView) findViewById(R.id.tvCardsCount);
            tvCardsCount.setText("0 / 8");
        } else {
            // In update mode the saved deck type restores the spinner: "funny" selects position 2,
            // and any other non-empty value selects position 1.
            m_szDeckType = getIntent().getStringExtra("edata_board_sub_category");

            if (!BaseUtility.isEmpty(m_szDeckType)) {
                if (m_szDeckType.equals("funny"))
                    spDeckType.setSelection(2);
                else
                    spDeckType.setSelection(1);
            }

            // Adding 1 reverses the minus one applied when Done sent the arena, turning the saved
            // value back into a spinner position.
            m_nArena = ConvertUtility.parseIntEx(getIntent().getStringExtra("arena"), 0) + 1;
            if(m_nArena >= 0)
                spnArena.setSelection(m_nArena);

            // Each restored card is added with its saved level, and the counter, average elixir
            // and strip are updated card by card, just as a tap would do.
            ArrayList<HashMap> arSelectedCards = (ArrayList<HashMap>) getIntent().getSerializableExtra("selectedCards");
            if (arSelectedCards != null) {
                for (int nIdx = 0; nIdx < arSelectedCards.size(); nIdx++) {
                    // All Idx Value
                    String szIdx = arSelectedCards.get(nIdx).get("idx").toString();
                    String szElixir = arSelectedCards.get(nIdx).get("elixir").toString();
                    String szImg = arSelectedCards.get(nIdx).get("img").toString();
                    String szLevel = arSelectedCards.get(nIdx).get("level").toString();
                    String szRarity = arSelectedCards.get(nIdx).get("rarity").toString();
                    String szName = arSelectedCards.get(nIdx).get("name").toString();

                    HashMap<String, String> map = new HashMap<>();
                    map.put("idx", szIdx);
                    map.put("img", szImg);
                    map.put("elixir", szElixir);
                    map.put("level", szLevel);
                    map.put("rarity", szRarity);
                    map.put("name", szName);
                    m_arSelectedCard.add(map);
                    m_nMaxCardsCount++;

                    TextView tvCardsCount = (TextView) findViewById(R.id.tvCardsCount);
                    tvCardsCount.setText(String.valueOf(m_nMaxCardsCount) + " / 8");

                    changeElixirCount();

                    addSelectedCardsLayout(szIdx, szElixir, szImg, szLevel, szRarity, szName);
                }
            }
        }
    }

    /**
     * Builds the smaller 60x75dp cell for the selected-card strip, showing "LEVEL n" in place of
     * the name and hiding the arena label.
     */
    private void addSelectedCardsLayout(final String szIdx, String szElixir, String szImg, String szlevel, String szRarity, String szName) {
        final LinearLayout llCard = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_cell_card, null);

        // The plain idx tag is how addSelectCard finds this view again to update its level label.
        llCard.setTag(szIdx);

        RelativeLayout rlBoader = (RelativeLayout) llCard.findViewById(R.id.rlBoader);
        TextView tvArena = (TextView) llCard.findViewById(R.id.tvArena);
        tvArena.setVisibility(View.GONE);

        if (rlBoader.getLayoutParams() != null) {
            rlBoader.getLayoutParams().width = ConvertUtility.convertDpToPixcel(this, 60);
            rlBoader.getLayoutParams().height = ConvertUtility.convertDpToPixcel(this, 75);
        }

        TextView tvName = (TextView) llCard.findViewById(R.id.tvName);
        tvName.setText("LEVEL " + szlevel);

        // Rarity values are matched exactly as stored; an unmatched value keeps the layout's
        // default background.
        switch (szRarity) {
            case "일반":
                tvName.setBackgroundResource(R.drawable.card_list_name_a);
                break;
            case "희귀":
                tvName.setBackgroundResource(R.drawable.card_list_name_b);
                break;
            case "영웅":
                tvName.setBackgroundResource(R.drawable.card_list_name_c);
                break;
            case "전설":
                tvName.setBackgroundResource(R.drawable.card_list_name_d);
                break;
            default:
                break;
        }

        ImageView ivElixir = (ImageView) llCard.findViewById(R.id.ivElixir);
        // Each elixir string from "1" to "10" picks its own icon and "?" picks elix00; any other
        // value leaves the layout's default image.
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
            default:
                break;
        }

        // Card Image
        ImageView ivCard = (ImageView) llCard.findViewById(R.id.ivCard);
        Glide.with(this)
                .load(getCardImage(this, szImg))
                .diskCacheStrategy(ProjectData.CASHE)
                .into(ivCard);

        // Each tap lowers the card's level by one; a tap at level 1 removes it from the list, the
        // counter, the average and the strip. A card at level 3 drops to 1 after two taps and is
        // removed on the third.
        llCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_arSelectedCard != null) {
                    for (int nIdx = 0; nIdx < m_arSelectedCard.size(); nIdx++) {
                        if (m_arSelectedCard.get(nIdx).get("idx").equals(szIdx)) {
                            // A level that cannot be parsed is read as 1, so the tap removes the
                            // card.
                            int nLevel = ConvertUtility.parseIntEx(m_arSelectedCard.get(nIdx).get("level").toString(), 1);

                            if (nLevel > 1) {
                                nLevel--;
                                TextView tvName = (TextView) llCard.findViewById(R.id.tvName);
                                tvName.setText("LEVEL " + nLevel);
                                m_arSelectedCard.get(nIdx).put("level", String.valueOf(nLevel));
                            } else {
                                // The counter drops before changeElixirCount runs, and the view
                                // removed is the captured llCard itself.
                                m_nMaxCardsCount--;
                                TextView tvCardsCount = (TextView) findViewById(R.id.tvCardsCount);
                                tvCardsCount.setText(String.valueOf(m_nMaxCardsCount) + " / 8");

                                if (m_arSelectedCard.get(nIdx).get("idx").equals(szIdx))
                                    m_arSelectedCard.remove(nIdx);
                                changeElixirCount();

                                LinearLayout llSelectCards = (LinearLayout) findViewById(R.id.llSelectCards);
                                llSelectCards.removeView(llCard);
                            }
                        }
                    }
                }
            }
        });

        LinearLayout llSelectCards = (LinearLayout) findViewById(R.id.llSelectCards);
        llSelectCards.addView(llCard);
    }

    /**
     * A tap on a card already in the deck raises its level by one, up to m_nMaxLevelCount; a tap
     * on a new card adds it at level 1 only while the deck holds fewer than 8. With 8 cards
     * chosen, tapping a new card does nothing.
     */
    private void addSelectCard(String szIdx, String szElixir, String szImgUrl, String szRarity, String szName) {
        if (m_arSelectedCard != null) {
            boolean isSelected = false;
            for (int nIdx = 0; nIdx < m_arSelectedCard.size(); nIdx++) {
                if (m_arSelectedCard.get(nIdx).get("idx").equals(szIdx)) {
                    int nLevel = ConvertUtility.parseIntEx(m_arSelectedCard.get(nIdx).get("level").toString(), 1);
                    // A card already at 15 keeps its level; the tap changes nothing.
                    if (m_nMaxLevelCount > nLevel) {
                        nLevel++;
                        m_arSelectedCard.get(nIdx).put("level", String.valueOf(nLevel));

                        LinearLayout llSelectCards = (LinearLayout) findViewById(R.id.llSelectCards);
                        for (int _nIdx = 0; _nIdx < llSelectCards.getChildCount(); _nIdx++) {
                            // Strip views are tagged with the plain idx string by
                            // addSelectedCardsLayout, which is how the right label is found.
                            if (llSelectCards.getChildAt(_nIdx).getTag().toString().equals(m_arSelectedCard.get(nIdx).get("idx"))) {
                                TextView tvName = (TextView) llSelectCards.getChildAt(_nIdx).findViewById(R.id.tvName);
                                tvName.setText("LEVEL " + nLevel);
                            }
                        }
                    }
                    // Set even when the level is already at the maximum, so a capped card is never
                    // added a second time.
                    isSelected = true;
                }
            }

            // The level starts as the string "1", matching the strings that parseIntEx reads back
            // on later taps.
            if (!isSelected && m_nMaxCardsCount < 8) {
                HashMap<String, String> map = new HashMap<>();
                map.put("idx", szIdx);
                map.put("img", szImgUrl);
                map.put("elixir", szElixir);
                map.put("level", "1");
                map.put("rarity", szRarity);
                map.put("name", szName);
                m_arSelectedCard.add(map);
                m_nMaxCardsCount++;

                TextView tvCardsCount = (TextView) findViewById(R.id.tvCardsCount);
                tvCardsCount.setText(String.valueOf(m_nMaxCardsCount) + " / 8");

                changeElixirCount();

                addSelectedCardsLayout(szIdx, szElixir, szImgUrl, "1", szRarity, szName);
            }
        }
    }

    /**
     * Shows the average elixir of the deck, leaving the card whose idx is "40" out of both the sum
     * and the count. Eight cards including that one, whose other seven cost 28 in total, show 28 /
     * 7 = "4.0".
     */
    private void changeElixirCount() {
        float fTotElixir = 0f;
        boolean isMirror = false;
        if (m_arSelectedCard != null) {
            for (int nIdx = 0; nIdx < m_arSelectedCard.size(); nIdx++) {
                // parseFloat is used so that fractional elixir values still add up.
                if(!m_arSelectedCard.get(nIdx).get("idx").toString().equals("40"))
                    fTotElixir += ConvertUtility.parseFloat(m_arSelectedCard.get(nIdx).get("elixir").toString());
                else
                    isMirror = true;
            }

            TextView tvTotElixir = (TextView) findViewById(R.id.tvTotElixir);

            // Only one decrement is needed, because an idx can appear in the deck only once.
            int nCardsCount = m_arSelectedCard.size();
            if(isMirror)
                nCardsCount--;

            // With no cards, or with idx "40" as the only card, the count is 0 and "0.0" is shown
            // instead of dividing by zero.
            if (nCardsCount > 0) {
                tvTotElixir.setText(getString(R.string.card_11) + " " + String.format("%.1f", fTotElixir / nCardsCount));
            } else {
                tvTotElixir.setText(getString(R.string.card_11) + " 0.0");
            }
        }
    }

    // @desc ActionBar 가져오기
    private void initActionBar() {
        // The home arrow set up here is handled in onOptionsItemSelected by finishing the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.card_10));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.deck_build_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_comp:
                // Done checks in this order: exactly 8 cards, an arena chosen, a deck type chosen;
                // the first check that fails shows its toast and nothing is sent.
                if (m_nMaxCardsCount == 8) {
                    if (m_nArena == 0)
                        BaseUtility.showToast(this, getString(R.string.card_14));
                    else if (BaseUtility.isEmpty(m_szDeckType))
                        BaseUtility.showToast(this, getString(R.string.card_15));
                    else if (BaseUtility.isNull(getIntent().getStringExtra("edata_board_mode")).equals("update")) {
                        // Update mode also forwards the post's extras so BoardWriteActivity edits
                        // that post; the later edata_board_category put replaces "deck" with the
                        // incoming value, since putExtra keeps the last value for a key.
                        Intent intent = new Intent(this, BoardWriteActivity.class);
                        intent.putExtra("edata_board_category", "deck");
                        // The cast works because m_arSelectedCard is the ArrayList created in
                        // initLayout.
                        intent.putExtra("selectedCards", (Serializable) m_arSelectedCard);
                        // Spinner position 1 is sent as 0; initLayout adds the 1 back when the
                        // deck is edited.
                        intent.putExtra("arena", m_nArena-1);
                        intent.putExtra("edata_board_sub_category", m_szDeckType);

                        intent.putExtra("edata_board_idx", BaseUtility.isNull(getIntent().getStringExtra("edata_board_idx")));
                        intent.putExtra("edata_board_category", BaseUtility.isNull(getIntent().getStringExtra("edata_board_category")));
                        intent.putExtra("edata_board_contents", BaseUtility.isNull(getIntent().getStringExtra("edata_board_contents")));
                        intent.putExtra("edata_board_img_url", BaseUtility.isNull(getIntent().getStringExtra("edata_board_img_url")));
                        intent.putExtra("edata_board_thumbnail_url", BaseUtility.isNull(getIntent().getStringExtra("edata_board_thumbnail_url")));
                        intent.putExtra("edata_board_title", BaseUtility.isNull(getIntent().getStringExtra("edata_board_title")));
                        intent.putExtra("edata_board_url_link", BaseUtility.isNull(getIntent().getStringExtra("edata_board_url_link")));
                        intent.putExtra("edata_board_video_id", BaseUtility.isNull(getIntent().getStringExtra("edata_board_video_id")));
                        intent.putExtra("edata_board_video_thumbnail_url", BaseUtility.isNull(getIntent().getStringExtra("edata_board_video_thumbnail_url")));
                        intent.putExtra("edata_board_mode", BaseUtility.isNull(getIntent().getStringExtra("edata_board_mode")));
                        startActivity(intent);
                        // Finishing here means pressing back in the editor does not return to this
                        // builder.
                        finish();
                    } else {
                        // A new deck sends only the deck data, with none of the post extras.
                        Intent intent = new Intent(this, BoardWriteActivity.class);
                        intent.putExtra("edata_board_category", "deck");
                        intent.putExtra("selectedCards", (Serializable) m_arSelectedCard);
                        intent.putExtra("arena", m_nArena-1);
                        intent.putExtra("edata_board_sub_category", m_szDeckType);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    BaseUtility.showToast(this, getString(R.string.card_13));
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Grid adapter over the items list inherited from PagingBaseAdapter, which addMoreItems fills
     * with catalog maps.
     */
    private class MyPagingAdaper extends PagingBaseAdapter<HashMap> {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int nPosition) {
            // Returns the card's idx string, not the map.
            return items.get(nPosition).get("idx").toString();
        }

        @Override
        public long getItemId(int nPosition) {
            return nPosition;
        }

        @Override
        public View getView(int nPosition, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so every field below is set again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(DeckBuilderActivity.this).inflate(R.layout.list_cell_card, null);
            }

            // Sized from the width and height initLayout computed from the screen.
            RelativeLayout rlBoader = (RelativeLayout) convertView.findViewById(R.id.rlBoader);
            if (rlBoader.getLayoutParams() != null) {
                rlBoader.getLayoutParams().width = (int) m_fCardImageWidth;
                rlBoader.getLayoutParams().height = (int) m_fCardImageHeight;
            }

            // Card Image
            ImageView ivCard = (ImageView) convertView.findViewById(R.id.ivCard);
            Glide.with(DeckBuilderActivity.this)
                    .load(getCardImage(DeckBuilderActivity.this, items.get(nPosition).get("img").toString()))
                    .diskCacheStrategy(ProjectData.CASHE)
                    .into(ivCard);

            ImageView ivElixir = (ImageView) convertView.findViewById(R.id.ivElixir);
            // Elixir icon chosen by the same string mapping used in the selected-card strip.
            String szElixir = BaseUtility.isNull(items.get(nPosition).get("elixir").toString());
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
                default:
                    break;
            }

            // Card Name
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            // Unlike the strip cells, grid cells show the card name.
            tvName.setText(BaseUtility.isNull(items.get(nPosition).get("name").toString()));

            String szRarity = BaseUtility.isNull(items.get(nPosition).get("rarity").toString());
            switch (szRarity) {
                case "일반":
                    tvName.setBackgroundResource(R.drawable.card_list_name_a);
                    break;
                case "희귀":
                    tvName.setBackgroundResource(R.drawable.card_list_name_b);
                    break;
                case "영웅":
                    tvName.setBackgroundResource(R.drawable.card_list_name_c);
                    break;
                case "전설":
                    tvName.setBackgroundResource(R.drawable.card_list_name_d);
                    break;
                default:
                    break;
            }

            TextView tvArena = (TextView) convertView.findViewById(R.id.tvArena);
            // unlock "0" gets its own label; any other value is shown after the arena prefix.
            String szArena = BaseUtility.isNull(items.get(nPosition).get("unlock").toString());
            switch (szArena) {
                case "0":
                    tvArena.setText("훈련캠프");
                    break;
                default:
                    tvArena.setText("아레나 " + szArena);
                    break;
            }

            // These tags carry the card's data to the grid click listener, which passes them to
            // addSelectCard.
            convertView.setTag(R.string.tag_01, items.get(nPosition).get("idx"));
            convertView.setTag(R.string.tag_02, items.get(nPosition).get("elixir"));
            convertView.setTag(R.string.tag_03, items.get(nPosition).get("img"));
            convertView.setTag(R.string.tag_04, items.get(nPosition).get("rarity"));
            convertView.setTag(R.string.tag_05, items.get(nPosition).get("name"));
            return convertView;
        }
    }

    /**
     * Runs the bulk insert and the sorted read off the UI thread, then shows the result on the UI
     * thread.
     */
    private class InsertDatabase extends AsyncTask<BaseParser, Void, Void> {
        @Override
        protected Void doInBackground(BaseParser... params) {
            BaseParser parser = params[0];
            // With a null or empty parser nothing is inserted, but selectCard below still reads
            // whatever the table holds.
            if (parser != null && parser.getArrayItemCount() > 0) {
                // The handles are reopened here in case they were closed.
                openDatabase();

                try {
                    // One transaction for all rows avoids a separate commit for each insert.
                    m_dbWritable.beginTransaction();

                    for (int nIdx = 0; nIdx < parser.getArrayItemCount(); nIdx++) {
                        // Each name passes through BaseUtility.replaceCardInfo before being
                        // stored; the other fields are stored as received.
                        insertDatabase(parser.getArrayItemValue(nIdx, "idx"),
                                BaseUtility.replaceCardInfo(parser.getArrayItemValue(nIdx, "name")),
                                parser.getArrayItemValue(nIdx, "unlock"),
                                parser.getArrayItemValue(nIdx, "img"),
                                parser.getArrayItemValue(nIdx, "elixir"),
                                parser.getArrayItemValue(nIdx, "rarity"));
                    }

                    // Reached only when no SQLException was thrown; without it endTransaction
                    // rolls back every row inserted in this batch.
                    m_dbWritable.setTransactionSuccessful();

                } catch (SQLException e) {
                } finally {
                    // Placed in finally so the transaction is always ended, even after an
                    // exception.
                    m_dbWritable.endTransaction();
                }

            }

            // Reads the table back in the current sort order so m_arCard is ready before
            // onPostExecute.
            selectCard();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The screen hidden in onCreate becomes visible only once the card list is loaded.
            getContainer().setVisibility(View.VISIBLE);
            // Hands m_arCard to the adapter and hides the loading dialog.
            notifyItemDataSetChangedEx();
        }
    }
}
