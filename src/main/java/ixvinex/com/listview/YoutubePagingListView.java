/*
 * Runs a YouTube video search for a keyword and shows the results in a list, loading up to 20 more
 * each time the user scrolls to the end. requestData resets the list and starts a SearchTask. In
 * the background the task sends the HTTP request and parses the JSON into SearchData items and the
 * next page token. On the UI thread it appends the items, unlocks or removes the loading footer,
 * and tells the OnBaseListViewListener. nextPage starts another SearchTask with the stored token,
 * and m_isLock stops a second one while a page is pending or after the last page.
 */
package ixvinex.com.listview;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import ixvinex.com.data.ProjectData;
import ixvinex.com.loading.LoadingImageView;
import ixvinex.com.tools.HLog;
import ixvinex.com.utility.BaseUtility;
import ixvinex.com.utility.ConvertUtility;
import ixvinex.com.utility.ParserUtility;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubePagingListView extends BaseListView
{		
	private boolean							m_isLock;
	
	private boolean							m_isLastItemVisible;
	private LoadingImageView				m_ivLoading;
	private LinearLayout					m_llFooter;
	private PagingAdapter					m_adapter			= null;
	private View							m_vHeader 			= null;	
	private OnBaseListViewListener			m_listener;
	
	/**
	 * Search text sent, URL-encoded, as the q parameter on every page request of the current
	 * query.
	 */
	private String							m_szKeyword			= "";
	/**
	 * Token from the last response for the following page. It is null before the first response
	 * and after the last page, and then nextPage returns early.
	 */
	private String							m_szNextPageToken 	= "";
	
	/**
	 * Items the list shows; created on the first requestData and changed only on the UI thread.
	 */
	private ArrayList<SearchData>			m_arData			= null;
    
    public YoutubePagingListView(Context context)
	{
		super(context);		
		init(context);
	}

	public YoutubePagingListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
		init(context);
	}

	public YoutubePagingListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public YoutubePagingListView(Context context, View view)
	{
		super(context);
		
		m_vHeader = view;
		
		init(context);
	}

	private void initData()
	{
		// Each call creates a new task, because an AsyncTask can run only once.
		AsyncTask<Void, Void, Boolean> searchTask = new SearchTask();
		searchTask.execute();
	}
	
	private void nextPage()
	{
		// An empty token means no page has loaded yet or the last page has been reached.
		if (m_isLock || BaseUtility.isEmpty(m_szNextPageToken))
		{
			return;
		}
				
		if (m_ivLoading != null && getFooterViewsCount() > 0)
		{
			m_ivLoading.start();
		}
		
		// Locked until this page arrives, so a second scroll to the end doesn't fetch it again.
		m_isLock = true;
		initData();
	}	
	
	/**
	 * Does nothing before the first requestData. Otherwise it locks, empties the list and re-adds
	 * a footer removed after an earlier last page. The keyword and token are left for requestData
	 * to set.
	 */
	public void clearList()
	{
		if (m_arData == null)
		{
			return;
		}
		
		m_isLock = true;
		m_arData.clear();
		notifiSetDataChange();
				
		if (m_llFooter != null && getFooterViewsCount() == 0)
		{
			addFooterView(m_llFooter);
		}
	}
	
	public View getFooterView()
	{
		return m_llFooter;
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
				// True once the last row, header and footer included, is on screen; when scrolling
				// then stops, onScrollStateChanged asks for the next page.
				m_isLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
			}
		});
	}
	
	public void notifiSetDataChange()
	{
		// runOnUiThread exists only on an Activity, so with any other context no refresh happens.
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
	
	public void requestData(String szKeyword)
	{
		// The list stays hidden until onPostExecute shows it.
		setVisibility(View.INVISIBLE);
		
		if (m_arData == null)
		{
			m_arData = new ArrayList<SearchData>();
			
			m_adapter = new PagingAdapter();						
			setAdapter(m_adapter);
		}
		else
		{
			setSelectionFromTop(0, 0);
		}
		
		clearList();
		
		m_szKeyword = szKeyword;
		// Clearing the token makes the first request ask for the first page instead of continuing
		// the previous query's pages.
		m_szNextPageToken = null;
		
		initData();
	}
	
	public void setBaseListViewListener(OnBaseListViewListener listener)
	{
		m_listener = listener;
	}
		
	protected class PagingAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// Counts only items already merged in onPostExecute, never those a running task is
			// still collecting.
			return m_arData.size();
		}

		@Override
		public Object getItem(int position) {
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
					// The listener gets the whole list and picks the item at nPosition; an
					// exception leaves convertView as it was passed in.
					convertView = m_listener.onCustomGetView(position, convertView, parent, m_arData);
				}
			}
			catch (Exception e) {
				;
			}
				
			return convertView;
		}		
		
	}
	
	public interface OnBaseListViewListener
	{
		public void onRequestDataComplete(boolean isResult);
		
		public View onCustomGetView(int nPosition, View convertView, ViewGroup parent, ArrayList<SearchData> arData);
	}
	
	private class SearchTask extends AsyncTask<Void, Void, Boolean> {
		// Results join m_arData, which the list shows, on the UI thread in onPostExecute, and
		// only on success, where the adapter is told.
		private final ArrayList<SearchData> m_arFetched = new ArrayList<SearchData>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return parseJsonData(getData());
		}
		
		@Override
		protected void onPostExecute(Boolean isResult) {		
			// Runs on the UI thread after doInBackground; it shows the list and stops the
			// animation whatever the result.
			setVisibility(View.VISIBLE);
					
			if (m_ivLoading != null && getFooterViewsCount() > 0 )
			{
				m_ivLoading.stop();
			}
			
			if (isResult)
			{
				// The token just parsed decides the next step: a non-empty one allows another
				// nextPage, and an empty one locks and removes the footer until clearList adds it
				// back.
				if (!BaseUtility.isEmpty(m_szNextPageToken))
				{
					m_isLock = false;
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
				
				m_arData.addAll(m_arFetched);
				notifiSetDataChange();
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
			
			if (m_listener != null)
			{
				m_listener.onRequestDataComplete(isResult);
			}
		}

		private boolean parseJsonData(JSONObject objMain) {
			boolean result = false;
			
			try {
				// Read before the items so the token is current when onPostExecute checks it. The
				// last page has no token, and then there is no further page.
				m_szNextPageToken = BaseUtility.isNull(objMain.getString("nextPageToken"));
			} catch (Exception e) {
				m_szNextPageToken = null;
			}
			
			try {
	            JSONArray objItems = objMain.getJSONArray("items");
	            HLog.info("Json Parse Data : " + objItems);
	            
	            // A missing field in any item throws JSONException and ends the loop. The result
	            // is false, and the items already read don't join the list.
	            for (int i = 0; i < objItems.length(); i++)
	            {
	            	JSONObject objItem = objItems.getJSONObject(i);
	            	
	                String id = BaseUtility.isNull(objItem.getJSONObject("id").getString("videoId"));
	                String title = BaseUtility.isNull(objItem.getJSONObject("snippet").getString("title"));
	                String description = BaseUtility.isNull(objItem.getJSONObject("snippet").getString("description"));
	                String channelTitle = BaseUtility.isNull(objItem.getJSONObject("snippet").getString("channelTitle"));
	                String thumbnailUrl = BaseUtility.isNull(objItem.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url"));
	                
					try
					{
						// getData turns each response byte into one char, so each non-ASCII
						// character arrives as several chars. Encoding them back as ISO-8859-1
						// restores the original bytes, and decoding those as UTF-8 gives the real
						// text. The id and thumbnail URL are kept as read.
						title = new String(title.getBytes("8859_1"), "utf-8");
						description = new String(description.getBytes("8859_1"), "utf-8");
						channelTitle = new String(channelTitle.getBytes("8859_1"), "utf-8");						
					}
					catch (UnsupportedEncodingException e)
					{
						;
					}
					
					if (m_arData != null)
					{
						// Items collect in this task's own list; m_arData is only checked here and
						// is filled later in onPostExecute.
						m_arFetched.add(new SearchData(id, title, description, thumbnailUrl, channelTitle));
					}
	            }	
	            
	            result = true;
	        } catch (JSONException e) {
	        }
			
			return result;
		}

		public JSONObject getData() {

			String url = ProjectData.getYoutubeSearchUrl(getContext());
			// Each request asks for up to 20 video results for the keyword; the stored token,
			// passed through BaseUtility.isNull, selects which page.
			String param = "maxResults=20&part=snippet&type=video&q="
					+ ParserUtility
							.urlEncodeUTF8(BaseUtility.isNull(m_szKeyword)) + "&key="
					+ "YOUR_YOUTUBE_API_KEY" +"&pageToken=" + BaseUtility.isNull(m_szNextPageToken);

			HttpGet httpGet = new HttpGet(url + param);
			HLog.info("json", url + param);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response;
			StringBuilder stringBuilder = new StringBuilder();

			try {
				response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				int b;
				// Each byte is appended as one char without charset decoding; parseJsonData
				// re-decodes the text fields.
				while ((b = stream.read()) != -1) {
					stringBuilder.append((char) b);
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			// On a network or parse failure this empty object is returned. It has no "items", so
			// parseJsonData returns false.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject = new JSONObject(stringBuilder.toString());
			} catch (JSONException e) {
			}

			return jsonObject;
		}
	}
	
	/**
	 * One search result as parsed; the constructor sets every field, and afterwards they are only
	 * read.
	 */
	public static class SearchData
	{
		private String		m_szVideoId;
		private String		m_szTitle;
		private String		m_szDescription;
		private String		m_szThumbnailUrl;
		private String		m_szChannelTitle;
		
		public SearchData(String szVideoId, String szTitle, String szDescription, String szThumbnailUrl, String szChannelTitle)
		{
			m_szVideoId = szVideoId;
			m_szTitle = szTitle;
			m_szDescription = szDescription;
			m_szThumbnailUrl = szThumbnailUrl;
			m_szChannelTitle = szChannelTitle;
		}
		
		public String getVideoId()
		{
			return m_szVideoId;
		}
		
		public String getTitle()
		{
			return m_szTitle;
		}
		
		public String getDescription()
		{
			return m_szDescription;
		}
		
		public String getThumbnailUrl()
		{
			return m_szThumbnailUrl;
		}				
		
		public String getChannelTitle()
		{
			return m_szChannelTitle;
		}
	}
}
