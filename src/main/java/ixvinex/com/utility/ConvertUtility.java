package ixvinex.com.utility;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ConvertUtility {
	/**
	 * Multiplies by screen density, so 10 dp at density 2.0 is 20 px.
	 */
	public static float convertDpToPixcel(Context context, float fDp) {
		final float fScale = context.getResources().getDisplayMetrics().density;
		return (fDp * fScale);
	}

	public static int convertDpToPixcel(Context context, int nDp) {
		final float fScale = context.getResources().getDisplayMetrics().density;
		// The cast truncates: 3 dp at density 1.5 gives 4.5, returned as 4.
		int nValue = (int) (nDp * fScale);

		return nValue;
	}

	public static float convertPixcelToDp(Context context, float fPixcel) {
		final float fScale = context.getResources().getDisplayMetrics().density;
		return (fPixcel / fScale);
	}

	public static int convertPixcelToDp(Context context, int nPixcel) {
		final float fScale = context.getResources().getDisplayMetrics().density;
		// Also truncates toward zero: 5 px at density 2.0 gives 2.
		int nValue = (int) (nPixcel / fScale);

		return nValue;
	}

	/**
	 * Null, empty or unparsable text gives 0; parseLong and parseFloat behave the same way.
	 */
	public static double parseDouble(String szString) {
		double dValue = 0;
		if (BaseUtility.isEmpty(szString) == false) {
			try {
				dValue = Double.parseDouble(szString);
			} catch (Exception e) {
			}
		}

		return dValue;
	}

	public static int parseInt(String szString) {
		return parseIntEx(szString, 0);
	}

	/**
	 * Returns nExValue for null, empty or unparsable text, including out-of-range values such as
	 * "3000000000".
	 */
	public static int parseIntEx(String szString, int nExValue) {
		int nValue = nExValue;
		
		if (BaseUtility.isEmpty(szString) == false) {
			try {
				nValue = Integer.parseInt(szString);
			} catch (Exception e) {
			}
		}

		return nValue;
	}

	public static long parseLong(String szString) {
		long lValue = 0;
		if (BaseUtility.isEmpty(szString) == false) {
			try {
				lValue = Long.parseLong(szString);
			} catch (Exception e) {
			}
		}

		return lValue;
	}

	public static Float parseFloat(String szString) {
		Float fValue = 0.0f;
		if (BaseUtility.isEmpty(szString) == false) {
			try {
				fValue = Float.parseFloat(szString);
			} catch (Exception e) {
			}
		}

		return fValue;
	}

	//UTC 시간(SQLite CURRENT_TIMESTAMP)을 단말기 시간대로 표시해주려 할때
	public static String convertLocalDateFromUtc(Context context, String szUtcDate) {
		String szLocalDate = "";
		
		if (!BaseUtility.isEmpty(szUtcDate)) {
			//원래의 포맷
			SimpleDateFormat dateOriginalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//24시간 "시:분" 형태만 달라고 할 때		
			SimpleDateFormat dateReturnTimeFormat = new SimpleDateFormat("HH:mm");
			//"년-월-일" 형태만 달라고 할 때
			SimpleDateFormat dateReturnDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			//오늘과 날짜비교용(해당글이 올라올 당시 같은 날이면 시:분, 하루가 지나면 "년-월-일"로 표시하려 할 때
			SimpleDateFormat dateCheckDayFormat = new SimpleDateFormat("dd");
			
			try {
				//원래의 UTC 시간을 long형으로 변환
				Date dUtcDate = dateOriginalFormat.parse(szUtcDate);
				long lUtcDate = dUtcDate.getTime();
				
				//현재 단말기에서 Timezone을 얻어와 일자, 시간을 맞춰줌
				TimeZone zone = TimeZone.getDefault();
				int nOffSet = zone.getOffset(lUtcDate);
				long lLocalDate = lUtcDate + nOffSet;
				Date dLocalDate = new Date();
				dLocalDate.setTime(lLocalDate);		// 변환된 로컬시로 생성된 시간
				
				//2. 현재 시간을 Date형으로 얻어옴.
				Date dCurrentDate = new Date();
				long lCurrentDate = dCurrentDate.getTime();		// 현재시로 생성된 시간

				//3. 한국날짜(lLocalDate) +86400000 > 현재날짜 이고 같은 일에 올라온 글일 경우.
				String szCheckCurrentDay = dateCheckDayFormat.format(lCurrentDate);
				String szCheckLocalDay = dateCheckDayFormat.format(lLocalDate);

				//날이 다른경우 해당날짜 노출
				if (((lCurrentDate - lLocalDate) > 86400000) || (szCheckCurrentDay.equals(szCheckLocalDay) == false)) {									
					szLocalDate = dateReturnDateFormat.format(dLocalDate);
				} else {
					//같은 날일경우 시간 노출
					szLocalDate = dateReturnTimeFormat.format(dLocalDate);
				}
			} catch(ParseException e) {
			}
		}
		return szLocalDate;
	}
	
	//한국 시간을 한국시간기준으로 사용할 국가에 표시해주려 할때	
	public static String convertLocalDate(Context context, String szKoreaDate) {
		String szLocalDate = "";
		
		if (!BaseUtility.isEmpty(szKoreaDate)) {
			//문자열의 마지막 두 글자 삭제
			String szTrimmedDate = szKoreaDate.substring(0, szKoreaDate.length() - 2);

			//원래의 포맷
			SimpleDateFormat dateOriginalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//24시간 "시:분" 형태만 달라고 할 때		
			SimpleDateFormat dateReturnTimeFormat = new SimpleDateFormat("HH:mm");
			//"년-월-일" 형태만 달라고 할 때
			SimpleDateFormat dateReturnDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			//오늘과 날짜비교용(해당글이 올라올 당시 같은 날이면 시:분, 하루가 지나면 "년-월-일"로 표시하려 할 때
			SimpleDateFormat dateCheckDayFormat = new SimpleDateFormat("dd");
			
			try {
				//원래의 한국 시간에서 9시간을 빼주어서 GMT를 적용시켜줌(이렇게 안하면 한국시간대가 적용되 버려 시차 적용이 안됨)
				//또한 서버시간은 한국시로 오기때문에 Timezone으로 적용시켜주지 않으면 Timezone으로 얻어오는 국가정보가 이미 한국기준으로 처리되어 있으므로
				//시차의 시간만큼 더해져서 표시되지 않게 된다.
				Date dUtcDate = dateOriginalFormat.parse(szTrimmedDate);		// 한국시간
				// 32400000 ms is 9 hours. The net shift shown is the device offset minus 9 hours:
				// a server time of 12:00 shows as 12:00 on a UTC+9 device and 03:00 on a UTC+0
				// device.
				long lUtcDate = dUtcDate.getTime() - 32400000;		// 한국 9시간 빼줌			
				
				//현재 단말기에서 Timezone을 얻어와 일자, 시간을 맞춰줌
				TimeZone zone = TimeZone.getDefault();
				int nOffSet = zone.getOffset(lUtcDate);
				long lLocalDate = lUtcDate + nOffSet;
				Date dLocalDate = new Date();
				dLocalDate.setTime(lLocalDate);		// 변환된 로컬시로 생성된 시간
				
				//2. 현재 시간을 Date형으로 얻어옴.
				Date dCurrentDate = new Date();
				long lCurrentDate = dCurrentDate.getTime();		// 현재시로 생성된 시간
				
				//3. 한국날짜(lLocalDate) +86400000 > 현재날짜 이고 같은 일에 올라온 글일 경우.
				String szCheckCurrentDay = dateCheckDayFormat.format(lCurrentDate);
				String szCheckLocalDay = dateCheckDayFormat.format(lLocalDate);

				//날이 다른경우 해당날짜 노출
				if (((lCurrentDate - lLocalDate) > 86400000) || (szCheckCurrentDay.equals(szCheckLocalDay) == false)) {									
					szLocalDate = dateReturnDateFormat.format(dLocalDate);
				} else {
					//같은 날일경우 시간 노출
					szLocalDate = dateReturnTimeFormat.format(dLocalDate);
				}
			} catch(ParseException e) {
			}
		}
		return szLocalDate;
	}	
	
	public static String toNumFormat(int nNum) {
		String szValueNum = "0";

		if (nNum != 0) {
			// "#,###" groups thousands, so 1234567 becomes "1,234,567".
			DecimalFormat df = new DecimalFormat("#,###");
			szValueNum = df.format(nNum);
		}

		return szValueNum;
	}	
	
	// convert commafy
	public static String toNumFormat(String szNum) {
		// Unparsable text counts as 0.
		int nNum = parseIntEx(szNum, 0);
		String szValueNum = "0";

		if (nNum != 0) {
			DecimalFormat df = new DecimalFormat("#,###");
			szValueNum = df.format(nNum);
		}

		return szValueNum;
	}
}
