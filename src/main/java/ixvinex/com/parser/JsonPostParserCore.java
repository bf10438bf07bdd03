/*
 * Posts a JSON body to a URL in a background task and keeps the reply as one object ("item") plus
 * a list of rows ("itemArray"), where each row may carry an "itemSubArray". requestData starts a
 * ParseServer task, and its doInBackground runs parseJson off the UI thread. parseJson stores the
 * object in m_objItem and the parsed rows in m_arPending. onPostExecute then merges m_arPending
 * into m_arItem by the current Mode and reports the result code to the listener. The getters and
 * editors read and change m_objItem and m_arItem in place, and requestDataAgain resends the last
 * stored URL and body.
 */
package ixvinex.com.parser;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import ixvinex.com.tools.HLog;
import ixvinex.com.utility.BaseUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostParserCore extends BaseParser {

	@Override
	public void requestData(String szUrl) {
		
	}

	
	/**
	 * Decides where rows from a finished request go in m_arItem: DOWN appends them after the
	 * current rows and UP puts them in front. The default is DOWN.
	 */
	public enum Mode {
		UP,DOWN,
	}
	
	/**
	 * The URL and body are stored even when the call is ignored, so requestDataAgain can resend
	 * them. m_isRequestDataState blocks a second task while one is running, and parseJson clears
	 * it in its finally block, so a call made during a request is dropped, not queued.
	 */
	@Override
	public void requestData(String szUrl, JSONObject json) {
		m_szUrl = szUrl;
		m_json = json;
		if (szUrl != null && json != null && !m_isRequestDataState) {
			m_isRequestDataState = true;
			Object[] obj = { szUrl, json };
			new ParseServer().execute(obj);
		}
	}

	@Override
	public void requestDataAgain() {
		// Does nothing until a URL and body have been stored, and like requestData it is dropped
		// while a request is in flight.
		if (m_szUrl != null && m_json != null) {
			requestData(m_szUrl, m_json);
		}
	}

	@Override
	public boolean requestListDataAtString(String szData) {
		// Rebuilds the item and list from a string, without sub arrays. Returns true once both are
		// read. A missing "item" leaves both fields as they were.
		try 
		{
			JSONObject json = new JSONObject(szData);
			m_objItem = json.getJSONObject("item");
			// getJSONArray throws when "itemArray" is missing, so the method then returns false
			// with m_objItem already replaced.
			JSONArray arJson = json.getJSONArray("itemArray");
			
			if (arJson != null) {
				m_arItem = new ArrayList<ItemVo>();
				for (int i = 0; i < arJson.length(); i++) {
					m_arItem.add(new ItemVo(arJson.getJSONObject(i), null));
				}
			}
			return true;
		}
		catch (JSONException e) { }
		return false;
	}

	@Override
	public int getArrayItemCount() {
		return m_arItem != null ? m_arItem.size() : 0;
	}

	@Override
	public int getSubArrayItemCount(int nPosition) {
		// Once m_arItem is set, nPosition must lie within it, because this count does not check
		// the index range.
		return (m_arItem != null && m_arItem.get(nPosition).getSubArray() != null) ? m_arItem.get(nPosition).getSubArray().size() : 0;
	}

	@Override
	public String getArrayItemValue(int nPosition, String szKey) {
		// Position -1 reads from the single item object instead of the list. An index past the end
		// passes null to BaseUtility.isNull.
		if (nPosition == -1) { return getItemValue(szKey); }
		String szData = null;
		if (m_arItem != null && m_arItem.size() > nPosition) {
			szData = getJsonValue(m_arItem.get(nPosition).getJsonObj(), szKey);
		}
		return BaseUtility.isNull(szData);
	}

	@Override
	public String getSubArrayItemValue(int nPosition, int nSubPosition,
			String szKey) {
		String szData = null;
		// Both indices are checked against the list and the row's sub array, and rows built
		// without a sub array are skipped.
		if (m_arItem != null && m_arItem.size() > nPosition
				&& m_arItem.get(nPosition).getSubArray() != null
				&& m_arItem.get(nPosition).getSubArray().size() > nSubPosition
				) {
			szData = getJsonValue(
					m_arItem.get(nPosition).getSubArray().get(nSubPosition),
					szKey);
		}
		return BaseUtility.isNull(szData);
	}

	@Override
	public int getItemCount() {
		// Counts the keys of the item object, not the rows.
		return m_objItem != null ? m_objItem.length() : 0;
	}

	@Override
	public String getItemValue(String szKey) {
		return getJsonValue(m_objItem, szKey);
	}

	@Override
	public boolean insertArrayItem(int nIdx, Map<String, String> map) {
		// The entry is inserted at nIdx. Every value is stored as a string.
		Iterator<String> iterator = map.keySet().iterator();

		JSONObject obj = new JSONObject();
		while (iterator.hasNext()) {
			String szKey = iterator.next();
			String szValue = map.get(szKey);
			try { obj.put(szKey, szValue); } catch (JSONException e) { }
		}
		// nIdx may equal the current count, which is how addArrayItem appends. Rows added here
		// have no sub array.
		m_arItem.add(nIdx, new ItemVo(obj, null));
		return true;
	}

	@Override
	public boolean setArrayItemValue(int nIdx, String szKey, String szData) {
		// The rebuilt ItemVo keeps the entry's sub array.
		JSONObject jsonObj = m_arItem.get(nIdx).getJsonObj();
		jsonObj.remove(szKey);
		try {
			jsonObj.put(szKey, szData);
		} catch (JSONException e) { }
		m_arItem.set(nIdx, new ItemVo(jsonObj, m_arItem.get(nIdx).getSubArray()));
		return true;
	}

	@Override
	public boolean clear() {
		m_objItem = null;
		// The list object is emptied, not replaced, so the same instance stays in use.
		m_arItem.clear();
		return true;
	}

	@Override
	public boolean setItemArrayValue(int nIdx, String szKey, String szData) {
		return false;
	}

	@Override
	public boolean addArrayItem(Map<String, String> map) {
		// Appends by inserting at an index equal to the size, for example at 3 when there are 3
		// rows.
		int nAddIdx = getArrayItemCount();
		return insertArrayItem(nAddIdx, map);
	}

	@Override
	public boolean addItemValue(String szKey, String szData) {
		boolean bResult = false;
		try {
			// m_objItem must already be set, by a completed request or by requestListDataAtString.
			m_objItem.put(szKey, szData);
			bResult = true;
		} catch (JSONException e) { }
		return bResult;
	}

	@Override
	public boolean setItemValue(String szKey, String szData) {
		m_objItem.remove(szKey);
		boolean bResult = false;
		try {
			m_objItem.put(szKey, szData);
			bResult = true;
		} catch (JSONException e) { }
		return bResult;
	}

	@Override
	public boolean requestSyncData(String szUrl) {
		return false;
	}

	@Override
	public boolean removeArrayItem(int nIdx) {
		m_arItem.remove(nIdx);
		return true;
	}

	@Override
	public boolean removeItemValue(String szKey) {
		m_objItem.remove(szKey);
		return true;
	}

	/* Private MethodS */
	private int parseJson(String szUrl, JSONObject json) {

		HLog.info(TAG, "Json Parse Url : " + BaseUtility.isNull(szUrl));
		HLog.info(TAG, "Json Parse JsonObj : " + BaseUtility.isNull(json.toString()));
		// Returns 0 on success and also on any non-200 response. Returns PARSE_UNKOWN_EXCEPTION for
		// a bad URL or protocol, PARSE_IO_EXCEPTION for I/O failures including timeouts, and
		// PARSE_JSON_EXCEPTION for unparseable JSON or a missing "item".
		int nData = 0;
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;

		try {
			URL url = new URL(szUrl);
			conn = (HttpURLConnection) url.openConnection();
			// The same limit applies to connect and to read. The default is DEFAULT_SYNC_TIME_OUT,
			// changed through setAsyncTimeout.
			conn.setConnectTimeout(m_nTimeOut);
			conn.setReadTimeout(m_nTimeOut);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			os = conn.getOutputStream();

			// The body is the JSON text encoded in the platform default charset.
			os.write(json.toString().getBytes());
			os.flush();

			// getResponseCode waits for the server's status line, and only a 200 reply is parsed.
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {

				is = conn.getInputStream();
				String szJsonData = convertStreamToString(is);
				JSONObject objJson = new JSONObject(szJsonData);
				HLog.info(TAG, "Json Parse Data : " + objJson.toString());
				// "item" is mandatory. If it is missing, a JSONException leads to
				// PARSE_JSON_EXCEPTION before the list is touched.
				m_objItem = objJson.getJSONObject("item");
				// optJSONArray acts as a presence check, so a missing or non-array "itemArray"
				// leaves m_arPending unset and onPostExecute adds no rows.
				if (objJson.optJSONArray("itemArray") != null) {
					JSONArray arItem = objJson.getJSONArray("itemArray");
					ArrayList<ItemVo> arTemp = new ArrayList<ItemVo>();
					for (int i = 0; i < arItem.length(); i++) {
						// Each row keeps its whole JSON object, itemSubArray key included, and the
						// sub array's objects are also collected into a list for index access.
						if (arItem.getJSONObject(i).optJSONArray("itemSubArray") != null) {
							JSONArray arSubItem = arItem.getJSONObject(i).getJSONArray("itemSubArray");
							ArrayList<JSONObject> arSubTemp = new ArrayList<JSONObject>();
							for (int j = 0; j < arSubItem.length(); j++) {
								arSubTemp.add(arSubItem.getJSONObject(j));
							}
							arTemp.add(new ItemVo(arItem.getJSONObject(i), arSubTemp));
						} else {
							arTemp.add(new ItemVo(arItem.getJSONObject(i), null));
						}
					}
					
					// Lists show m_arItem, so the rows join it in onPostExecute on the UI thread.
					m_arPending = arTemp;
					is.close();
				}
				nData = 0;
			}

			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		} catch (ProtocolException e) {
			nData = PARSE_UNKOWN_EXCEPTION;
		} catch (MalformedURLException e) {
			nData = PARSE_UNKOWN_EXCEPTION;
		} catch (IOException e) {
			nData = PARSE_IO_EXCEPTION;
		} catch (JSONException e) {
			nData = PARSE_JSON_EXCEPTION;
		} finally {
			// Cleared on every outcome so that a later requestData can start a new task.
			m_isRequestDataState = false;
			if (conn != null) {
				conn.disconnect();
			}
		}
		return nData;
	}

	private String getJsonValue(JSONObject obj, String szKey) {
		String szData = null;
		if (obj != null) {
			try {
				szData = obj.getString(szKey);
			} catch (JSONException e) {
			}
		}
		return BaseUtility.isNull(szData);
	}

	/**
	 * Reads line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n". A read
	 * error stops the loop and returns what was read so far. The stream is closed here.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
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

	/**
	 * Carries the URL and body as Object params [0] and [1]. doInBackground runs on a worker
	 * thread and onPostExecute on the UI thread.
	 */
	private class ParseServer extends AsyncTask<Object, Void, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {

			String szUrl = (String) params[0];
			JSONObject json = (JSONObject) params[1];
			return parseJson(szUrl, json);
		}

		@Override
		protected void onPostExecute(Integer nResult) {
			if (m_arPending != null) {
				ArrayList<ItemVo> arTemp = m_arPending;
				m_arPending = null;
				// DOWN: the rows from the response go after the current rows, so [a,b] with [c]
				// gives [a,b,c].
				if (m_mode == Mode.DOWN) {
					m_arItem.addAll(arTemp);
				}
				else {
					// UP: the new rows go in front, so [a,b] with [c] becomes [c,a,b]. The copy is
					// needed because m_arItem is cleared before the rows are put back.
					ArrayList<ItemVo> arOldTemp = new ArrayList<ItemVo>();
					arOldTemp.addAll(m_arItem);
					m_arItem.clear();
					m_arItem.addAll(arTemp);
					m_arItem.addAll(arOldTemp);
				}
			}
			// The listener gets the result code even when parsing failed. With no listener set,
			// the result is discarded.
			if (m_onParserListener != null) {
				m_onParserListener.onRequestDataComplete(nResult, JsonPostParserCore.this);
			}
		}

	}

	@Override
	public void setAsyncTimeout(int nMilliSec) {
		m_nTimeOut = nMilliSec;
	}

	/* Inners */
	private class ItemVo {
		/**
		 * Holds a row's JSON object and, when the response had one, the row's itemSubArray
		 * objects. A null list means the row has no sub array.
		 */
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
	
	
	public void setMode(Mode mode) {
		m_mode = mode;
	}
	
	public Mode getMode() {
		return m_mode;
	}
	

	/* Values */
	private static final String TAG = "json";
	private String m_szUrl;
	private JSONObject m_json;
	private boolean m_isRequestDataState;
	/**
	 * parseJson uses this value for both the connect timeout and the read timeout.
	 */
	private int m_nTimeOut = DEFAULT_SYNC_TIME_OUT;
	private JSONObject m_objItem;
	private ArrayList<ItemVo> m_arItem;
	/**
	 * Written by parseJson on the worker thread, then consumed and cleared by onPostExecute on the
	 * UI thread.
	 */
	private ArrayList<ItemVo> m_arPending;
	private Mode m_mode = Mode.DOWN;

	/* Constructors */
	public JsonPostParserCore() {
		// The list is created once here, and clear() empties it without setting it to null.
		m_arItem = new ArrayList<ItemVo>();
	}

}
