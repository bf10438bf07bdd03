/*
 * Shows server results page by page in a list whose footer holds a loading animation. requestData
 * starts a fresh query: it creates the parser and adapter on first use, resets paging through
 * clearList and fetches the first page. Stopping a scroll at the end calls nextPage, which
 * requests the same URL plus lastIdx and page parameters. The parser callback updates the paging
 * state, then either unlocks another page or removes the footer, refreshes the adapter and passes
 * the result to the OnBaseListViewListener, which also builds each row.
 */
package ixvinex.com.listview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import ixvinex.com.loading.LoadingImageView;
import ixvinex.com.parser.BaseParser;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ConvertUtility;
import ixvinex.com.utility.ParserUtility;

public class PagingListView extends BaseListView
{
	private BaseParser						m_parser		= null;
	
	/**
	 * True while no further page may be requested. clearList sets it, as does a response without a
	 * next page; only a response with nextPage "Y" clears it.
	 */
	private boolean							m_isLock;
	
	private boolean							m_isLastItemVisible;
	private LoadingImageView				m_ivLoading;
	private LinearLayout					m_llFooter;
	private PagingAdapter					m_adapter		= null;
	private View							m_vHeader 		= null;
	private int								m_nPage;
	private String							m_szUrl;
	private String 							m_szParams;
	
	/**
	 * Total item count the server reports with the first page; isComplete compares it with the
	 * items loaded.
	 */
	private int								m_nTotalCount;
    /**
     * idx of the first item of page one, sent with every later page request as lastIdx.
     */
    private String							m_szLastIdx;
    
    private OnBaseListViewListener			m_listener;
    
    public PagingListView(Context context)
	{
		super(context);		
		init(context);
	}

