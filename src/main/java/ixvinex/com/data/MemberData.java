package ixvinex.com.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ixvinex.com.royalemaster.AddMoreInfoActivity;
import ixvinex.com.utility.BaseUtility;

/**
 * The logged-in member, kept in SharedPreferences. A member is identified by this device's UUID
 * and registers a nickname through AddMoreInfoActivity.
 */
public class MemberData {
	private static final String PREF_NAME = "member_data";

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isLogin(Context context) {
		return !BaseUtility.isEmpty(getId(context));
	}

	public static String getId(Context context) {
		return getPref(context).getString("id", "");
	}

	public static String getNickname(Context context) {
		return getPref(context).getString("nickname", "");
	}

	/**
	 * @param szMin 운영자 여부 (Y/N)
	 */
	public static void setMemberData(Context context, String szId, String szNickname, String szMin) {
		getPref(context).edit().putString("id", szId).putString("nickname", szNickname).putString("min", szMin).apply();
	}

	public static void startLogout(Context context) {
		getPref(context).edit().clear().apply();
	}

	/**
	 * 로그인 : 이 기기의 UUID 로 닉네임 등록 화면을 연다.
	 * @param isAddMoreInfo false 이면 아무것도 하지 않는다
	 */
	public static void startLogin(Context context, boolean isAddMoreInfo) {
		if (isAddMoreInfo) {
			Intent intent = new Intent(context, AddMoreInfoActivity.class);
			intent.putExtra(AddMoreInfoActivity.EDATA_ID, BaseUtility.getDeviceUUID(context));
			context.startActivity(intent);
		}
	}
}
