/*
 * Shows a paged list of reports filed against board comments inside the container of
 * BaseActivity's base layout. onCreate lets BaseActivity set that layout first, then adds this
 * screen's layout, sets the action bar and calls initData. initData builds the request URL, gives
 * the PagingListView a listener whose onCustomGetView fills each row, and then requests the data.
 * Tapping a row opens BoardDetailActivity with that row's board number.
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
 * 게시물 댓글 신고 리스트 화면
 */
public class BoardCommentReportListActivty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before getContainer, because BaseActivity.onCreate is what calls
		// setContentView with the layout that holds llContainer.
		super.onCreate(savedInstanceState);
		
		// The view is inflated without a parent, so its root layout params are dropped; the width
		// and height given to addView make it fill the container.
		getContainer().addView(LayoutInflater.from(this).inflate(R.layout.activity_board_comment_report_list, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		//엑션바 초기화
		initActionBar();
		initData();
	}
	
	
	
	private void initActionBar() {
		// 홈(뒤로) 버튼 표시
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("게시물 댓글 신고 리스트");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button closes this screen; any other menu item goes to the default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	/**
	 * 데이터 초기화
	 */
	private void initData(){
		// 게시판 기본 URL
		String szUrl = ProjectData.getBaseUrl(this, "comment_report_list.jsp", "mode=comment_report");
		
		PagingListView lvBoardCommentReport = (PagingListView)findViewById(R.id.lvBoardCommentReport);
		// The listener that builds each row is set here, before requestData is called at the end
		// of this method.
		lvBoardCommentReport.setBaseListViewListener(new PagingListView.OnBaseListViewListener() {
			@Override
			public void onRequestDataComplete(int errcode, BaseParser parser) {
				
			}
			
			@Override
			public View onCustomGetView(final int position, View cvtView, ViewGroup parent, final BaseParser parser) {
				// Reused cells skip inflation, so every view below is set again on each call, not
				// only when the cell is new.
				if (cvtView == null) {
					cvtView = LayoutInflater.from(BoardCommentReportListActivty.this).inflate(R.layout.list_cell_board_report_list, null);
				}
				
				LinearLayout llBoard = (LinearLayout)cvtView.findViewById(R.id.llBoard);
				// Backgrounds alternate by position: row 0 gets list_a, row 1 list_b, row 2 list_a
				// again.
				if (position % 2 == 0) {
					llBoard.setBackgroundResource(R.drawable.list_a);
				}else{
					llBoard.setBackgroundResource(R.drawable.list_b);
				}
				
				// The text is rendered through Html.fromHtml, so the <br> and <font> tags below
				// become line breaks and red text; user text is escaped.
				String szContents = "신고 번호 : " + parser.getArrayItemValue(position, "idx") 
										+ " // 게시판 번호 : " + parser.getArrayItemValue(position, "board_idx");
				szContents += "<br>";
				szContents += "댓글 번호 : " + parser.getArrayItemValue(position, "comment_idx");
				szContents += "<br>";
				szContents += "신고자 : " + TextUtils.htmlEncode(parser.getArrayItemValue(position, "nickname"))
						+ " // 신고 날짜 : " + ConvertUtility.convertLocalDate(BoardCommentReportListActivty.this, parser.getArrayItemValue(position, "created"));
				szContents += "<br><br>";
				szContents += "<font color='#ff0000'>신고한 이유 : " + TextUtils.htmlEncode(parser.getArrayItemValue(position, "contents")) + "</font>";
				szContents += "<br><br>";
				szContents += "신고한 댓글 내용 : " + TextUtils.htmlEncode(parser.getArrayItemValue(position, "comment_contents"));
				
				TextView tvContents = (TextView)cvtView.findViewById(R.id.tvContents);
				tvContents.setText(Html.fromHtml(szContents));
				
				// A new listener is attached on each call, so a reused cell opens the board for
				// its current position and not for the row it was first built for.
				llBoard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BoardCommentReportListActivty.this, BoardDetailActivity.class);
						intent.putExtra("edata_board_idx", BaseUtility.isNull(parser.getArrayItemValue(position, "board_idx")));
						startActivity(intent);
					}
				});
				
				return cvtView;
			}
		});
		lvBoardCommentReport.requestData(szUrl);
	}
}