	public PagingListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
		init(context);
	}

	public PagingListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * m_vHeader is set before init runs, so init adds the header ahead of the footer.
	 */
	public PagingListView(Context context, View view)
	{
		super(context);
		
		m_vHeader = view;
		
		init(context);
	}

	private void nextPage()
	{
		// Also does nothing until requestData has stored a URL.
		if (m_isLock || BaseUtility.isEmpty(m_szUrl))
		{
			return;
		}
				
		if (m_ivLoading != null && getFooterViewsCount() > 0)
		{
			m_ivLoading.start();
		}
		
		m_parser.requestData(m_szUrl + m_szParams);
	}	
	
	/**
	 * Returns to the page-one state that a new query needs, and re-adds the footer removed after
	 * an earlier last page so loading shows again. Does nothing before the first requestData,
	 * because there is no parser yet.
	 */
	public void clearList()
	{
		if (m_parser == null)
		{
			return;
		}
		
		m_isLock = true;
		m_parser.clear();
		notifiSetDataChange();
		
		m_nTotalCount = 0;
		m_nPage = 1;
		
		m_szLastIdx = "";
		m_szParams = "";
		
		if (m_llFooter != null && getFooterViewsCount() == 0)
		{
			addFooterView(m_llFooter);
		}
	}
	
	public View getFooterView()
	{
		return m_llFooter;
	}
	
	public BaseParser getParser()
	{
		return m_parser;
	}
	
	private void init(Context context)
	{
		m_ivLoading = new LoadingImageView(context);
		
		m_llFooter = new LinearLayout(context);
		// The footer is 50 dp tall, converted to pixels for this screen.
		m_llFooter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ConvertUtility.convertDpToPixcel(context, 50)));
		m_llFooter.setGravity(Gravity.CENTER);
		m_llFooter.addView(m_ivLoading);		
		
		if (m_vHeader != null)
		{
			addHeaderView(m_vHeader, null, false);
		}
		
		// add default footerview.
		if (m_llFooter != null && getFooterViewsCount() == 0)
		{
			addFooterView(m_llFooter);
		}

		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if(scrollState == SCROLL_STATE_IDLE)
				{
					if(m_isLastItemVisible)
					{						
						nextPage();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// True when the last row, counting header and footer, is on screen; an empty list
				// never counts.
				m_isLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
			}
		});
	}

	/**
	 * Needs requestData to have created the parser. Before the first page m_nTotalCount is 0, so
	 * this returns true; with 45 reported and 40 loaded it returns false.
	 */
	public boolean isComplete() 
	{
		return (m_nTotalCount <= m_parser.getArrayItemCount());
	}
	
	public void notifiSetDataChange()
	{
		// runOnUiThread exists only on an Activity, so with any other context no refresh happens.
		// Posting lets callers off the UI thread ask for a refresh.
		if (m_adapter != null && getContext() instanceof Activity)
		{
			((Activity)getContext()).runOnUiThread(new Runnable(){

				@Override
				public void run() {
					m_adapter.notifyDataSetChanged();					
				}	
				
			});
		}		
	}
	
	public void requestData(String szUrl)
	{
		// The list stays hidden until the parser callback makes it visible again.
		setVisibility(View.INVISIBLE);
		
		if (m_parser == null)
		{
			m_parser = ParserUtility.getParser();
			m_parser.setOnParserListener(m_parserListener);
			
			m_adapter = new PagingAdapter();						
			setAdapter(m_adapter);
		}
		else
		{
			// On later queries the list jumps back to its top before the old items are cleared.
			setSelectionFromTop(0, 0);
		}
		
		clearList();
		
		m_szUrl = szUrl;
		m_parser.requestData(m_szUrl);
	}
	
	public void setBaseListViewListener(OnBaseListViewListener listener)
	{
		m_listener = listener;
	}
		
	protected class PagingAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return m_parser.getArrayItemCount();
		}

		@Override
		public Object getItem(int position) {
			// Rows are identified by position only; the data stays in the parser, which the
			// listener reads in onCustomGetView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			try
			{
				if (m_listener != null)
				{
					convertView = m_listener.onCustomGetView(position, convertView, parent, m_parser);
				}
			}
			catch (Exception e) {
				// An exception in the listener leaves convertView as it was passed in.
				;
			}
				
			return convertView;
		}		
		
	}
	
	public interface OnBaseListViewListener
	{
		public void onRequestDataComplete(int nErrCode, BaseParser parser);		
		
		public View onCustomGetView(int nPosition, View convertView, ViewGroup parent, BaseParser parser);
	}
    
    private BaseParser.onParserListener 	m_parserListener = new BaseParser.onParserListener() {
		
		@Override
		public void onRequestDataComplete(int nErrCode, BaseParser parser) {
			//show other views.
						
			if (m_ivLoading != null && getFooterViewsCount() > 0 )
			{
				m_ivLoading.stop();
			}			
			
			setVisibility(View.VISIBLE);
			if (ParserUtility.isResultOk(nErrCode, parser))
			{
				// Only page one sets lastIdx and the total, so every later page keeps both.
				if (m_nPage == 1)
				{
					m_szLastIdx = parser.getArrayItemValue(0, "idx");
					m_nTotalCount = ConvertUtility.parseInt(parser.getItemValue("totalCount"));
				}
				
				if (BaseUtility.isNull(parser.getItemValue("nextPage")).equals("Y"))
				{
					m_isLock = false;
					
					m_nPage++;
					// For example, with lastIdx "57" and page 1 just loaded, m_nPage becomes 2 and
					// the parameters become "&lastIdx=57&page=2".
					m_szParams = String.format("&lastIdx=%s&page=%d", m_szLastIdx, m_nPage);
				}
				else
				{
					m_isLock = true;
					
					// remove loading view.
					if (m_llFooter != null && getFooterViewsCount() > 0)
					{
						try
						{
							removeFooterView(m_llFooter);
						}
						catch (Exception e) {
							;
						}
					}					
				}
			}
			else
			{
				// remove loading view.
				if (m_llFooter != null && getFooterViewsCount() > 0)
				{
					try
					{
						removeFooterView(m_llFooter);
					}
					catch (Exception e) {
						;
					}
				}				
			}
			
			notifiSetDataChange();
			
			if (m_listener != null)
			{
				m_listener.onRequestDataComplete(nErrCode, parser);
			}			
		}		
	};
}
