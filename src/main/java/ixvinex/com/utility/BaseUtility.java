/*
 * Collects static helpers: string null and equality checks, email and nickname validation, toasts
 * and soft-keyboard control, opening the YouTube viewer, a persistent device UUID and
 * posting-interval checks. The device id and last-post times come from ProjectData, and the UUID
 * is saved back there. The class has no fields of its own.
 */
package ixvinex.com.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import ixvinex.com.data.ProjectData;
import ixvinex.com.royalemaster.YoutubeViewActivity;

public class BaseUtility {
	/**********************************************************
	 * Base Utility Function
	***********************************************************/
	//입력값이 없을경우 내부에서 처리함
	public static String isNull(String szText) {
		// Maps null, "" and the text "null" in any letter case to ""; other strings, even all
		// spaces, pass through unchanged.
		if (szText == null || szText.length() < 1 || szText.toLowerCase().equals("null") == true) {
			szText = "";
		}

		return szText;
	}
	
	public static String isNullEx(String szText) {
		// Same as isNull, but a lone "-" also becomes "".
		if (szText == null || szText.length() < 1 || szText.toLowerCase().equals("null") == true || szText.toLowerCase().equals("-") == true) {
			szText = "";
		}

		return szText;
	}

	public static String replaceCardInfo(String szText) {
		if (!isEmpty(szText)) {
			// Turns the numeric character references for double quote, apostrophe and comma back
			// into those characters; null and "" are returned as given.
			szText = szText.replace("&#34;", "\"");
			szText = szText.replace("&#39;", "'");
			szText = szText.replace("&#44;", ",");			
		}
		
		return szText;
	}
	
	public static boolean isEmpty(String szText) {
		boolean isResult = false;

		if (szText == null || szText.length() < 1) {
			isResult = true;
		}

		return isResult;
	}

	public static boolean isEqual(String szFirst, String szSecond) {
		boolean isResult = false;

		if (szFirst != null && szSecond != null && szFirst.equals(szSecond) == true) {
			isResult = true;
		}

		return isResult;
	}

	public static boolean isEqual(String szText, String[] szArrayText) {
		boolean isResult = false;

		// A null or empty szText returns false without scanning; otherwise the first exact match
		// ends the loop.
		if (BaseUtility.isEmpty(szText) == false && szArrayText != null) {
			for (String szData : szArrayText) {
				if (szData.equals(szText) == true) {
					isResult = true;
					break;
				}
			}
		}

		return isResult;
	}

	public static boolean checkEmail(String szEmail) {
		boolean isResult = false;

		String szRegex = "^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@(?:\\w+\\.)+\\w+$";
		isResult = szEmail.matches(szRegex);

		if (szEmail.length() > 0 && isResult == true) {
			isResult = true;
		} else {
			isResult = false;
		}

		return isResult;
	}

	//한글, 영문, 숫자 이외의 문자가 포함되어 있으면 true
	public static boolean checkNickname(Context context, String szNickname) {
		boolean isResult = false;

        boolean hasSpecial = false;
        for (int nIdx = 0; nIdx < szNickname.length(); nIdx++) {
            char cChar = szNickname.charAt(nIdx);
            // Allowed are Hangul syllables U+AC00–U+D7A3, compatibility jamo U+3131–U+318E, and
            // ASCII letters and digits; the first other character, such as a space, sets
            // hasSpecial and stops the scan.
            if (( (cChar >= 0xAC00 && cChar <= 0xD7A3) || (cChar >= 0x3131 && cChar <= 0x318E) || ( cChar >= 0x61 && ( cChar <= 0x7A ) )
                    || ( (cChar >= 0x41 && cChar <= 0x5A)) || (cChar >= 0x30 && cChar <= 0x39) )) {
                hasSpecial = false;
            } else {
                hasSpecial = true;
                break;
            }
        }

        // The result is true when a disallowed character was found: "abc가" gives false, "ab c"
        // gives true, and "" gives false.
        if (hasSpecial == false) {
            isResult = false;
        } else {
            isResult = true;
        }
		return isResult;
	}

	/**********************************************************
	 * UI Util
	***********************************************************/
	
	public static void showToast(Context context, String szText) {
		showToast(context, isNull(szText), false);
	}

	public static void showToast(Context c, String szText, Boolean isLong) {
		if (isLong == true) {
			Toast.makeText(c, szText, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(c, szText, Toast.LENGTH_SHORT).show();
		}
	}

	public static void hideKeyboard(Context context, EditText edtText) {
		if (edtText != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(Context context, EditText edtText) {
		if (edtText != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edtText, 0);
		}
	}
	
	/**********************************************************
	 * YouTobe Operations check and play
	***********************************************************/
	
	public static void watchYoutubeVideo(Activity act, String id) {
		Intent intent = new Intent(act, YoutubeViewActivity.class);
		intent.putExtra("edata_youtobe_id", id);
		act.startActivity(intent);
	}	
	
	/**********************************************************
	// UUID 기반의 DeviceId 생성
	***********************************************************/
	
	public static String getDeviceUUID(Context context) {
		// A UUID saved earlier through ProjectData is reused, so after the first save every call
		// returns the same value.
		final String szId = ProjectData.getDeviceId(context);
		final UUID uuid;		
	    
	    if (szId != null) {
	        uuid = UUID.fromString(szId);
	    } else {
	        final String szAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID );
	        try {
	        	// If ANDROID_ID differs from the fixed value tested here, a name-based UUID of its
	        	// UTF-8 bytes is used; otherwise the telephony device id is hashed the same way,
	        	// or a random UUID is made when that id is null.
	        	if (!"9774d56d682e549c".equals(szAndroidId)) {
	                uuid = UUID.nameUUIDFromBytes(szAndroidId.getBytes("utf8"));
	            } else {
	                final String szDeviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	                if (szDeviceId != null) {
	                    uuid = UUID.nameUUIDFromBytes(szDeviceId.getBytes("utf8"));
	                } else {
	                    uuid = UUID.randomUUID();
	                }
	            }		
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}	        
	        // Saving here is what sends later calls down the stored branch, even when the UUID was
	        // random.
	        ProjectData.setDeviceId(context, uuid.toString());
	    }
	    
	    return uuid.toString();
	}
	
	/**********************************************************
	 * 게시판 도배 방지체크
	***********************************************************/
	public static boolean isBoardWriteStats(Context context) {
		boolean isResult = false;

		long lRepeatBoard = ProjectData.getRepeatBoard(context);
		// True only when more than 120,000 ms have passed since the stored board time: a stored
		// 1,000,000 allows posting once the clock passes 1,120,000.
		if (lRepeatBoard + (1000 * 120) < System.currentTimeMillis()) {
			isResult = true;
		}

		return isResult;
	}
	
	/**********************************************************
	 * 게시판 도배 방지체크
	***********************************************************/
	public static boolean isCommentWriteStats(Context context) {
		boolean isResult = false;

		long lRepeatComment = ProjectData.getRepeatComment(context);
		// Comments use a 30,000 ms window: a stored 1,000,000 allows one after 1,030,000.
		if (lRepeatComment + (1000 * 30) < System.currentTimeMillis()) {
			isResult = true;
		}

		return isResult;
	}	
}
