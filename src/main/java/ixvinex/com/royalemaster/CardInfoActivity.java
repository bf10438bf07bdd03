/*
 * Shows the card list as a grid, either for browsing or, in MODE_SELECT, for picking one card to
 * hand back to the caller. On create it empties the local card table, hides the content and
 * requests card_info.jsp. InsertDatabase then writes a successful, non-empty response into SQLite
 * on a background thread and reads the rows back through selectCard in the current sort order.
 * notifyItemDataSetChangedEx hands m_arCard to the adapter on the UI thread and hides the loading
 * dialog. The sort headers change m_nSort and m_isSort, and ChangeCard repeats the same
 * select-and-notify path; both database handles are shared fields that openDatabase reopens when
 * null or closed.
 */
package ixvinex.com.royalemaster;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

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

public class CardInfoActivity extends BaseActivity {

	/**************************************************************************************************
	 	Extra Data
	 **************************************************************************************************/
	public static final String EDATA_MODE		= "edata_mode";
	/**
	 * Used in two ways: as result extras returned in select mode, and as the key that passes the
	 * card idx to CardDetailActivity.
	 */
	public static final String EDATA_IDX		= "edata_idx";
	public static final String EDATA_NAME		= "edata_name";
	public static final String EDATA_IMG_URL	= "edata_img_url";

	/**************************************************************************************************
	 	Mode Data
	 **************************************************************************************************/
	public static final String MODE_INFO		= "mode_info";
	/**
	 * Compared against the EDATA_MODE extra; any other value, including none, gives the browsing
	 * behaviour.
	 */
	public static final String MODE_SELECT		= "mode_select";

	/**************************************************************************************************
	 	Layout
	 **************************************************************************************************/
	private PagingGridView m_gvCardInfo;

	/**************************************************************************************************
	 	Class Fields
	 **************************************************************************************************/
	private String m_szMode = null;
	/**
	 * Pixel size of one grid cell, set in initLayout and applied to every cell frame in getView.
	 */
	private float m_fCardImageWidth = 0.0f;
	private float m_fCardImageHeight = 0.0f;
	
	/**************************************************************************************************
	 	Fields
	 **************************************************************************************************/
	private int m_nColumns = 4;
	/**
	 * Rows read by selectCard, each a map of the six card columns keyed by column name; the same
	 * list is cleared and refilled on every reload.
	 */
	private List<HashMap> m_arCard = null;
	private MyPagingAdaper m_cardAdapter = null;

	private SQLiteDatabase m_dbWritable = null;
	private SQLiteDatabase m_dbReadable = null;

	/**
	 * false means ascending and true means descending for the column chosen by m_nSort.
	 */
	private boolean m_isSort = false;
	/**
	 * 1 sorts by name, 2 by elixir and 3 by unlock; the value drives both the header highlight and
	 * the ORDER BY clause.
	 */
	private int m_nSort = 1;

