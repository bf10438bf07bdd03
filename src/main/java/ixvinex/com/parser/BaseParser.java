/*
 * Defines what a parser must do: load one key-value object and a list of rows, each with an
 * optional sub list, from a URL or a string. It must allow reads and edits on both and report each
 * finished load to a listener with an error code. Subclasses supply the storage and the loading.
 * This class holds only the listener and a tag.
 */
package ixvinex.com.parser;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseParser {
	public onParserListener m_onParserListener;
	/**
	 * Set by the caller and returned by getTag; this class never reads it.
	 */
	private Object m_objTag = null;
	/**
	 * The error codes are offsets from PARSE_BASE, which keeps them apart from PARSE_SUCCESS; for
	 * example, PARSE_JSON_EXCEPTION is 8192 + 20 = 8212.
	 */
	public static final int PARSE_BASE = 8192;
	public static final int PARSE_SUCCESS = 0;
	public static final int PARSE_IO_EXCEPTION = PARSE_BASE + 10;
	public static final int PARSE_JSON_EXCEPTION = PARSE_BASE + 20;
	public static final int PARSE_UNKOWN_EXCEPTION = PARSE_BASE + 30;
	public static final int PARSE_TIME_OUT = PARSE_BASE + 40;
	/**
	 * 15 * 1000 = 15000 milliseconds; JsonParserCore uses it as its starting timeout for both
	 * connect and read.
	 */
	public static final int DEFAULT_SYNC_TIME_OUT = 15 * 1000;

	public interface onParserListener {
		/**
		 * nErrCode is PARSE_SUCCESS or one of the PARSE_ codes above, and baseParser is the parser
		 * that finished, so one listener can tell several parsers apart.
		 */
		public abstract void onRequestDataComplete(int nErrCode,
				BaseParser baseParser);
	}

	public abstract boolean clear();

	public abstract int getArrayItemCount();

	public abstract String getArrayItemValue(int nPosition, String szKey);

	public abstract int getItemCount();

	public abstract String getItemValue(String szKey);

	public Object getTag() {
		return m_objTag;
	}

	public abstract int getSubArrayItemCount(int nPosition);

	public abstract String getSubArrayItemValue(int nPosition, int nSubPosition,
			String szKey);

	public abstract boolean addItemValue(String szKey, String szData);

	public abstract boolean insertArrayItem(int nIdx,
			Map<String, String> mapValue);

	public abstract boolean addArrayItem(Map<String, String> mapValue);

	public abstract boolean requestListDataAtString(String szData);

	public abstract boolean removeArrayItem(int nIdx);

	public abstract boolean removeItemValue(String szKey);

	public abstract boolean setArrayItemValue(int nIdx, String szKey,
			String szData);

	public abstract boolean setItemArrayValue(int nIdx, String szKey,
			String szData);

	public abstract boolean setItemValue(String szKey, String szData);

	public abstract void requestData(String szUrl);

	public abstract void requestData(String szUrl, JSONObject obj);

	public abstract void requestDataAgain();

	public abstract boolean requestSyncData(String szUrl);

	public abstract void setAsyncTimeout(int nMilliSec);

	public void setOnParserListener(onParserListener onParserListener) {
		m_onParserListener = onParserListener;
	}

	public void setTag(Object objTag) {
		m_objTag = objTag;
	}
}
