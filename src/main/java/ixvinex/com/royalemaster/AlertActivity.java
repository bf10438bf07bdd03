/*
 * Lists stored history entries, newest first, and opens the board detail for the entry tapped.
 * onResume opens both database handles, reloads m_arHistory from the "history" table and tells the
 * adapter to redraw, and onPause closes the handles. The delete action empties the table after a
 * confirm dialog and reloads the list the same way. The adapter reads m_arHistory directly, so the
 * list has to be refilled before the adapter is notified.
 */
package ixvinex.com.royalemaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ixvinex.com.sqlite.HistoryDB;
import ixvinex.com.tools.HLog;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ConvertUtility;

public class AlertActivity extends BaseActivity
{
	/*	Values	*/
	private SQLiteDatabase m_dbWritable = null;
	private SQLiteDatabase m_dbReadable = null;
	private List<HistoryDB.HistoryVo> m_arHistory = null;
	private AlertAdapter m_adapter = null;

	/*	Overrides	*/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getContainer().addView(LayoutInflater.from(this).inflate(R.layout.activity_alert, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		showAd();

		initActionBar();
		initListView();
	}


/* History Database */
	private void selectHistory()
	{
		// An existing list is cleared rather than rebuilt, so repeated loads don't pile up rows.
		if(m_arHistory == null) { m_arHistory = new ArrayList<HistoryDB.HistoryVo>(); }
		else { m_arHistory.clear(); }
		openDatabase();
		String szQuery = String.format("SELECT * FROM %s ", "history");
		// The full query is "SELECT * FROM history ORDER BY date DESC", sorted on the date column
		// in descending order.
		szQuery += String.format("ORDER BY %s %s", "date", "DESC");
		HLog.info("Query : " + szQuery);
		Cursor cursor = m_dbReadable.rawQuery(szQuery, null);
		if(cursor != null && cursor.moveToFirst()) {
			do {
				// Columns are looked up by name, so the column order in the table does not matter.
				HistoryDB.HistoryVo vo = new HistoryDB.HistoryVo(cursor.getString(cursor.getColumnIndex("idx")),
						cursor.getString(cursor.getColumnIndex("category")),
						cursor.getString(cursor.getColumnIndex("contents")),
						cursor.getString(cursor.getColumnIndex("date")));
				m_arHistory.add(vo);
			} while(cursor.moveToNext());
		}
		HLog.info("size : " + m_arHistory.size());
		cursor.close();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		
		// selectHistory calls openDatabase again, which does no work here because it only reopens
		// handles that are null or closed.
		openDatabase();
		selectHistory();
		notifiSetDataChange();
	}

	public void notifiSetDataChange()
	{
		if(m_adapter != null) {
			// runOnUiThread runs the refresh at once on the UI thread and posts it from any other
			// thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					m_adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void initListView()
	{
		m_adapter = new AlertAdapter();
		// onResume runs after onCreate and fills this list before the first draw with data.
		m_arHistory = new ArrayList<HistoryDB.HistoryVo>();
		ListView lvAlert = (ListView) findViewById(R.id.lvAlert);
		lvAlert.setDivider(null);
		lvAlert.setDividerHeight(0);
		lvAlert.setAdapter(m_adapter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The handles are reopened on the next onResume.
		closeDatabase();
	}

	private void openDatabase()
	{
		// Writes (the delete) and reads (the query) use separate handles, and each is reopened
		// only when it is null or closed.
		if(m_dbWritable == null || !m_dbWritable.isOpen()) {
			m_dbWritable = new HistoryDB(this).getWritableDatabase();
		}
		if(m_dbReadable == null || !m_dbReadable.isOpen()) {
			m_dbReadable = new HistoryDB(this).getReadableDatabase();
		}
	}

	private void closeDatabase()
	{
		if(m_dbWritable != null && m_dbWritable.isOpen()) {
			m_dbWritable.close();
		}
		if(m_dbReadable != null && m_dbReadable.isOpen()) {
			m_dbReadable.close();
		}
	}

	private void initActionBar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.main_63));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.alert_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bResult = true;
		int id = item.getItemId();
		switch(id) {
			case android.R.id.home: {
				finish();
				break;
			}

			case R.id.action_delete: {
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setMessage(getString(R.string.alert_02));
				// The yes action, placed on the negative button, deletes every history row (the
				// where clause is null) and then reloads the now empty list.
				adb.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(m_dbWritable != null) {
							m_dbWritable.delete("history", null, null);
						}
						selectHistory();
						notifiSetDataChange();
					}
				});
				
				adb.setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				adb.show();
				break;
			}

			default: {
				bResult = super.onOptionsItemSelected(item);
				break;
			}
		}
		return bResult;
	}

	/*	Inner Classed */
	private class AlertAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_arHistory.size();
		}


		@Override
		public Object getItem(int position)
		{
			return m_arHistory.get(position);
		}


		@Override
		public long getItemId(int position)
		{
			// The position serves as the id, since rows carry no stable id here.
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if(convertView == null) {
				convertView = LayoutInflater.from(AlertActivity.this).inflate(R.layout.list_cell_alert, null);
			}
			
			LinearLayout llListBoader = (LinearLayout)convertView.findViewById(R.id.llListBoader);
			// Even rows use list_a and odd rows list_b. The background is set on every call
			// because a recycled view keeps its old one.
			if((position % 2) == 0) {
				llListBoader.setBackgroundResource(R.drawable.list_a);
			} else {
				llListBoader.setBackgroundResource(R.drawable.list_b);
			}

			TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			tvTitle.setText(BaseUtility.isNull(m_arHistory.get(position).getContents()));

			TextView tvContents = (TextView)convertView.findViewById(R.id.tvContents);
			// The second line shows the stored date converted from UTC to local time.
			tvContents.setText(ConvertUtility.convertLocalDateFromUtc(AlertActivity.this, m_arHistory.get(position).getDate()));

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					try {
						Intent intent = new Intent(AlertActivity.this, BoardDetailActivity.class);
						// The history row's idx and category are passed on as the board index and
						// category for the detail screen.
						intent.putExtra("edata_board_idx", m_arHistory.get(position).getIdx());
						intent.putExtra("edata_board_category", m_arHistory.get(position).getCategory());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// CLEAR_TOP brings an existing detail activity to the top and clears the
						// ones above it, instead of stacking another copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} catch (Exception e) {
					}
					
				}
			});

			return convertView;
		}

	}
}
