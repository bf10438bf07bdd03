/*
 * Wraps android.util.Log so err and info write only while a process-wide flag, off at start, is
 * enabled; the one-argument forms use the LOG_FILLTER tag, and the two-argument info uses its own
 * tag.
 */
package ixvinex.com.tools;

import android.util.Log;

public class HLog {
	//로그제어 최종 Release 시 false 로 변경할것 
	private static boolean ENABLE_LOG = false;

	private final static String LOG_FILLTER = "hippodog_log";

	public static void disable() {
		ENABLE_LOG = false;
	}

	public static void enable() {
		ENABLE_LOG = true;
	}

	public static void err(String szLog) {
		if (ENABLE_LOG) {
			Log.e(LOG_FILLTER, szLog);
		}
	}

	public static void info(String szLog) {
		if (ENABLE_LOG) {
			Log.i(LOG_FILLTER, szLog);
		}
	}

	public static void info(String szTag, String szLog) {
		if (ENABLE_LOG) {
			Log.i(szTag, szLog);
		}
	}

	public static boolean isEnable() {
		return ENABLE_LOG;
	}
}