	/**************************************************************************************************
	 	System Override Methods
	 **************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View pView = LayoutInflater.from(this).inflate(R.layout.activity_card_info, null);
		getContainer().addView(pView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Kept hidden until InsertDatabase's onPostExecute shows it, so the empty grid is never
		// displayed.
		getContainer().setVisibility(View.INVISIBLE);

		////////////////////////////////////////////////////////////////////////
		// Ad Settiong
		////////////////////////////////////////////////////////////////////////
		showAd();

		////////////////////////////////////////////////////////////////////////
		// Action Bar Setting
		////////////////////////////////////////////////////////////////////////
		m_szMode = getIntent().getStringExtra(EDATA_MODE);

		// Removes all cached cards so the list holds only this launch's download. It must run
		// before initData inserts, and it opens the handles itself because onResume has not run
		// yet.
		deleteDatabase();
		////////////////////////////////////////////////////////////////////////
		// Action Bar Setting
		////////////////////////////////////////////////////////////////////////
		initActionBar();

		////////////////////////////////////////////////////////////////////////
		// Layout Initialize
		////////////////////////////////////////////////////////////////////////
		initLayout();

		////////////////////////////////////////////////////////////////////////
		// Data Load
		////////////////////////////////////////////////////////////////////////
		initData();
	}

	/**************************************************************************************************
	 	Methods
	 **************************************************************************************************/
	private void initData() {
		// Hidden again either by notifyItemDataSetChangedEx after a load or by the failure branch
		// below.
		showLoadingDialog(this);
		
		// Base Parser
		String szUrl = ProjectData.getBaseUrl(this, "card_info.jsp", "");
		BaseParser parser = ParserUtility.getParser();
		parser.requestData(szUrl);
		parser.setOnParserListener(new BaseParser.onParserListener() {
			@Override
			public void onRequestDataComplete(int nErrCode, BaseParser parser) {
				////////////////////////////////////////////////////////////////////////
				// Check Result
				////////////////////////////////////////////////////////////////////////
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
	
	private void initLayout() {
		DisplayMetrics dmStats = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dmStats);
		int nDeviceWidth = dmStats.widthPixels;
		// Fits as many 90 dp columns as the width allows; for example, 1080 px with 90 dp at 270
		// px gives 4 columns, cells 270 px wide and 337.5 px tall.
		float fColumns = nDeviceWidth / ConvertUtility.convertDpToPixcel(this, 90);

		m_nColumns = (int) Math.floor(fColumns);
		m_fCardImageWidth = nDeviceWidth / m_nColumns;
		m_fCardImageHeight = m_fCardImageWidth * 1.25f;


		m_cardAdapter = new MyPagingAdaper();
		// Draws the initial header state (name, ascending) and attaches the header listeners; the
		// rows arrive later from InsertDatabase.
		changeSort();
		
		m_gvCardInfo = new PagingGridView(this);
		// The whole table is loaded at once, so the grid never asks for another page.
		m_gvCardInfo.setHasMoreItems(false);
		m_gvCardInfo.setNumColumns(m_nColumns);
		m_gvCardInfo.setVerticalScrollBarEnabled(false);
		m_gvCardInfo.setAdapter(m_cardAdapter);
		m_gvCardInfo.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int nPosition, long nID) {
				
				// In select mode a tap ends the screen and returns idx, name and img, which
				// getView stored as tags on the tapped cell.
				if(!BaseUtility.isEmpty(m_szMode) && m_szMode.equals(MODE_SELECT)){
					// Reuses the launching intent as the result, so the caller gets its own extras
					// back plus the three card fields.
					Intent rIntent = getIntent();
					rIntent.putExtra(EDATA_IDX, (String) view.getTag(R.string.tag_01));
					rIntent.putExtra(EDATA_NAME, (String) view.getTag(R.string.tag_02));
					rIntent.putExtra(EDATA_IMG_URL, (String) view.getTag(R.string.tag_03));
					setResult(RESULT_OK, rIntent);
					finish();
					return ;
				}
				
				// In browsing mode a tap opens the detail screen for that card idx and leaves this
				// list open.
				Intent intent = new Intent(CardInfoActivity.this, CardDetailActivity.class);
				intent.putExtra(EDATA_IDX, (String) view.getTag(R.string.tag_01));
				startActivity(intent);
			}
		});

		LinearLayout llListBoader = (LinearLayout) findViewById(R.id.llListBoader);
		llListBoader.addView(m_gvCardInfo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Resets all three headers to the inactive colour and ic_no. It then highlights the header
	 * chosen by m_nSort with ic_a for ascending or ic_z for descending, and re-attaches the
	 * listeners, which call this method again so the highlight follows each tap.
	 */
	private void changeSort() {

		LinearLayout		llSortName = (LinearLayout) findViewById(R.id.llSortName);
		LinearLayout		llSortElixir = (LinearLayout) findViewById(R.id.llSortElixir);
		LinearLayout		llSortArena = (LinearLayout) findViewById(R.id.llSortArena);
		
		ImageView		ivSortName = (ImageView) findViewById(R.id.ivSortName);
		ImageView		ivSortElixir = (ImageView) findViewById(R.id.ivSortElixir);
		ImageView		ivSortArena = (ImageView) findViewById(R.id.ivSortArena);

		TextView		tvSortName = (TextView) findViewById(R.id.tvSortName);
		TextView		tvSortElixir = (TextView) findViewById(R.id.tvSortElixir);
		TextView		tvSortArena = (TextView) findViewById(R.id.tvSortArena);
		
		tvSortName.setTextColor(Color.parseColor("#517720"));
		tvSortElixir.setTextColor(Color.parseColor("#517720"));
		tvSortArena.setTextColor(Color.parseColor("#517720"));
		
		llSortName.setBackgroundColor(Color.parseColor("#00000000"));
		llSortElixir.setBackgroundColor(Color.parseColor("#00000000"));
		llSortArena.setBackgroundColor(Color.parseColor("#00000000"));
		
		ivSortName.setImageResource(R.drawable.ic_no);
		ivSortElixir.setImageResource(R.drawable.ic_no);
		ivSortArena.setImageResource(R.drawable.ic_no);

		if(m_nSort == 1){

			tvSortName.setTextColor(Color.parseColor("#ffffff"));

			if(m_isSort){
				ivSortName.setImageResource(R.drawable.ic_z);
			}else{
				ivSortName.setImageResource(R.drawable.ic_a);
			}
		}else if(m_nSort == 2){
			
			tvSortElixir.setTextColor(Color.parseColor("#ffffff"));

			if(m_isSort){
				ivSortElixir.setImageResource(R.drawable.ic_z);
			}else{
				ivSortElixir.setImageResource(R.drawable.ic_a);
			}
		}else if(m_nSort == 3){
			
			tvSortArena.setTextColor(Color.parseColor("#ffffff"));

			if(m_isSort){
				ivSortArena.setImageResource(R.drawable.ic_z);
			}else{
				ivSortArena.setImageResource(R.drawable.ic_a);
			}
		}
		
		llSortName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping the active header flips the direction; tapping another header starts
				// ascending. For example, name ascending, then name again, gives descending;
				// elixir next gives elixir ascending.
				if(m_nSort != 1){
					m_isSort = false;
				}else{
					m_isSort = !m_isSort;	
				}
				m_nSort = 1;
				changeSort();
				
				// The dialog stays up until ChangeCard's onPostExecute reaches
				// notifyItemDataSetChangedEx.
				showLoadingDialog(CardInfoActivity.this);
				ChangeCard mTask = new ChangeCard();
				mTask.execute();
			}
		});
		
