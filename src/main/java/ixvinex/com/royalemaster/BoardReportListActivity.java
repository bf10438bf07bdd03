/*
 * Shows a paged list of reports filed against board posts. BaseActivity sets the base layout, this
 * screen's layout goes into its container, and initData gives a PagingListView a listener that
 * fills each row before it requests the data. Each row shows the report number, board number,
 * reporter, date and reason, and tapping a row opens BoardDetailActivity for that post.
 */
package ixvinex.com.royalemaster;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixvinex.com.data.ProjectData;
import ixvinex.com.listview.PagingListView;
import ixvinex.com.parser.BaseParser;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ConvertUtility;

/**
 * 게시물 신고 리스트 화면
 */
public class BoardReportListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Comes first because getContainer looks up llContainer in the layout that
		// BaseActivity.onCreate sets.
		super.onCreate(savedInstanceState);
		
		// Inflating with a null parent drops the root's layout params; the MATCH_PARENT sizes
		// passed to addView make the view fill the container.
		getContainer().addView(LayoutInflater.from(this).inflate(R.layout.activity_board_report_list, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		//엑션바 초기화
		initActionBar();
		initData();
	}
	
	/**
	 * 데이터 초기화
	 */
	private void initData(){
		// 게시판 기본 URL
		String szUrl = ProjectData.getBaseUrl(this, "board_report_list.jsp", "mode=report");
		
		PagingListView lvBoardReport = (PagingListView)findViewById(R.id.lvBoardReport);
		lvBoardReport.setBaseListViewListener(new PagingListView.OnBaseListViewListener() {
			@Override
			public void onRequestDataComplete(int errcode, BaseParser parser) {
				
			}
			
			@Override
			public View onCustomGetView(final int position, View cvtView, ViewGroup parent, final BaseParser parser) {
				if (cvtView == null) {
					cvtView = LayoutInflater.from(BoardReportListActivity.this).inflate(R.layout.list_cell_board_report_list, null);
				}
				
				LinearLayout llBoard = (LinearLayout)cvtView.findViewById(R.id.llBoard);
				// Even positions get list_a and odd ones list_b, so position 4 is list_a and 5 is
				// list_b; this is set on every call because cells are reused.
				if (position % 2 == 0) {
					llBoard.setBackgroundResource(R.drawable.list_a);
				}else{
					llBoard.setBackgroundResource(R.drawable.list_b);
				}
				
				// In this list the board number comes from foreign_idx, not board_idx. The text
				// goes through Html.fromHtml, so the tags are rendered; user text is escaped.
				String szContents = "신고 번호 : " + parser.getArrayItemValue(position, "idx") 
										+ " // 게시판 번호 : " + parser.getArrayItemValue(position, "foreign_idx");
				szContents += "<br>";
				szContents += "신고자 : " + TextUtils.htmlEncode(parser.getArrayItemValue(position, "nickname"))
						+ " // 신고 날짜 : " + ConvertUtility.convertLocalDate(BoardReportListActivity.this, parser.getArrayItemValue(position, "created"));
				szContents += "<br><br>";
				szContents += "<font color='#ff0000'>신고한 이유 : " + TextUtils.htmlEncode(parser.getArrayItemValue(position, "contents")) + "</font>";
				
				TextView tvContents = (TextView)cvtView.findViewById(R.id.tvContents);
				tvContents.setText(Html.fromHtml(szContents));
				
				// The listener is replaced on every call, so a reused cell opens the post shown in
				// its current row.
				llBoard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BoardReportListActivity.this, BoardDetailActivity.class);
						intent.putExtra("edata_board_idx", BaseUtility.isNull(parser.getArrayItemValue(position, "foreign_idx")));
						startActivity(intent);
					}
				});
				
				return cvtView;
			}
		});
		lvBoardReport.requestData(szUrl);
	}
	
	private void initActionBar() {
		// 홈(뒤로) 버튼 표시
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("게시물 신고 리스트");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button finishes this screen; other items fall through to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
}
