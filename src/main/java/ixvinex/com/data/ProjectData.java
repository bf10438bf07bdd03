package ixvinex.com.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ixvinex.com.utility.BaseUtility;

/**
 * App settings kept in SharedPreferences. The backend and video search addresses are settings
 * too, so a build can be pointed at another server without code changes.
 */
public class ProjectData {
	public static final String PREF_NAME = "project_data";
	public static final String KEY_BASE_URL = "base_url";
	public static final String KEY_YOUTUBE_SEARCH_URL = "youtube_search_url";

	/** 기본 서버 주소 : 이 기기에서 도는 백엔드 */
	public static final String DEFAULT_BASE_URL = "http://localhost:8585/";
	public static final String DEFAULT_YOUTUBE_SEARCH_URL = "http://localhost:8585/youtube/v3/search?";

	/** Glide 디스크 캐시 정책 */
	public static final DiskCacheStrategy CASHE = DiskCacheStrategy.ALL;

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Backend page address: base + page + "?" + params, with the asking member's id added as userId
	 * (empty when logged out).
	 */
	public static String getBaseUrl(Context context, String szPage, String szParams) {
		return getPref(context).getString(KEY_BASE_URL, DEFAULT_BASE_URL) + szPage + "?" + BaseUtility.isNull(szParams)
				+ "&userId=" + BaseUtility.isNull(MemberData.getId(context));
	}

	public static String getYoutubeSearchUrl(Context context) {
		return getPref(context).getString(KEY_YOUTUBE_SEARCH_URL, DEFAULT_YOUTUBE_SEARCH_URL);
	}

	public static float getVersion(Context context) {
		return getPref(context).getFloat("version", 0f);
	}

	public static void setVersion(Context context, float fVersion) {
		getPref(context).edit().putFloat("version", fVersion).apply();
	}

	public static String getAdrank(Context context) {
		return getPref(context).getString("adrank", "");
	}

	public static void setAdrank(Context context, String szAdrank) {
		getPref(context).edit().putString("adrank", szAdrank).apply();
	}

	public static boolean getRemoveAd(Context context) {
		return getPref(context).getBoolean("removeAd", false);
	}

	public static void setRemoveAd(Context context, boolean isRemoveAd) {
		getPref(context).edit().putBoolean("removeAd", isRemoveAd).apply();
	}

	public static boolean getPermissionYn(Context context) {
		return getPref(context).getBoolean("permissionYn", false);
	}

	public static void setPermissionYn(Context context, boolean isPermission) {
		getPref(context).edit().putBoolean("permissionYn", isPermission).apply();
	}

	public static boolean getNotificationYn(Context context) {
		return getPref(context).getBoolean("notificationYn", true);
	}

	public static void setNotificationYn(Context context, boolean isNotification) {
		getPref(context).edit().putBoolean("notificationYn", isNotification).apply();
	}

	/** 저장된 기기 UUID, 없으면 null */
	public static String getDeviceId(Context context) {
		return getPref(context).getString("deviceId", null);
	}

	public static void setDeviceId(Context context, String szDeviceId) {
		getPref(context).edit().putString("deviceId", szDeviceId).apply();
	}

	/** 마지막 게시물 작성 시각 (ms) */
	public static long getRepeatBoard(Context context) {
		return getPref(context).getLong("repeatBoard", 0);
	}

	public static void setRepeatBoard(Context context, long lTime) {
		getPref(context).edit().putLong("repeatBoard", lTime).apply();
	}

	/** 마지막 댓글 작성 시각 (ms) */
	public static long getRepeatComment(Context context) {
		return getPref(context).getLong("repeatComment", 0);
	}

	public static void setRepeatComment(Context context, long lTime) {
		getPref(context).edit().putLong("repeatComment", lTime).apply();
	}

	/** 글쓰기 임시저장 내용 */
	public static String getTempSave(Context context) {
		return getPref(context).getString("tempSave", "");
	}

	public static void setTempSave(Context context, String szContents) {
		getPref(context).edit().putString("tempSave", szContents).apply();
	}
}