		llSortElixir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(m_nSort!=2){
					m_isSort = false;
				}else{
					m_isSort = !m_isSort;
				}
				m_nSort = 2;
				changeSort();
				
				showLoadingDialog(CardInfoActivity.this);
				ChangeCard mTask = new ChangeCard();
				mTask.execute();
			}
		});
		
		llSortArena.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(m_nSort!=3){
					m_isSort = false;
				}else{
					m_isSort = !m_isSort;
				}
				m_nSort = 3;
				changeSort();
				
				showLoadingDialog(CardInfoActivity.this);
				ChangeCard mTask = new ChangeCard();
				mTask.execute();
			}
		});
	}
	
	/**
	 * The handles are opened here and closed in onDestroy, not in onPause, where the background
	 * insert or query may still be using them. Code that uses them calls openDatabase first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		openDatabase();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		closeDatabase();
	}
	
	private void openDatabase() {
		// Each handle is checked on its own, so either one can be reopened without touching the
		// other.
		if (m_dbWritable == null || !m_dbWritable.isOpen()) {
			m_dbWritable = new CardDB(this).getWritableDatabase();
		}
		
		if (m_dbReadable == null || !m_dbReadable.isOpen()) {
			m_dbReadable = new CardDB(this).getReadableDatabase();
		}
	}

	private void closeDatabase() {
		if (m_dbWritable != null && m_dbWritable.isOpen())
			m_dbWritable.close();
		
		if (m_dbReadable != null && m_dbReadable.isOpen())
			m_dbReadable.close();
	}
	
	private void deleteDatabase() {
		openDatabase();
		
		// With a null where clause, every row of the card table is deleted.
		m_dbWritable.delete("card", null, null);
	}
	
    /**
     * Runs through runOnUiThread so the adapter is cleared and refilled from m_arCard on the UI
     * thread, then the loading dialog is hidden.
     */
    public void notifyItemDataSetChangedEx() {
        runOnUiThread(new Runnable() {
        	@Override
            public void run() {
                if (m_cardAdapter != null) {
                	m_cardAdapter.ItemClear();
                	m_cardAdapter.addMoreItems(m_arCard);
                }
                
                hiddenLoadingDialog();
            }
        });
    }

	/**
	 * Runs on a background thread from both AsyncTasks and rebuilds m_arCard from the card table
	 * in the order set by m_nSort and m_isSort.
	 */
	private void selectCard() {

		if (m_arCard == null) {
			m_arCard = new ArrayList<HashMap>();
		} else {
			m_arCard.clear();
		}

		openDatabase();

		////////////////////////////////////////////////////////////////////////
		// Create Query
		////////////////////////////////////////////////////////////////////////
		String szQuery = String.format("SELECT * FROM %s ", "card");
		// The suffix is built from the sort fields; for example, m_nSort 2 with m_isSort true
		// gives SELECT * FROM card ORDER BY CAST (elixir AS INTEGER) DESC.
		String szSort = "ORDER BY ";
		
		if(m_nSort == 1){
		
			szSort+="name";
		}else if(m_nSort == 2){
			
			// The column is text, so the cast gives numeric order ("10" after "9"); in SQLite,
			// non-numeric text such as "?" casts to 0.
			szSort+="CAST (elixir AS INTEGER)";
		}else if(m_nSort == 3){
		
			szSort+="CAST (unlock AS INTEGER)";
		}
		
		if(!m_isSort){
			szSort+=" ASC";
		}else{
			szSort+=" DESC";
		}
		
		szQuery += szSort;

		HLog.info("Query : " + szQuery);

		////////////////////////////////////////////////////////////////////////
		// Run Query
		////////////////////////////////////////////////////////////////////////
		Cursor c = m_dbReadable.rawQuery(szQuery, null);
		// An empty result skips the loop and leaves m_arCard empty.
		if (c != null && c.moveToFirst()) {
			do {
				HashMap<String, String> mData = new HashMap<String, String>();
				mData.put("idx", c.getString(c.getColumnIndex("idx")));
				mData.put("name", c.getString(c.getColumnIndex("name")));
				mData.put("unlock", c.getString(c.getColumnIndex("unlock")));
				mData.put("img", c.getString(c.getColumnIndex("img")));
				mData.put("elixir", c.getString(c.getColumnIndex("elixir")));
				mData.put("rarity", c.getString(c.getColumnIndex("rarity")));
				
				m_arCard.add(mData);
			} while (c.moveToNext());
		}
		HLog.info("Card Count : " + m_arCard.size());
		
		c.close();
	}
	
	/**
	 * Re-runs selectCard off the UI thread after a sort change, then refreshes the grid.
	 */
	private class ChangeCard extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			////////////////////////////////////////////////////////////////////////
			// Select Card
			////////////////////////////////////////////////////////////////////////
			selectCard();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			////////////////////////////////////////////////////////////////////////
			// Notify Item Data Set Change
			////////////////////////////////////////////////////////////////////////
			
			notifyItemDataSetChangedEx();
		}
	}

	/**
	 * Stores one card with every field as text. It expects m_dbWritable to be open and is called
	 * inside the transaction InsertDatabase opens.
	 */
	private void insertDatabase(String szIdx, String szName, String szUnlock, String szImg, String szElixir, String szRarity) {
		ContentValues values = new ContentValues();
		values.put("idx", szIdx);
		values.put("name", szName);
		values.put("unlock", szUnlock);
		values.put("img", szImg);
		values.put("elixir", szElixir);
		values.put("rarity", szRarity);

		m_dbWritable.insert("card", null, values);
	}

	
	/**
	 * Writes every parsed card in one transaction and then calls selectCard, so the grid only ever
	 * shows rows read back from the table.
	 */
	private class InsertDatabase extends AsyncTask<BaseParser, Void, Void> {
		@Override
		protected Void doInBackground(BaseParser... params) {
			BaseParser parser = params[0];
			
			////////////////////////////////////////////////////////////////////////
			// Check Data
			////////////////////////////////////////////////////////////////////////
			if (parser != null && parser.getArrayItemCount() > 0) {
				openDatabase();
				
				try {
                    // One commit covers all rows. If an SQLException escapes the loop,
                    // setTransactionSuccessful is skipped and endTransaction rolls back every
                    // insert from this batch.
                    m_dbWritable.beginTransaction();

                    for (int nIdx = 0; nIdx < parser.getArrayItemCount(); nIdx++) {
                        String szIdx = parser.getArrayItemValue(nIdx, "idx");
                        // Only the name passes through replaceCardInfo before storage; the other
                        // fields are stored exactly as parsed.
                        String szName = BaseUtility.replaceCardInfo(parser.getArrayItemValue(nIdx, "name"));
                        String szUnlock = parser.getArrayItemValue(nIdx, "unlock");
                        String szImg = parser.getArrayItemValue(nIdx, "img");
                        String szElixir = parser.getArrayItemValue(nIdx, "elixir");
                        String szRarity = parser.getArrayItemValue(nIdx, "rarity");

                        ////////////////////////////////////////////////////////////////////////
                        // Insert Database
                        ////////////////////////////////////////////////////////////////////////
                        insertDatabase(szIdx, szName, szUnlock, szImg, szElixir, szRarity);
                    }

                    m_dbWritable.setTransactionSuccessful();
                } catch (SQLException ignore) {
                } finally {
                    m_dbWritable.endTransaction();
                }
			}
			
			////////////////////////////////////////////////////////////////////////
			// Select Card
			////////////////////////////////////////////////////////////////////////
			selectCard();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// Shows the content hidden in onCreate, now that the first query has finished.
			getContainer().setVisibility(View.VISIBLE);

			////////////////////////////////////////////////////////////////////////
			// Notify Item Data Set Change
			////////////////////////////////////////////////////////////////////////
			notifyItemDataSetChangedEx();
		}
	}
	
	/**************************************************************************************************
	 	Action Bar Methods
	 **************************************************************************************************/
	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title depends on the mode, the same way the item click does.
		if (!BaseUtility.isEmpty(m_szMode) && m_szMode.equals(MODE_SELECT)) {
			getSupportActionBar().setTitle(getString(R.string.card_05));
		} else {
			getSupportActionBar().setTitle(getString(R.string.card_04));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;
		int nOption = item.getItemId();
		switch (nOption) {
			// The up arrow simply closes the screen; other items go to the base class.
			case android.R.id.home:
				finish();
				bRet = true;
				break;
			default:
				bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}

	/**************************************************************************************************
	 	Adapter
	 **************************************************************************************************/
	private class MyPagingAdaper extends PagingBaseAdapter<HashMap> {
		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the card's idx string rather than the row map.
		 */
		@Override
		public String getItem(int nPosition) {
			return items.get(nPosition).get("idx").toString();
		}

		@Override
		public long getItemId(int nPosition) {
			return nPosition;
		}

		@Override
		public View getView(int nPosition, View convertView, ViewGroup parent) {
            View pViewRet = null;

            // Recycled cells are reused, so every field below is set again on each call.
            if (convertView == null) {
				convertView = LayoutInflater.from(CardInfoActivity.this).inflate(R.layout.list_cell_card, null);
			}
            pViewRet = convertView;

				////////////////////////////////////////////////////////////////////////
				// Card image
				////////////////////////////////////////////////////////////////////////
				RelativeLayout rlBoader = (RelativeLayout) convertView.findViewById(R.id.rlBoader);
				// Resizes the cell frame to the width and height computed in initLayout.
				if (rlBoader.getLayoutParams() != null) {
					rlBoader.getLayoutParams().width = (int) m_fCardImageWidth;
					rlBoader.getLayoutParams().height = (int) m_fCardImageHeight;
				}

				ImageView ivCard = (ImageView) convertView.findViewById(R.id.ivCard);
				Glide
						.with(CardInfoActivity.this)
						.load(BaseActivity.getCardImage(CardInfoActivity.this, items.get(nPosition).get("img").toString()))
						.diskCacheStrategy(ProjectData.CASHE)
						.into(ivCard);

				////////////////////////////////////////////////////////////////////////
				// Elixir
				////////////////////////////////////////////////////////////////////////
				ImageView ivElixir = (ImageView) convertView.findViewById(R.id.ivElixir);
				
				// "1" to "10" select elix01 to elix10 and "?" selects elix00; any other value
				// leaves the image unchanged.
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
				}

				////////////////////////////////////////////////////////////////////////
				// Name
				////////////////////////////////////////////////////////////////////////
				TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
				tvName.setText(BaseUtility.isNull(items.get(nPosition).get("name").toString()));

				String szRarity = BaseUtility.isNull(items.get(nPosition).get("rarity").toString());
				// Each of the four rarity strings selects one of the four name backgrounds
				// card_list_name_a to card_list_name_d.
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
				}

				////////////////////////////////////////////////////////////////////////
				// Arena
				////////////////////////////////////////////////////////////////////////
				TextView tvArena = (TextView) convertView.findViewById(R.id.tvArena);
				String szArena = BaseUtility.isNull(items.get(nPosition).get("unlock").toString());
				// "0" gets its own fixed label; any other unlock value is shown after the arena
				// prefix, e.g. "3" becomes 아레나 3.
				switch (szArena) {
					case "0":
						tvArena.setText("훈련캠프");
						break;
					default:
						tvArena.setText("아레나 " + szArena);
						break;
				}

				
				// These tags are read back by the grid's item click listener to build the result
				// or detail intent.
				convertView.setTag(R.string.tag_01, items.get(nPosition).get("idx"));
				convertView.setTag(R.string.tag_02, items.get(nPosition).get("name"));
				convertView.setTag(R.string.tag_03, items.get(nPosition).get("img"));



			return pViewRet;
		}
	}
}
