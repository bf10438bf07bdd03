/*
 * Fetches a JSON document by HTTP POST and keeps its "item" object as single values. Its
 * "itemArray" entries become rows, each with an optional "itemSubArray" list, and the class serves
 * reads and edits on both. requestData runs parseJson in an AsyncTask, and the parsed rows wait in
 * m_arPending until onPostExecute calls applyPending. applyPending appends them (DOWN) or puts
 * them first (UP) in m_arItem before the listener is called. requestSyncData takes the same path
 * on the current thread. m_isRequestDataState allows one asynchronous request at a time.
 */
package ixvinex.com.parser;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import ixvinex.com.tools.HLog;
import ixvinex.com.utility.BaseUtility;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserCore extends BaseParser {

	private final static String TAG = "json";

	/**
	 * Rows from itemArray, in order; requestListDataAtString replaces this list, and the other
	 * methods change it in place.
	 */
	private ArrayList<ItemVo> m_arItem;
	/**
	 * The "item" object; null before a load and after clear, so setItemValue, addItemValue and
	 * removeItemValue need a load first.
	 */
	private JSONObject m_objItem;
	private String m_szUrl;
	private int m_nTimeOut = DEFAULT_SYNC_TIME_OUT;
	/**
	 * True while an asynchronous request runs; the finally block in parseJson clears it on the
	 * background thread.
	 */
	private boolean m_isRequestDataState;
	/**
	 * Passes rows from parseJson to applyPending; null when no parsed rows are waiting.
	 */
	private ArrayList<ItemVo> m_arPending;
	public enum Mode {
		UP, DOWN
	}

	/**
	 * DOWN adds newly loaded rows after the existing ones; UP puts them before.
	 */
	private Mode m_mode = Mode.DOWN ;

	/**
	 * One row: its JSON object, plus its itemSubArray objects or null when the row has none.
	 */
	private class ItemVo {
		private JSONObject m_jsonObj;
		private ArrayList<JSONObject> m_arSubItem;

		private ItemVo(JSONObject jsonObj, ArrayList<JSONObject> arSubItem) {
			m_jsonObj = jsonObj;
			m_arSubItem = arSubItem;
		}

		private JSONObject getJsonObj() {
			return m_jsonObj;
		}

		private ArrayList<JSONObject> getSubArray() {
			return m_arSubItem;
		}
	}

	public JsonParserCore() {
		m_arItem = new ArrayList<ItemVo>();

	}

	private static String convertStreamToString(final InputStream is) {
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		final StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so each line gets a newline back; if a read fails,
				// the text read so far is kept.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		return sb.toString();
	}

	@Override
	public boolean addArrayItem(Map<String, String> mapValue) {
		// Appending is inserting at the current size.
		int nAddIdx = getArrayItemCount();
		return insertArrayItem(nAddIdx, mapValue);
	}

	@Override
	public boolean addItemValue(String szKey, String szData) {
		boolean isResult = false;
		try {
			m_objItem.put(szKey, szData);
			isResult = true;
		} catch (JSONException e) {
			isResult = false;
		}
		return isResult;
	}

	@Override
	public boolean clear() {
		m_objItem = null;
		m_arItem.clear();
		return true;
	}

	@Override
	public int getArrayItemCount() {
		return m_arItem != null ? m_arItem.size() : 0;
	}

	@Override
	public String getArrayItemValue(int nPosition, String szKey) {
		// -1 reads from the item object, not from a row; a position past the end leaves szData
		// null, the same as a missing key.
		if (nPosition == -1)
			return getItemValue(szKey);
		String szData = null;
		if (m_arItem != null && m_arItem.size() > nPosition)
			szData = getJsonValue(m_arItem.get(nPosition).getJsonObj(), szKey);
		return BaseUtility.isNull(szData);
	}

	@Override
	public int getItemCount() {
		return m_objItem != null ? m_objItem.length() : 0;
	}

	@Override
	public String getItemValue(String szKey) {
		return getJsonValue(m_objItem, szKey);
	}

	public ArrayList<ItemVo> getJsonArrayList() {
		return m_arItem;
	}

	/**
	 * A null object or a missing key leaves szData null, and the return in finally hands szData to
	 * BaseUtility.isNull in every case.
	 */
	@SuppressWarnings("finally")
	private String getJsonValue(JSONObject obj, String szKey) {
		String szData = null;
		try {
			if (obj != null)
				szData = obj.getString(szKey);

		} catch (JSONException e) {

		} finally {
			return BaseUtility.isNull(szData);
		}
	}

	public Mode getMode() {
		return m_mode;
	}

	@Override
	public int getSubArrayItemCount(int nPosition) {
		int nItemCount = 0;
		// nPosition must be a valid row index; only the sub list is checked for null.
		if (m_arItem != null && m_arItem.get(nPosition).getSubArray() != null)
			nItemCount = m_arItem.get(nPosition).getSubArray().size();
		return nItemCount;
	}

	@Override
	public String getSubArrayItemValue(int nPosition, int nSubPosition,
			String szKey) {
		String szData = null;

		if (m_arItem != null && m_arItem.size() > nPosition
				&& m_arItem.get(nPosition).getSubArray() != null
				&& m_arItem.get(nPosition).getSubArray().size() > nSubPosition) {

			szData = getJsonValue(m_arItem.get(nPosition).getSubArray()
					.get(nSubPosition), szKey);
		}

		return BaseUtility.isNull(szData);
	}

	@Override
	public boolean insertArrayItem(int nIdx, Map<String, String> mapValue) {
		// nIdx must be from 0 up to the row count, as ArrayList.add requires; an empty map adds an
		// empty row.
		Iterator<String> itKey = mapValue.keySet().iterator();
		JSONObject objAdd = new JSONObject();
		while (itKey.hasNext()) {
			String szKey = itKey.next();
			String szValue = mapValue.get(szKey);
			try {
				objAdd.put(szKey, szValue);
			} catch (JSONException e) {
			}
		}
		m_arItem.add(nIdx, new ItemVo(objAdd, null));
		return true;
	}

	private int parseJson(String url) {
		HLog.info(TAG, "Json Parse Url : " + BaseUtility.isNull(url));

		// 0 is PARSE_SUCCESS, and it stays 0 when the status is not 200 or there is no body,
		// because those paths set no code.
		int nData = 0;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams params = httpclient.getParams();
			// m_nTimeOut limits both the connect and each socket read.
			HttpConnectionParams.setConnectionTimeout(params, m_nTimeOut);
			HttpConnectionParams.setSoTimeout(params, m_nTimeOut);

			HttpPost httpPost = new HttpPost(url);
			try {
				HttpResponse response = httpclient.execute(httpPost);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					HttpEntity entity = response.getEntity();

					if (entity != null) {
						InputStream instream = entity.getContent();
						String result = convertStreamToString(instream);
						JSONObject objJson = new JSONObject(result);
						HLog.info(TAG, "Json Parse Data : " + objJson.toString());
						// getJSONObject throws when "item" is missing, which gives
						// PARSE_JSON_EXCEPTION and no rows; "itemArray" is optional.
						m_objItem = objJson.getJSONObject("item");
						if (objJson.optJSONArray("itemArray") != null) {
							JSONArray arItem = objJson.getJSONArray("itemArray");
							ArrayList<ItemVo> arTemp = new ArrayList<ItemVo>();
							for (int nIdx1 = 0; nIdx1 < arItem.length(); nIdx1++) {
								// A row without itemSubArray gets a null sub list, not an empty
								// one, and getSubArrayItemCount then reports 0.
								if (arItem.getJSONObject(nIdx1).optJSONArray(
										"itemSubArray") != null) {
									JSONArray arSubItem = arItem
											.getJSONObject(nIdx1)
											.getJSONArray("itemSubArray");
									ArrayList<JSONObject> arSubTemp = new ArrayList<JSONObject>();
									for (int nIdx2 = 0; nIdx2 < arSubItem
											.length(); nIdx2++) {
										arSubTemp.add(arSubItem
												.getJSONObject(nIdx2));
									}
									arTemp.add(new ItemVo(arItem
											.getJSONObject(nIdx1), arSubTemp));
								} else {
									arTemp.add(new ItemVo(arItem
											.getJSONObject(nIdx1), null));
								}
							}
							// Lists show m_arItem, so the rows join it on the calling thread in
							// applyPending, not here on the background thread.
							m_arPending = arTemp;
						}

						instream.close();

					}

				}
			} catch (SocketTimeoutException e) {
				// Connect and read timeouts both map to PARSE_TIME_OUT; other IO failures reach
				// the outer PARSE_IO_EXCEPTION.
				nData = PARSE_TIME_OUT;

			} catch (SocketException e) {
				nData = PARSE_TIME_OUT;
			}

		} catch (IOException e) {
			nData = PARSE_IO_EXCEPTION;
		} catch (JSONException e) {
			nData = PARSE_JSON_EXCEPTION;
		} catch (Exception e) {
			nData = PARSE_UNKOWN_EXCEPTION;
		} finally {
			// Cleared on every outcome, so a failed request does not block the next requestData.
			m_isRequestDataState = false;
		}
		return nData;
	}

	private void applyPending() {
		if (m_arPending != null) {
			ArrayList<ItemVo> arTemp = m_arPending;
			// Taking the list and clearing the field first means a parse result is applied only
			// once, even if applyPending runs again.
			m_arPending = null;
			if (m_mode == Mode.DOWN) {
				m_arItem.addAll(arTemp);
			} else {
				// Example for UP: existing rows A,B and new rows C,D become C,D,A,B.
				ArrayList<ItemVo> arOldTemp = new ArrayList<ItemVo>();
				arOldTemp.addAll(m_arItem);
				m_arItem.clear();
				m_arItem.addAll(arTemp);
				m_arItem.addAll(arOldTemp);
			}
		}
	}

	@Override
	public boolean removeArrayItem(int nIdx) {
		// nIdx must be a valid row index.
		m_arItem.remove(nIdx);
		return true;
	}

	@Override
	public boolean removeItemValue(String szKey) {
		m_objItem.remove(szKey);
		return true;
	}

	@Override
	public boolean setArrayItemValue(int nIdx, String szKey, String szData) {
		JSONObject jsonObj = m_arItem.get(nIdx).getJsonObj();
		jsonObj.remove(szKey);
		try {
			jsonObj.put(szKey, szData);
		} catch (JSONException e) {
		}
		// The rebuilt entry keeps the entry's sub array.
		m_arItem.set(nIdx, new ItemVo(jsonObj, m_arItem.get(nIdx).getSubArray()));
		return true;
	}

	@Override
	public boolean setItemValue(String szKey, String szData) {
		// m_objItem must be loaded first; put replaces any old value for the key.
		m_objItem.remove(szKey);
		boolean isResult = false;
		try {
			m_objItem.put(szKey, szData);
			isResult = true;
		} catch (JSONException e) {
			isResult = false;
		}
		return isResult;
	}

	@Override
	public void requestData(String szUrl) {
		// The URL is saved even when a request is already running and this call starts nothing, so
		// requestDataAgain uses the latest URL.
		m_szUrl = szUrl;
		if (m_isRequestDataState == false) {
			m_isRequestDataState = true;
			new ParseServer().execute(szUrl);
		}
	}

	@Override
	public boolean setItemArrayValue(int nIdx, String szKey, String szData) {
		// Always returns false and changes nothing.
		return false;
	}

	private class ParseServer extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return parseJson(params[0]);
		}

		@Override
		protected void onPostExecute(Integer nResult) {
			// Runs on the UI thread, so the new rows are in m_arItem before the listener reads
			// them.
			applyPending();
			if (m_onParserListener != null)
				m_onParserListener.onRequestDataComplete(nResult,
						JsonParserCore.this);
		}
	}

	@Override
	public void requestData(String szUrl, JSONObject obj) {

	}

	@Override
	public void requestDataAgain() {
		if (m_szUrl != null)
			requestData(m_szUrl);
	}

	@Override
	public boolean requestListDataAtString(String szData) {
		boolean isResult = false;
		try {
			// Replaces the rows instead of adding to them, ignores m_mode and keeps no sub lists.
			// If item or itemArray is missing, the call returns false; when only itemArray is
			// missing, m_objItem has already been replaced.
			JSONObject json = new JSONObject(szData);
			m_objItem = json.getJSONObject("item");
			JSONArray arJson = json.getJSONArray("itemArray");
			if (arJson != null) {
				m_arItem = new ArrayList<ItemVo>();
				for (int nIdx = 0; nIdx < arJson.length(); nIdx++)
					m_arItem.add(new ItemVo(arJson.getJSONObject(nIdx), null));
			}
			isResult = true;
		} catch (JSONException e) {
		}
		return isResult;
	}

	@Override
	public boolean requestSyncData(String szUrl) {
		// Blocks the current thread for up to the timeout, so this must run off the Android main
		// thread, where network calls are not allowed.
		int nErrCode = parseJson(szUrl);
		applyPending();
		if (m_onParserListener != null)
			m_onParserListener.onRequestDataComplete(nErrCode, this);
		return nErrCode == 0;
	}

	@Override
	public void setAsyncTimeout(int nMilliSec) {
		// Applies to later requests, because parseJson reads this value when it builds each
		// client.
		m_nTimeOut = nMilliSec;
	}

	public void setMode(Mode mode) {
		m_mode = mode;
	}

}
